/*
 * Opens the named private SharedPreferences through the application context, so callers need no
 * Context of their own.
 */
package com.solrafen.snappii.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;

public class PreferenceManager {
    public static SharedPreferences getSharedPreferences(String name) {
        return SnappiiApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
