/*
 * args and contactsView are shared with the in-app subscriptions dialog. args puts the phone,
 * email and colour into a bundle, and contactsView turns them into a vertical list of coloured
 * lines. newInstance adds the developer mode flag. onCreateDialog appends the developer message
 * when that flag is set and shows everything in an alert with OK.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen_corp.construction_manager.R;

/**
 * Tells that this part of the app needs a subscription, with the owner's phone and email; in
 * developer mode also the developer's message.
 */
public class SnappiiSubscriptionsDialogFragment extends DialogFragment {
    public static final String TAG = "SnappiiSubscriptionsDialog";

    public static SnappiiSubscriptionsDialogFragment newInstance(String phone, String email, int themePrimaryColor, boolean isDeveloperMode) {
        SnappiiSubscriptionsDialogFragment fragment = new SnappiiSubscriptionsDialogFragment();
        fragment.setArguments(args(phone, email, themePrimaryColor));
        // Writes into the bundle that was just set, because getArguments returns that same bundle.
        fragment.getArguments().putBoolean("developerMode", isDeveloperMode);
        return fragment;
    }

    static Bundle args(String phone, String email, int themePrimaryColor) {
        Bundle args = new Bundle();
        // Phone then email is the order of display. Null entries are stored and skipped in
        // contactsView.
        args.putStringArray("contacts", new String[]{phone, email});
        args.putInt("color", themePrimaryColor);
        return args;
    }

    /**
     * The owner's phone and email in the theme's color.
     */
    static LinearLayout contactsView(Context context, Bundle args) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(48, 16, 48, 0);
        for (String contact : args.getStringArray("contacts")) {
            // A null phone or email gives no line; if both are null the layout is empty.
            if (contact != null) {
                TextView view = new TextView(context);
                view.setText(contact);
                view.setTextColor(args.getInt("color"));
                layout.addView(view);
            }
        }
        return layout;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = contactsView(getActivity(), getArguments());
        // A missing flag reads as false.
        if (getArguments().getBoolean("developerMode")) {
            TextView message = new TextView(getActivity());
            message.setText(R.string.developerSubscriptionMessage);
            layout.addView(message);
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.subscriptionNeededMessage)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
