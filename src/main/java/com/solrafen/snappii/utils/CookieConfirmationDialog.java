/*
 * Shows a modal cookie consent dialog and reports the user's choice through a Listener. The texts
 * come from the config's localization, with English fallbacks. Because the dialog is not
 * cancelable, back presses and outside taps don't close it; it ends through one of its two
 * buttons.
 */
package com.solrafen.snappii.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks the user to accept the app's cookies.
 */
public class CookieConfirmationDialog {
    public static void show(Activity activity, Listener listener) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setMessage(Utils.getLocalString("cookieConfirmationMessage", "This app uses cookies. Do you accept them?"))
                .setPositiveButton(Utils.getLocalString("acceptButton", "Accept"), (dialog, which) -> listener.onAccept())
                .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"), (dialog, which) -> listener.onCancel())
                .show();
    }

    public interface Listener {
        void onAccept();

        void onCancel();
    }
}
