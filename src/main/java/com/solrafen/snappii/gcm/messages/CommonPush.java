/*
 * Shows a common push as an auto-cancelling notification on the push channel, with the message as
 * text, no title, the tap intent chosen by the parent class and an optional picture.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen_corp.construction_manager.R;

import timber.log.Timber;

public class CommonPush extends AbstractCommonPush {

    @Override
    public void sendNotification(Context context, String id, String message, String url, String imageUrl, long appId, String appName, String versionType) {
        try {
        PendingIntent pendingIntent = getContentIntent(context, id, message, url, imageUrl, appId, appName, versionType);
        Bitmap imgPic = loadImage(context, imageUrl);

            new SnappiiNotification.Builder(context, NotificationChannelType.PUSH)
                    .setSmallIconId(R.drawable.notification_icon)
                    .setTitle(null)
                    .setMessage(message)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setCustomImage(imgPic)
                    .build()
                    .show(context);
        } catch (Exception e) {
            // Any exception while building the intent, loading the image or showing the
            // notification is only logged, so a bad push does not propagate to the caller.
            Timber.e(e,"Common notification");
        }
    }

}
