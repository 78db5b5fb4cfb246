/*
 * The supported calls report OK to their listeners at once, on the calling thread, where the real
 * billing client reaches the store service and calls back later.
 */
package com.solrafen.snappii.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.*;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the store's billing service, which is not here (the app builds its client with
 * BillingClient.newBuilder(context).setListener(listener).enablePendingPurchases().build()).
 * It answers unpaid: setup OK, each product known (named by its id, 1.00 USD), nothing owned,
 * a purchase flow left open; only completePurchase(), a test's own call, completes it. What was
 * bought stays owned for the process, as the store keeps it for the account.
 */
public class BillingClientFactory {
    private static StoreClient client;
    // bought purchases by product type
    private static final Map<String, List<Purchase>> owned = new HashMap<>();

    public static BillingClient create(Context context, PurchasesUpdatedListener listener) {
        client = new StoreClient(listener);
        return client;
    }

    // completes the open purchase flow, if any, as the user paying would
    public static void completePurchase() throws Exception {
        ProductDetails product = client.open;
        if (product == null) {
            return;
        }
        client.open = null;
        String json = String.format("{'orderId':'GPA.0000-%1$d','productId':'%2$s','purchaseTime':%1$d,'purchaseState':0,'purchaseToken':'token-%1$d'}",
                System.currentTimeMillis(), product.getProductId());
        Purchase purchase = new Purchase(json.replace('\'', '"'), "");
        owned.computeIfAbsent(product.getProductType(), type -> new ArrayList<>()).add(purchase);
        client.listener.onPurchasesUpdated(ok(), Collections.singletonList(purchase));
    }

    private static BillingResult ok() {
        return BillingResult.newBuilder().build();
    }

    private static class StoreClient extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean ready;
        private ProductDetails open;

        StoreClient(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            ready = true;
            stateListener.onBillingSetupFinished(ok());
        }

        @Override public void endConnection() { ready = false; }
        @Override public boolean isReady() { return ready; }
        @Override public int getConnectionState() { return ready ? ConnectionState.CONNECTED : ConnectionState.CLOSED; }

        // details are made as the library makes them from the store's answer
        @Override
        @SuppressWarnings("unchecked")
        public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
            // Every requested id gets details with a fixed 1.00 USD price, while the real client
            // returns only products the store knows, at their store prices.
            List<ProductDetails> details = new ArrayList<>();
            try {
                Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
                constructor.setAccessible(true);
                for (QueryProductDetailsParams.Product product : (List<QueryProductDetailsParams.Product>) params.zza()) {
                    String id = product.zza();
                    String price = "'formattedPrice':'1.00 USD','priceAmountMicros':1000000,'priceCurrencyCode':'USD'";
                    String offer = ProductType.SUBS.equals(product.zzb())
                            ? "'subscriptionOfferDetails':[{'offerIdToken':'offer-" + id + "','pricingPhases':[{" + price + ",'billingPeriod':'P1M'}]}]"
                            : "'oneTimePurchaseOfferDetails':{'offerIdToken':'offer-" + id + "'," + price + "}";
                    String json = String.format("{'productId':'%1$s','type':'%2$s','name':'%1$s',%3$s}", id, product.zzb(), offer);
                    details.add(constructor.newInstance(json.replace('\'', '"')));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            detailsListener.onProductDetailsResponse(ok(), details);
        }

        @Override
        public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
            purchasesListener.onQueryPurchasesResponse(ok(), new ArrayList<>(owned.getOrDefault(params.zza(), Collections.emptyList())));
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // No payment screen is shown and the flow stays open until completePurchase(), where
            // the real client opens the store's purchase screen.
            open = ((BillingFlowParams.ProductDetailsParams) params.zzf().get(0)).zza();
            return ok();
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
            // Reports OK without marking the purchase acknowledged, so later queries still see it
            // unacknowledged, unlike the real client, which records the acknowledgement with the
            // store.
            ackListener.onAcknowledgePurchaseResponse(ok());
        }

        /**
         * These calls throw UnsupportedOperationException, where the real client carries each one
         * out.
         */
        @Override public BillingResult isFeatureSupported(String f) { throw no(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw no(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw no(); }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw no(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw no(); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { throw no(); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { throw no(); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw no(); }

        private static UnsupportedOperationException no() {
            return new UnsupportedOperationException();
        }
    }
}
