/*
 * Holds whether interstitial ads are shown on tab changes.
 */
package com.solrafen.snappii.iap;

public class InterstitialAdSettings {
    private boolean showAdsOnTabs;

    public boolean isShowAdsOnTabs() {
        return showAdsOnTabs;
    }
}
