package com.solrafen.snappii.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Sends the queued form submissions to the processor server.
 */
public class OfflineSubmitService extends Service {
    public static String getOfflineSubmitIntentAction(Context context) {
        return context.getPackageName() + ".OFFLINE_SUBMIT";
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
