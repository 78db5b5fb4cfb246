/*
 * Turns a common push payload into a system notification: process reads the id, text, link, image
 * and app fields from the data map and hands them to a subclass's sendNotification. Subclasses
 * call getContentIntent to pick the screen a tap opens, which depends on notificationType, and
 * loadImage to fetch an optional picture. A payload without an id is dropped before anything is
 * shown.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.solrafen.snappii.gcm.NotificationHelper;
import com.solrafen.snappii.ui.activities.NotificationViewActivity;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.values.SDealValue;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public abstract class AbstractCommonPush implements PushMessage {

    /**
     * Set by the message handler from the payload's commonType right after construction. Only the
     * value "simple" changes behaviour, and a null value counts as not simple.
     */
    public String notificationType = "";

    /**
     * Opens the tabbed app screen with the deal attached, and the flags clear any existing task so
     * the app starts fresh from the notification.
     */
    private PendingIntent getDealsActivityContentIntent(Context context, String id, long appId, SDealValue deal, String versionType) {
        Intent intent = new Intent(context, TabBottomAppActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("app_id", appId);
        intent.putExtra("version_type", versionType);
        intent.putExtra("deal", deal);
        // Each push has its own request code, so a newer push leaves the extras of an older one alone.
        return PendingIntent.getActivity(context, id.hashCode() /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private PendingIntent getNotificationActivityContentIntent(Context context, String id, String message, String url, String imageUrl, long appId, String appName, String versionType) {
        Intent intent = new Intent(context, NotificationViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("notificationId", id);
        intent.putExtra("message", message);
        intent.putExtra("web_link", url);
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("app_name", appName);
        intent.putExtra("app_id", appId);
        intent.putExtra("version_type", versionType);
        return PendingIntent.getActivity(context, id.hashCode() /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Chooses the tap target. For "simple" pushes the body, image and link are packed into an
     * SDealValue and the tab screen is opened. Every other type opens the notification view screen
     * with the raw fields as extras.
     */
    PendingIntent getContentIntent(Context context, String id, String body, String url, String imageUrl, long appId, String appName, String appType) {
        SDealValue deal = null;
        if ("simple".equals(notificationType)) {
            deal = new SDealValue();
            deal.setId(id);
            deal.setNotificationText(body);
            deal.setNotificationImage(imageUrl);
            deal.setNotificationURL(url);
        }
        if (deal != null) {
            Timber.d("Deal is not null");
            return getDealsActivityContentIntent(context, id, appId, deal, appType);
        }
        return getNotificationActivityContentIntent(context, id, body, url, imageUrl, appId, appName, appType);
    }

    /**
     * Returns null without any request when the URL is blank, and also when loading fails or the
     * thread is interrupted, so callers must accept a notification without a picture.
     */
    Bitmap loadImage(Context context, String imageUrl) {
        Bitmap img = null;
        if (StringUtils.isNotBlank(imageUrl)) {
            try {
                img = NotificationHelper.loadNormalImage(context, imageUrl);
            } catch (ExecutionException | InterruptedException e) {
                Timber.e(e);
            }
        }
        return img;
    }

    @Override
    public void process(Context context, Map data) {
        String id = (String) data.get("id");
        // The id feeds the pending intent's request code through hashCode, so a push without one
        // is ignored here.
        if (id == null) return;
        String message = (String) data.get("payload");
        String link = (String) data.get("url");
        String imageUrl = (String) data.get("image");
        String strAppId = (String) data.get("appId");
        String appType = (String) data.get("appType");
        // A missing or blank appId gives 0. A non-numeric one throws NumberFormatException out of
        // process, since nothing here catches it.
        int appId = StringUtils.isNotBlank(strAppId) ? Integer.parseInt(strAppId) : 0;
        String appName = data.get("appName") != null ? (String) data.get("appName") : "";
        Timber.i("Notification received (new API): " + message + ", id: " + id + ", url: " + link + ", imageUrl: " + imageUrl);
        sendNotification(context, id, message, link, imageUrl, appId, appName, appType);
    }

    public abstract void sendNotification(Context context, String id, String message, String url, String imageUrl, long appId, String appName, String versionType);

}
