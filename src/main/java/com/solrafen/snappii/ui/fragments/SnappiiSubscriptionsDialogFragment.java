package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;

/**
 * Tells that the app's owner needs a subscription.
 */
public class SnappiiSubscriptionsDialogFragment extends DialogFragment {
    public static final String TAG = "SnappiiSubscriptionsDialog";

    public static SnappiiSubscriptionsDialogFragment newInstance(String phone, String email, int themePrimaryColor, boolean isDeveloperMode) {
        return new SnappiiSubscriptionsDialogFragment();
    }
}
