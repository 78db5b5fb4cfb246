package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;

import com.android.billingclient.api.ProductDetails;

/**
 * Offers the subscriptions the user does not own.
 */
public class IapSubscriptionsDialogFragment extends DialogFragment {
    public static final String TAG = "IapSubscriptionsDialog";

    public static IapSubscriptionsDialogFragment newInstance(String phone, String email, String callerControlId, int themePrimaryColor, ProductDetails monthly, ProductDetails yearly) {
        return new IapSubscriptionsDialogFragment();
    }
}
