package com.solrafen.snappii.ui.activities;

import android.app.Activity;

/**
 * Shows a push message: its text, image and web link.
 */
public class NotificationViewActivity extends Activity {
}
