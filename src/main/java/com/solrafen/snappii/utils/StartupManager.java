/*
 * Decides at launch whether an intent asks for a specific form and opens it. getInitialIntent
 * returns the intent unchanged. doStartup pushes a form only when the intent has a "controlId"
 * extra and the config knows that control; otherwise it does nothing. A null intent counts as no
 * custom startup.
 */
package com.solrafen.snappii.utils;

import android.app.Activity;
import android.content.Intent;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SFormValue;

/**
 * Starts the app on a given form: an intent with a "controlId" extra opens that control's form.
 */
public class StartupManager {
    public static Intent getInitialIntent(Intent intent) {
        return intent;
    }

    public static boolean isCustomStartup(Intent intent) {
        return intent != null && intent.hasExtra("controlId");
    }

    public static void doStartup(Activity activity, Intent intent, NewSnappiiRequestor requestor) {
        if (isCustomStartup(intent) && SnappiiApplication.getConfig().getControlById(intent.getStringExtra("controlId")) != null) {
            SnappiiApplication.getFormManager().pushForm(new SFormValue(intent.getStringExtra("controlId")));
        }
    }
}
