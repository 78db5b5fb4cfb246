package com.solrafen.snappii.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's billing: setup, owned purchases and purchase flows over the billing client.
 */
public class PurchaseHelper {
    public PurchaseHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(3, "Billing unavailable"));
    }

    public Map<String, ProductDetails> subscriptionsNotOwnedUser(PurchasesInfo purchasesInfo, PurchaseConfig purchaseConfig) {
        return new HashMap<>();
    }

    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
    }

    public void updatePurchaseInfo(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
    }

    public void disposeWhenFinished() {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, PurchasesInfo inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, List<Purchase> purchases);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
