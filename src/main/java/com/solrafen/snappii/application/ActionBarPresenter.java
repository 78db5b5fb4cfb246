package com.solrafen.snappii.application;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.utils.Utils;
import com.solrafen_corp.construction_manager.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Styles the toolbar, shows its back arrow on pushed forms and runs its menu.
 */
public class ActionBarPresenter {
    private boolean showBack;

    public void applyNavigation(Activity activity, boolean showBack) {
        this.showBack = showBack;
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
        }
    }

    public int getMenu() {
        return R.menu.main_menu;
    }

    public void configureMenu(Activity activity, Menu menu, SnappiiAppModule appModule, Config config, FormManager formManager, int currentTabIndex) {
        menu.findItem(R.id.menu_refresh).setTitle(Utils.getLocalString("refreshButton", activity.getString(R.string.refreshButton)));
    }

    /**
     * Home goes back while a pushed form shows; refresh reloads the app.
     */
    public boolean processMenuItemClick(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home && showBack) {
            activity.onBackPressed();
            return true;
        }
        if (item.getItemId() == R.id.menu_refresh) {
            EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
            return true;
        }
        return false;
    }

    public void applyStyle(AppCompatActivity activity, AppTheme theme) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(theme.getNavBarColor());
        toolbar.setTitleTextColor(theme.getBackgroundColor());
    }
}
