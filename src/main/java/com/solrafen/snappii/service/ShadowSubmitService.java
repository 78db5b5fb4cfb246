package com.solrafen.snappii.service;

import android.content.Context;

/**
 * Submits the config's auto-update form in the background.
 */
public class ShadowSubmitService {
    public static void startService(Context context) {
    }
}
