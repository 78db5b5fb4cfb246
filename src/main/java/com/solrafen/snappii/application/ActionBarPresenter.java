/*
 * Holds the toolbar behaviour shared by the activities. applyNavigation shows or hides the up
 * arrow and remembers that choice, and processMenuItemClick later uses it to decide whether a home
 * click goes back. applyStyle colours the toolbar from the theme. One presenter is held per
 * module, so showBack reflects the most recent applyNavigation call, whichever activity made it.
 */
package com.solrafen.snappii.application;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.SettingsActivity;
import com.solrafen.snappii.utils.Utils;
import com.solrafen_corp.construction_manager.R;

/**
 * Styles the toolbar, shows its back arrow on pushed forms and runs its menu.
 */
public class ActionBarPresenter {
    /**
     * Last value passed to applyNavigation; read by processMenuItemClick.
     */
    private boolean showBack;

    public void applyNavigation(Activity activity, boolean showBack) {
        this.showBack = showBack;
        // The cast needs an AppCompatActivity; without a support action bar the arrow is skipped,
        // but showBack is still recorded.
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public int getMenu() {
        return R.menu.main_menu;
    }

    public void configureMenu(Activity activity, Menu menu, SnappiiAppModule appModule, Config config, FormManager formManager, int currentTabIndex) {
        // Renames the settings item through Utils.getLocalString, passing the bundled
        // settingsButton string as its second argument.
        menu.findItem(R.id.menu_settings).setTitle(Utils.getLocalString("settingsButton", activity.getString(R.string.settingsButton)));
    }

    /**
     * Home goes back while a pushed form shows; settings opens the settings screen.
     */
    public boolean processMenuItemClick(Activity activity, MenuItem item) {
        // A home click while showBack is false falls through and returns false, which leaves it to
        // the activity's own handling.
        if (item.getItemId() == android.R.id.home && showBack) {
            activity.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return true;
        }
        return false;
    }

    public void applyStyle(AppCompatActivity activity, AppTheme theme) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(theme.getNavBarColor());
        // The title is drawn in the page background colour on top of the nav bar colour.
        toolbar.setTitleTextColor(theme.getBackgroundColor());
    }
}
