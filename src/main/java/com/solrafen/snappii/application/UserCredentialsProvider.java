/*
 * Stores the signed-in user as three keys in the "user" preferences and reads them back, falling
 * back to the shared GUEST object when no id is stored.
 */
package com.solrafen.snappii.application;

import android.content.SharedPreferences;

import com.solrafen.snappii.preferences.PreferenceManager;

/**
 * Keeps the signed-in user in the "user" preferences.
 */
public class UserCredentialsProvider {
    public static final UserInfo GUEST = new UserInfo(0, "", "guest");

    public UserInfo getUserInfo() {
        SharedPreferences prefs = PreferenceManager.getSharedPreferences("user");
        if (!prefs.contains("id")) {
            return GUEST;
        }
        return new UserInfo(prefs.getInt("id", 0), prefs.getString("login", ""), prefs.getString("type", "guest"));
    }

    /**
     * Null signs the user out.
     */
    public void setUserInfo(UserInfo userInfo) {
        // Clearing first means a sign-out leaves no old keys behind and a sign-in replaces all
        // three; apply writes to disk in the background.
        SharedPreferences.Editor editor = PreferenceManager.getSharedPreferences("user").edit().clear();
        if (userInfo != null) {
            editor.putInt("id", userInfo.getID()).putString("login", userInfo.getLogin()).putString("type", userInfo.getUserType());
        }
        editor.apply();
    }
}
