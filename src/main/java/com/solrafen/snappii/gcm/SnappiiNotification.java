/*
 * Builds notifications through its Builder and posts them on one of two channels. The Builder
 * fills a NotificationCompat builder, and build() fixes it together with its channel. show() then
 * registers that channel and picks the id: the fixed service id, or the next push id from a
 * counter starting at 1000.
 */
package com.solrafen.snappii.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solrafen_corp.construction_manager.R;

/**
 * A notification on the push or the service channel. Service notifications use id 100, so that
 * one replaces the other; push notifications get their own ids.
 */
public class SnappiiNotification {
    public static final int SERVICE_NOTIFICATION_ID = 100;
    /**
     * Static, so it counts across all notifications in the process and starts again at 1000
     * whenever the process restarts.
     */
    private static int nextPushId = 1000;

    private final NotificationChannelType channel;
    private final Notification notification;

    private SnappiiNotification(NotificationChannelType channel, Notification notification) {
        this.channel = channel;
        this.notification = notification;
    }

    public int show(Context context) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // The channel is registered on every show, so posting works even when nothing created it
        // earlier. Its id is the enum name, matching the id the Builder uses.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(channel.name(), NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(channel == NotificationChannelType.PUSH ? "Messages" : "Updates").build());
        int id = channel == NotificationChannelType.SERVICE ? SERVICE_NOTIFICATION_ID : nextPushId++;
        manager.notify(id, notification);
        return id;
    }

    public static class Builder {
        private final NotificationCompat.Builder builder;
        private final NotificationChannelType channel;
        private String message;

        public Builder(Context context, NotificationChannelType channel) {
            this.channel = channel;
            // Defaults are the app's icon and the app's name as title. The title stays when
            // setTitle is given null or is never called.
            builder = new NotificationCompat.Builder(context, channel.name())
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(context.getString(R.string.app_name));
        }

        public Builder setSmallIconId(int iconId) {
            builder.setSmallIcon(iconId);
            return this;
        }

        public Builder setTitle(String title) {
            if (title != null) {
                builder.setContentTitle(title);
            }
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            // Uses big-text style. Calling this after setCustomImage replaces the picture style.
            builder.setContentText(message).setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setCustomImage(Bitmap image) {
            if (image != null) {
                // Takes the message stored by setMessage as the picture's summary, so setMessage
                // must come first for the text to show under the image. A null image changes
                // nothing.
                builder.setLargeIcon(image).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));
            }
            return this;
        }

        public Builder addAction(NotificationCompat.Action action) {
            builder.addAction(action);
            return this;
        }

        public SnappiiNotification build() {
            return new SnappiiNotification(channel, builder.build());
        }
    }
}
