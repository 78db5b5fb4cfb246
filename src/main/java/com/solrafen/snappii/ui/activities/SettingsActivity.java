package com.solrafen.snappii.ui.activities;

import android.app.Activity;
import android.os.Bundle;

import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.navigation.SettingsDispatcher;
import com.solrafen.snappii.values.SFormValue;

/**
 * The settings screen: a form manager of its own, whose SettingsDispatcher shows the config's
 * login form in the content.
 */
public class SettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FormManager formManager = new FormManager();
        formManager.registerDispatcher(new SettingsDispatcher(this, android.R.id.content));
        formManager.addTab("settings");
        formManager.changeTab("settings", new SFormValue("login"));
    }

    // The login form is the screen's only form: back leaves the screen.
    @Override
    public void onBackPressed() {
        finish();
    }
}
