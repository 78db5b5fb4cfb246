package com.solrafen.snappii.ui.popupreminder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.preferences.PreferenceManager;

/**
 * Reminders the config asks the app to show in popups: its message, once every "launches"
 * launches (counted in the "popups" preferences).
 */
public class PopupReminders {
    private static Settings settings;
    private static boolean due;

    /**
     * Counts a launch and decides whether the reminder is due.
     */
    public static void init(Settings popupSettings) {
        settings = popupSettings;
        due = false;
        if (settings != null) {
            SharedPreferences prefs = PreferenceManager.getSharedPreferences("popups");
            int launches = prefs.getInt("launches", 0) + 1;
            prefs.edit().putInt("launches", launches).apply();
            due = launches % settings.launches == 0;
        }
    }

    /**
     * Shows the due reminder once.
     */
    public static void showReminders(Context context) {
        if (due) {
            due = false;
            new AlertDialog.Builder(context).setMessage(settings.message).setPositiveButton("Ok", null).show();
        }
    }

    public static class Settings {
        String message;
        int launches = 1;
    }
}
