/*
 * Builds intents that relaunch TabBottomAppActivity with an AppLoadRequest attached under
 * EXTRA_LOAD_REQUEST; the caller has to start the returned intent.
 */
package com.solrafen.snappii.application;

import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.ui.activities.TabBottomAppActivity;

/**
 * Intents that start the app anew, in a new task.
 */
public class AppRestarter {
    public static final String EXTRA_LOAD_REQUEST = "load_request";

    public Intent forceStart(Context context, AppLoadRequest request) {
        Intent intent = new Intent(context, TabBottomAppActivity.class);
        // CLEAR_TASK with NEW_TASK finishes the activities already in the task before the new one
        // starts, and NEW_TASK also lets a non-activity context start it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_LOAD_REQUEST, request);
        return intent;
    }

    public Intent getRestartIntent(SnappiiAppModule appModule) {
        return forceStart(appModule.getContext(), appModule.getAppLoadRequest());
    }
}
