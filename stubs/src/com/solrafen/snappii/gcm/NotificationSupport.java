package com.solrafen.snappii.gcm;

import android.content.Context;

/**
 * Stand-in for registration with the push service, whose servers and SDK are not here: it records
 * the app id registered, or null after unregistering. Pushes reach the app through
 * PushReceiver.
 */
public class NotificationSupport {
    private final boolean supportPushNotifications;
    private Long registeredAppId;

    public NotificationSupport(boolean supportPushNotifications) {
        this.supportPushNotifications = supportPushNotifications;
    }

    public boolean isSupportPushNotifications() {
        return supportPushNotifications;
    }

    public void register(Context context, long appId) {
        registeredAppId = appId;
    }

    public void unregister(Context context, String senderId) {
        registeredAppId = null;
    }

    public Long getRegisteredAppId() {
        return registeredAppId;
    }
}
