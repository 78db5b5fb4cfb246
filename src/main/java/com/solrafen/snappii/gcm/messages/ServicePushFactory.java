package com.solrafen.snappii.gcm.messages;

/**
 * The processor of a "service" push, by its service type; null for an unknown type.
 */
public class ServicePushFactory {
    public static PushMessage fromType(String serviceType) {
        return "update".equals(serviceType) ? new UpdatePush() : null;
    }
}
