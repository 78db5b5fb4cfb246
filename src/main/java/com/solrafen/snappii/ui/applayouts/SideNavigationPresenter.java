/*
 * Builds the side-menu navigation. getAvailableTabs turns the tab activation list into menu items
 * grouped by dividers. setup installs the layout's view, attaches it and fills the current tab's
 * content. applyNavigation sets the action bar for root and non-root screens. The casts of
 * getLayout() assume it returns the SideNavigationLayout given to the constructor.
 */
package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.NavigationDivider;
import com.solrafen.snappii.navigation.FormManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every visible tab in the side menu; each divider starts a new group.
 */
public class SideNavigationPresenter extends NavigationPresenterImpl {

    public SideNavigationPresenter(SideNavigationLayout navigationLayout, SnappiiAppModule appModule) {
        super(navigationLayout, appModule);
    }

    @Override
    public void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean isStartScreenTab) {
        // Passes !isStartScreenTab, so the action bar presenter treats any screen other than the
        // start screen tab as one with an up button.
        actionBarPresenter.applyNavigation(activity, !isStartScreenTab);
        // At a tab's root the home button stays, as the menu button.
        ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((SideNavigationLayout) getLayout()).setMenuButtonShown(isStartScreenTab);
    }

    @Override
    List<SMenuItem> getAvailableTabs(Config config, Iterable<Control> tabsActivation) {
        List<SMenuItem> menu = new ArrayList<>();
        // Group ids start at 0 and grow by one at each divider. For example, [A, divider, B, C,
        // divider, D] gives A in group 0, B and C in 1 and D in 2. Dividers add no item, and two
        // dividers in a row only skip an id.
        int groupId = 0;
        for (Control control : tabsActivation) {
            if (control instanceof NavigationDivider) {
                groupId++;
            } else {
                menu.add(new SMenuItem(groupId, control));
            }
        }
        return menu;
    }

    @Override
    public void setup(AppCompatActivity activity, FormManager formManager, String currentTab, Intent intent) {
        // The order is: install the layout's view first, then attach it to the activity, then fill
        // it with the current tab's content.
        activity.setContentView(getLayout().getView());
        ((SideNavigationLayout) getLayout()).attach(activity);
        makeContent(formManager, activity, currentTab, intent);
    }
}
