/*
 * newInstance packs the contact arguments with SnappiiSubscriptionsDialogFragment.args and adds
 * the offers as a flat list of strings. onCreateDialog reuses contactsView and adds one button for
 * each id/label pair. A click posts a sticky StartPurchaseEvent with the product id and "subs",
 * then dismisses the dialog.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.billingclient.api.ProductDetails;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen_corp.construction_manager.R;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Offers the monthly and yearly subscriptions the user does not own, with the owner's phone and
 * email; a subscription's button starts buying it.
 */
public class IapSubscriptionsDialogFragment extends DialogFragment {
    /**
     * Tag used with the fragment manager.
     */
    public static final String TAG = "IapSubscriptionsDialog";

    public static IapSubscriptionsDialogFragment newInstance(String phone, String email, String callerControlId, int themePrimaryColor, ProductDetails monthly, ProductDetails yearly) {
        // Uses the same keys as the other dialog, so contactsView can read them.
        Bundle args = SnappiiSubscriptionsDialogFragment.args(phone, email, themePrimaryColor);
        // product id and label of each offer, in turn
        ArrayList<String> offers = new ArrayList<>();
        // Null products are skipped. Monthly alone gives [monthlyId, label]; with both products
        // there are four entries, monthly first.
        for (ProductDetails details : new ProductDetails[]{monthly, yearly}) {
            if (details != null) {
                offers.add(details.getProductId());
                // The label is the name, ", " and the formatted price of the first pricing phase
                // of the first offer, for example "Pro, 4.99".
                offers.add(details.getName() + ", " + details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
            }
        }
        args.putStringArrayList("offers", offers);
        IapSubscriptionsDialogFragment fragment = new IapSubscriptionsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = SnappiiSubscriptionsDialogFragment.contactsView(getActivity(), getArguments());
        ArrayList<String> offers = getArguments().getStringArrayList("offers");
        // Steps by two: an even index holds a product id and the next index holds its label. Pairs
        // are always added together.
        for (int i = 0; i < offers.size(); i += 2) {
            // A local copy, so each button's listener captures its own product id.
            String productId = offers.get(i);
            Button button = new Button(getActivity());
            button.setText(offers.get(i + 1));
            button.setOnClickListener(v -> {
                // Sticky, so the purchase handler receives it even if it registers later.
                EventBus.getDefault().postSticky(new BusMessages.StartPurchaseEvent(productId, "subs"));
                dismiss();
            });
            layout.addView(button);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.subscriptionsTitle)
                .setView(layout)
                .setNegativeButton(R.string.cancelButton, null)
                .create();
    }
}
