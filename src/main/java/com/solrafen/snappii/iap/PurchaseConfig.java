package com.solrafen.snappii.iap;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's store products: subscription product ids by period ("monthly", "yearly").
 */
public class PurchaseConfig {
    private Map<String, String> subscriptions = new HashMap<>();

    public Map<String, String> getSubscriptions() {
        return subscriptions;
    }
}
