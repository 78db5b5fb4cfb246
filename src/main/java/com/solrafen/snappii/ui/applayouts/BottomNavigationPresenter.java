/*
 * Bottom-bar variant of the navigation presenter. setup installs the layout's root view as the
 * activity content and then builds the tabs through makeContent, which calls getAvailableTabs.
 * getAvailableTabs drops dividers, and when more than five tabs remain it keeps the first four and
 * moves the rest behind a "more" tab.
 */
package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.navigation.FormManager;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationPresenter extends NavigationPresenterImpl {

    public BottomNavigationPresenter(BottomNavigationLayout navigationLayout, SnappiiAppModule appModule) {
        super(navigationLayout, appModule);
    }

    @Override
    public void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean isStartScreenTab) {
        // The action bar receives the opposite of isStartScreenTab.
        actionBarPresenter.applyNavigation(activity, !isStartScreenTab);
    }

    @Override
    protected List<SMenuItem> getAvailableTabs(Config config, Iterable<Control> tabsActivation) {
        List<Control> controls = new ArrayList<>();

        for (Control control : tabsActivation) {
            if (control instanceof NavigationDivider) {
                continue;
            }

            controls.add(control);
        }

        ArrayList<SMenuItem> menu = new ArrayList<>();
        List<Control> menuItemsToControls = new ArrayList<>();
        // Example: with 7 controls hasMore is true, so the first 4 go into the menu and the other
        // 3 go to the "more" control, which becomes the fifth item. With exactly 5 controls, all
        // five are shown and no "more" tab is added.
        boolean hasMore = controls.size() > 5; // 5 is a max menu items count
        for (Control control: controls) {
            if (!hasMore || menu.size() < 4) { // 4 is max menu items count - 1 for "more" menu button
                menu.add(new SMenuItem(control));
            } else {
                menuItemsToControls.add(control);
                // Each overflow control is also added to the config's control map.
                config.addControlToControlMap(control);
            }
        }

        if (hasMore) {
            // Both lookups are cast without checks, so the config must hold a SnappiiButton and a
            // MoreTabControl under these ids.
            SnappiiButton buttonControl = (SnappiiButton) config.getControlById("more-tab-button");

            MoreTabControl controlsTabControl = (MoreTabControl) config.getControlById("more-tab-control");
            controlsTabControl.setControls(menuItemsToControls);

            menu.add(new SMenuItem(buttonControl));
        }

        return menu;
    }

    @Override
    public void setup(AppCompatActivity activity, FormManager formManager, String currentTab, Intent intent) {
        // The layout's view must be the activity content before makeContent adds tabs to it.
        activity.setContentView(getLayout().getView());
        makeContent(formManager, activity, currentTab, intent);
    }
}
