/*
 * The two notification channels; each name is also used as the channel id.
 */
package com.solrafen.snappii.gcm;

public enum NotificationChannelType {
    PUSH, SERVICE
}
