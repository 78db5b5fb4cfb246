/*
 * Routes an incoming push data map to a processor chosen by its "type" field and runs it;
 * processMessage reports whether a processor took the message.
 */
package com.solrafen.snappii.gcm.messages;

import android.content.Context;

import java.util.Map;

import timber.log.Timber;

public abstract class PushMessageHandler {

    /**
     * A null or empty map, a missing type and any type other than "common" or "service" all yield
     * null. For "service" the result is whatever the factory returns for serviceType, and a null
     * there also leaves the message unprocessed.
     */
    private static PushMessage getMessageProcessor(Map data) {
        PushMessage processor = null;
        if (data != null && !data.isEmpty()) {
            String msgType = (String) data.get("type");
            if (msgType == null) {
                Timber.e("Message type is wrong");
                return null;
            }
            if (msgType.equals("common")) {
                String notificationType = (String) data.get("commonType");
                CommonPush messageToProcessor = new CommonPush();
                messageToProcessor.notificationType = notificationType;
                processor = messageToProcessor;
            } else if (msgType.equals("service")) {
                String serviceType = (String) data.get("serviceType");
                processor = ServicePushFactory.fromType(serviceType);
            }
        }
        return processor;
    }

    public static boolean processMessage(Context context, Map data) {
        boolean isProcessed = false;
        PushMessage processor = getMessageProcessor(data);
        if (processor != null) {
            processor.process(context, data);
            isProcessed = true;
        }
        return isProcessed;
    }

}
