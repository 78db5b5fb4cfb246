package com.solrafen.snappii.ui.popupreminder;

import android.content.Context;

/**
 * Reminders the config asks the app to show in popups.
 */
public class PopupReminders {
    public static void init(Settings settings) {
    }

    public static void showReminders(Context context) {
    }

    public static class Settings {
    }
}
