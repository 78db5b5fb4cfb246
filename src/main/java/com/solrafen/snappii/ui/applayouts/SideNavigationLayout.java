/*
 * Wraps the activity's root view in a DrawerLayout with a NavigationView menu at the start edge,
 * and reports menu picks as tab changes. Each added tab becomes a checkable item whose id and
 * order are its index in tabIds, which maps it back to the control id. The toggle for the action
 * bar button exists only after attach. setMenuButtonShown and optionsItemSelected therefore need
 * attach to have run, and the tab listener must be set before the menu is tapped.
 */
package com.solrafen.snappii.ui.applayouts;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solrafen.snappii.ui.drawable.AsyncDrawable;
import com.solrafen_corp.construction_manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawer around the root view whose side menu lists the tabs (menu item id = tab position).
 */
public class SideNavigationLayout implements NavigationLayout {
    private final ViewGroup content;
    private final DecorationLayoutProvider layoutProvider;
    private final DrawerLayout drawer;
    private final NavigationView menuView;
    private final List<String> tabIds = new ArrayList<>();
    private ActionBarDrawerToggle toggle;
    private OnTabChangeListener listener;

    public SideNavigationLayout(RootViewHolder rootViewHolder, DecorationLayoutProvider layoutProvider) {
        this.layoutProvider = layoutProvider;
        content = rootViewHolder.getContentView();
        drawer = new DrawerLayout(content.getContext());
        // The root view becomes the drawer's main child, so it must not have a parent yet. The
        // drawer returned by getView is what gets shown.
        drawer.addView(rootViewHolder.getRootView(), new DrawerLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        menuView = new NavigationView(content.getContext());
        drawer.addView(menuView, new DrawerLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, GravityCompat.START));
        // No bottom bar here to leave room for.
        ((ViewGroup.MarginLayoutParams) content.getLayoutParams()).bottomMargin = 0;
        content.setBackgroundColor(layoutProvider.getBackgroundColor());
        // The checked item shows by its background.
        menuView.setItemTextColor(ColorStateList.valueOf(layoutProvider.getTextColor()));
        menuView.setItemIconTintList(ColorStateList.valueOf(layoutProvider.getTextColor()));
        menuView.setNavigationItemSelectedListener(item -> {
            drawer.closeDrawer(GravityCompat.START);
            // The item id is the tab's index, so it picks both the tab and its control id.
            listener.changeTab(item.getItemId(), tabIds.get(item.getItemId()));
            return true;
        });
    }

    /**
     * The toggle draws the menu button in the activity's action bar, which must be set by now.
     */
    void attach(AppCompatActivity activity) {
        toggle = new ActionBarDrawerToggle(activity, drawer, R.string.openMenu, R.string.closeMenu);
        drawer.addDrawerListener(toggle);
        // syncState draws the indicator to match whether the drawer is open or closed right now.
        toggle.syncState();
    }

    /**
     * Off, the home button shows the back arrow.
     */
    void setMenuButtonShown(boolean shown) {
        toggle.setDrawerIndicatorEnabled(shown);
    }

    @Override
    public void addTabs(List menuItems) {
        for (NavigationPresenterImpl.SMenuItem item : (List<NavigationPresenterImpl.SMenuItem>) menuItems) {
            // The next index becomes both the item id and the item's order, which keeps ids equal
            // to tabIds positions.
            int id = tabIds.size();
            tabIds.add(item.control.getControlId());
            // Each item's icon is an AsyncDrawable built from the control's image URL, and the
            // item goes into the SMenuItem's group.
            menuView.getMenu().add(item.groupId, id, id, item.control.getName())
                    .setIcon(new AsyncDrawable(item.control.getImageUrl(), menuView.getResources()))
                    .setCheckable(true);
        }
    }

    @Override
    public boolean backButtonPressed() {
        // An open drawer takes the back press by closing. False lets the caller handle back
        // itself.
        if (drawer.isDrawerVisible(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void clear() {
        menuView.getMenu().clear();
        // Clearing both keeps menu ids and tabIds positions in step, so the next addTabs starts
        // again at 0.
        tabIds.clear();
    }

    @Override
    public View getView() {
        return drawer;
    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        // True when the toggle handled the item as its home button, which also opens or closes the
        // drawer.
        return toggle.onOptionsItemSelected(item);
    }

    @Override
    public void setCurrentTab(int tabIndex) {
        // tabIndex is also the menu item id, so this checks that tab's item.
        menuView.setCheckedItem(tabIndex);
    }

    @Override
    public void setTabListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void showEmptyMessage(String message, float fontSize) {
        TextView empty = new TextView(content.getContext());
        empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        empty.setText(message);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(layoutProvider.getTextColor());
        // The message fills the content area, centred, in the theme's text colour.
        content.addView(empty, new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
    }
}
