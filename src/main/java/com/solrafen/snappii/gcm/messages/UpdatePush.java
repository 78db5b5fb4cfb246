/*
 * Handles a push announcing a new config version for an app. process parses the app id, version
 * and type, and acts only when they match the app module currently running. It then shows a
 * service notification with an action that force-starts the app with an update request, and posts
 * a sticky new-version event. Any parse or lookup failure is caught and logged, so nothing is
 * shown.
 */
package com.solrafen.snappii.gcm.messages;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.AppLoadRequest;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.configloader.ConfigVersion;
import com.solrafen.snappii.gcm.NotificationChannelType;
import com.solrafen.snappii.gcm.SnappiiNotification;
import com.solrafen.snappii.utils.Utils;
import com.solrafen_corp.construction_manager.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class UpdatePush implements PushMessage {

    /**
     * Builds a load request marked for update and asks the app restarter for a force-start intent.
     * Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier update intent, and
     * FLAG_ONE_SHOT lets it fire once.
     */
    private static PendingIntent createUpdateAppPendingIntent(Context context, long appId, int appType) {
        AppLoadRequest currentRequest = new AppLoadRequest(appId, appType);
        currentRequest.setUpdateState(1);
        currentRequest.setBranchSelected(true);
        currentRequest.setNotCheckUpdate(false);

        SnappiiApplication app = (SnappiiApplication) context.getApplicationContext();
        Intent intent = app.getAppModule().getAppRestarter().forceStart(context, currentRequest);
        return PendingIntent.getActivity(
                context,
                0 /* Request code */,
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void sendEvent(long appId, ConfigVersion version, int appType, String appName) {
        BusMessages.NewVersionAppEvent event = new BusMessages.NewVersionAppEvent(appId, appType, version, appName);
        // Posted sticky so a subscriber that registers after this push still receives the latest
        // new-version event.
        EventBus.getDefault().postSticky(event);
    }

    private void sendNotification(Context context, long appId, ConfigVersion version, int appType, String appName) {
        Timber.d("appId: %d App type: %s %s", appId, appType, version);

        PendingIntent pendingIntent = createUpdateAppPendingIntent(context, appId, appType);
        // The force-start intent is offered through an action button whose label comes from
        // resources.
        NotificationCompat.Action action = new NotificationCompat.Action(
                0, context.getResources().getString(R.string.okButtonNewVersionAppNotification), pendingIntent);

        new SnappiiNotification.Builder(context, NotificationChannelType.SERVICE)
                .setTitle(Utils.getLocalString(context, "refreshNotificationAlertMessage", R.string.refreshNotificationAlertMessage, appName))
                .setMessage(Utils.getLocalString(context, "refreshNotificationDialogMessage", R.string.refreshNotificationDialogMessage, appName))
                .addAction(action)
                .setAutoCancel(true)
                .build()
                .show(context);
    }

    @Override
    public void process(Context context, Map data) {
        try {
            // A missing appId or appVersion makes parseLong throw. The catch below swallows it, so
            // the push is dropped.
            long appId = Long.parseLong((String) data.get("appId"));
            ConfigVersion version = new ConfigVersion(Long.parseLong((String) data.get("appVersion")));
            // "dev" maps to 0, and any other value, including a missing one, maps to 2. This must
            // equal the running module's value for the push to act.
            int appType = "dev".equals(data.get("appType")) ? 0 : 2;
            String appName = (String) data.get("appName");
            SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
            if (appModule != null) {
                // the running app's type is derived from its config state
                int currAppType = "2".equals(appModule.getConfig().getAppState()) ? 2 : 0;
                boolean isCurrentAppId = appModule.getAppId() == appId;
                // Pushes for another app, or for the same app with the other type, are ignored.
                // The notification is shown before the event is posted.
                if (isCurrentAppId && appType == currAppType) {
                    sendNotification(context, appId, version, appType, appName);
                    sendEvent(appId, version, appType, appName);
                }
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
