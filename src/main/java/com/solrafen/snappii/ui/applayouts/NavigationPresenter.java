/*
 * Operations an activity uses to drive tab navigation: build the tabs with setup, forward back
 * presses and options menu items, read the current tab index and apply action bar navigation.
 */
package com.solrafen.snappii.ui.applayouts;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.solrafen.snappii.application.ActionBarPresenter;
import com.solrafen.snappii.navigation.FormManager;

public interface NavigationPresenter {
    void setup(AppCompatActivity activity, FormManager formManager, String currentTab, Intent previousIntent);

    boolean backButtonPressed();

    int getCurrentTabIndex();

    void applyNavigation(Activity activity, ActionBarPresenter actionBarPresenter, boolean isStartScreenTab);

    boolean optionsItemSelected(MenuItem item);
}
