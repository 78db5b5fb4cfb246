/*
 * Wraps the billing client. startSetup connects, and updatePurchaseInfo gathers the configured
 * subscriptions' details and the user's owned purchases into a PurchasesInfo. The
 * launchPurchaseFlow methods start a purchase whose outcome arrives in onPurchasesUpdated. The
 * helper is itself the client's purchases listener, and it keeps the listener of the latest launch
 * in a field so that callback can reach it. Only one inventory query may run at a time, and
 * disposeWhenFinished closes the connection.
 */
package com.solrafen.snappii.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.ProductType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.solrafen.snappii.SnappiiApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * The app's billing over the billing client: setup, owned purchases and product details, purchase flows.
 */
public class PurchaseHelper implements PurchasesUpdatedListener {
    private final BillingClient client;
    private boolean debugLogging;
    /**
     * Set when updatePurchaseInfo starts and cleared in its last callback. While it is set,
     * another call throws.
     */
    private boolean queryInProgress;
    /**
     * Replaced by each launch; onPurchasesUpdated reports to whichever listener was set last.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    // purchases are checked by the processor server they are sent to, not with the key
    public PurchaseHelper(Context context, String base64PublicKey) {
        client = BillingClientFactory.create(context, this);
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    // the listener is called once, also when the billing service goes away first
    public void startSetup(OnIabSetupFinishedListener listener) {
        client.startConnection(new BillingClientStateListener() {
            // Cleared after the first report, so a later disconnect or setup result reaches no
            // one.
            private OnIabSetupFinishedListener pending = listener;

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (pending != null) {
                    pending.onIabSetupFinished(iabResult(result));
                    pending = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is reported as a setup failure with code -1.
                onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("Billing service disconnected").build());
            }
        });
    }

    /**
     * Returns the configured subscriptions that the store knows and the user doesn't own, keyed by
     * period. E.g. config {monthly: m1, yearly: y1}, with details for both and y1 owned, gives
     * {monthly: details of m1}. A null info, or a product without details, yields no entry.
     */
    public Map<String, ProductDetails> subscriptionsNotOwnedUser(PurchasesInfo purchasesInfo, PurchaseConfig purchaseConfig) {
        Map<String, ProductDetails> result = new HashMap<>();
        for (Map.Entry<String, String> entry : purchaseConfig.getSubscriptions().entrySet()) {
            ProductDetails details = purchasesInfo == null ? null : purchasesInfo.getSkuDetails(entry.getValue());
            if (details != null && !purchasesInfo.isOwned(entry.getValue())) {
                result.put(entry.getKey(), details);
            }
        }
        return result;
    }

    public void launchPurchaseFlow(Activity activity, ProductDetails productDetails, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        launch(activity, productDetails, listener);
    }

    // the request code of the old store API is not needed
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // Looks the id up as an in-app product. When the store returns nothing, the listener gets
        // a failure with code 4 and no purchases instead of a purchase flow.
        queryDetails(Collections.singleton(sku), ProductType.INAPP, (result, details) -> {
            if (details.isEmpty()) {
                listener.onIabPurchaseFinished(new IabResult(4, "Unknown product " + sku), null);
            } else {
                launch(activity, details.get(0), listener);
            }
        });
    }

    // owned subscriptions and in-app products, and the configured subscriptions' details
    public void updatePurchaseInfo(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (queryInProgress) {
            throw new IabAsyncInProgressException("A query is in progress");
        }
        queryInProgress = true;
        PurchasesInfo info = new PurchasesInfo();
        // Three calls run one inside another: subscription details, then owned subscriptions, then
        // owned in-app products. The info is therefore complete when the listener runs.
        queryDetails(SnappiiApplication.getConfig().getPurchaseConfig().getSubscriptions().values(), ProductType.SUBS, (detailsResult, details) -> {
            for (ProductDetails productDetails : details) {
                info.addProductDetails(productDetails);
            }
            client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.SUBS).build(), (subsResult, subs) -> {
                info.addPurchases(subs);
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(ProductType.INAPP).build(), (result, inapp) -> {
                    info.addPurchases(inapp);
                    queryInProgress = false;
                    // Picks the result to report: the in-app query's result unless an earlier step
                    // failed. A failed details query wins over a failed subscriptions query
                    // because it is checked last.
                    for (BillingResult step : new BillingResult[]{subsResult, detailsResult}) {
                        result = step.getResponseCode() != 0 ? step : result;
                    }
                    listener.onQueryInventoryFinished(iabResult(result), info);
                });
            });
        });
    }

    public void disposeWhenFinished() {
        client.endConnection();
    }

    // only paid purchases go on; each is acknowledged, else the store refunds it
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        List<Purchase> paid = new ArrayList<>();
        // A null list is read as empty, so the listener then gets an empty list.
        for (Purchase purchase : purchases == null ? paid : purchases) {
            // Pending and other non-purchased states are left out of the reported list and are not
            // acknowledged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                paid.add(purchase);
                if (!purchase.isAcknowledged()) {
                    // The acknowledgement runs asynchronously and its outcome is only logged; it
                    // does not hold up the listener.
                    client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                            ack -> Timber.i("Acknowledged %s: %s", purchase.getOrderId(), ack.getResponseCode()));
                }
            }
        }
        if (purchaseListener != null) {
            purchaseListener.onIabPurchaseFinished(iabResult(result), paid);
        }
    }

    private void launch(Activity activity, ProductDetails details, OnIabPurchaseFinishedListener listener) {
        // A null product throws here instead of reaching the billing client.
        if (details == null) {
            throw new IllegalStateException("Unknown product");
        }
        BillingFlowParams.ProductDetailsParams.Builder params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // Subscriptions need an offer token; the first offer the store listed is used.
        if (details.getSubscriptionOfferDetails() != null) {
            params.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        // Stored before launching, so the purchase callback, which arrives later, can find it.
        purchaseListener = listener;
        BillingResult result = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(params.build())).build());
        if (debugLogging) {
            Timber.d("Purchase flow of %s: %s", details.getProductId(), result.getResponseCode());
        }
        // When the flow can't start, the listener hears at once, with no purchases. On success it
        // hears later through onPurchasesUpdated.
        if (result.getResponseCode() != 0) {
            listener.onIabPurchaseFinished(iabResult(result), null);
        }
    }

    private void queryDetails(Collection<String> ids, String type, ProductDetailsResponseListener listener) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        // With no ids the client is not called, and the listener gets an empty list right away
        // with a default result.
        if (products.isEmpty()) {
            listener.onProductDetailsResponse(BillingResult.newBuilder().build(), new ArrayList<>());
        } else {
            client.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
        }
    }

    /**
     * Carries the client's response code and debug message into the app's result type.
     */
    private static IabResult iabResult(BillingResult result) {
        return new IabResult(result.getResponseCode(), result.getDebugMessage());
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
