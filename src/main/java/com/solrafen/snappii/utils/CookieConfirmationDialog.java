package com.solrafen.snappii.utils;

import android.app.Activity;

/**
 * Asks the user to accept the app's cookies.
 */
public class CookieConfirmationDialog {
    public static void show(Activity activity, Listener listener) {
    }

    public interface Listener {
        void onAccept();

        void onCancel();
    }
}
