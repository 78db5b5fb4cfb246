package com.solrafen.snappii.network;

import android.app.Activity;
import android.app.AlertDialog;

import com.solrafen.snappii.utils.Utils;

import java.lang.ref.WeakReference;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks the user to sign in to a data source's service.
 */
public class OAuthHelper {
    /**
     * Emitted when the user declines: an RxJava 2 Single cannot emit null.
     */
    public static final int CANCELLED = -1;

    /**
     * The page id the sign-in answers with, or CANCELLED; an error when the activity is gone.
     */
    public static Single<Integer> showOAuthDialog(WeakReference<Activity> activityRef, String datasourceId) {
        return Single.<Integer>create(emitter -> {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                emitter.onError(new IllegalStateException("No activity to sign in from"));
                return;
            }
            new AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setMessage(String.format(Utils.getLocalString("OAuthSignInMessage", "Sign in to send your data to %s"), datasourceId))
                    .setPositiveButton(Utils.getLocalString("OAuthSignInButton", "Sign in"),
                            (dialog, which) -> emitter.onSuccess(OAuthSignIn.signIn(datasourceId)))
                    .setNegativeButton(Utils.getLocalString("cancelButton", "Cancel"),
                            (dialog, which) -> emitter.onSuccess(CANCELLED))
                    .show();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
