/*
 * Collects the owned purchases and product details filled in by PurchaseHelper's inventory query,
 * and answers ownership questions from them. isSubscriptionsExpired is set from outside and
 * overrides subscription ownership.
 */
package com.solrafen.snappii.iap;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the user owns, and the store's details of the app's products.
 */
public class PurchasesInfo {
    public boolean isSubscriptionsExpired;
    private final List<Purchase> purchases = new ArrayList<>();
    private final Map<String, ProductDetails> productDetails = new HashMap<>();
    private final Set<String> subscriptionIds = new HashSet<>();

    public void addPurchases(List<Purchase> purchases) {
        this.purchases.addAll(purchases);
    }

    public void addProductDetails(ProductDetails details) {
        // A product added again replaces its earlier details. Only products whose type is "subs"
        // count as subscriptions.
        productDetails.put(details.getProductId(), details);
        if ("subs".equals(details.getProductType())) {
            subscriptionIds.add(details.getProductId());
        }
    }

    public ProductDetails getSkuDetails(String productId) {
        return productDetails.get(productId);
    }

    public boolean isSubscriptionType(Purchase purchase) {
        // Judges by the purchase's first product id only.
        return subscriptionIds.contains(purchase.getSkus().get(0));
    }

    public boolean isOwned(String productId) {
        for (Purchase purchase : purchases) {
            // Only the purchased state counts as owned; a pending purchase of the product does
            // not.
            if (purchase.getSkus().contains(productId) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }

    public boolean hasActiveSubscription() {
        if (isSubscriptionsExpired) {
            return false;
        }
        // Only subscriptions whose details were loaded are checked, so an owned subscription
        // without details does not count.
        for (String id : subscriptionIds) {
            if (isOwned(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "PurchasesInfo{purchases=" + purchases.size() + ", products=" + productDetails.keySet() + ", expired=" + isSubscriptionsExpired + "}";
    }
}
