package com.solrafen.snappii.location;

/**
 * Stand-in for the device's location service: it only records whether the app listens for
 * location updates. No location is ever reported.
 */
public class LocationProvider {
    private boolean subscribed;

    public LocationProvider getStrategy() {
        return this;
    }

    public void subscribeToUpdates() {
        subscribed = true;
    }

    public void unsubscribeToUpdates() {
        subscribed = false;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
