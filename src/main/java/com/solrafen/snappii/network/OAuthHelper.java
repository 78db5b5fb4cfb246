package com.solrafen.snappii.network;

import android.app.Activity;

import java.lang.ref.WeakReference;

import io.reactivex.Single;

/**
 * Asks the user to sign in to a data source's service.
 */
public class OAuthHelper {
    public static Single<Integer> showOAuthDialog(WeakReference<Activity> activityRef, String datasourceId) {
        return Single.error(new UnsupportedOperationException("OAuth"));
    }
}
