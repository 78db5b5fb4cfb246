/*
 * Drives the app's push handling under Robolectric and checks where each kind of push leads. push
 * puts key/value pairs into a broadcast intent sent only to this app, then returns the one
 * notification that appeared. launch tears down the current main activity and builds a new one
 * from a given intent, so a notification's saved content intent can be opened as a user tap would.
 * The tests cover deal pushes, message pushes, update pushes with their restart dialog, and pushes
 * the handler accepts or refuses without showing anything.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solrafen.snappii.application.AppRestarter;
import com.solrafen.snappii.gcm.messages.PushMessageHandler;
import com.solrafen.snappii.ui.activities.NotificationViewActivity;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.applayouts.BottomNavigationBar.BottomNavigationBar;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {
    /**
     * Base for the image and page addresses the pushes carry; the expected screen texts are built
     * from it, so both must agree.
     */
    private static final String FILES = "http://127.0.0.1:18080/files/";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records every posted notification, which lets push compare the list before and
     * after a broadcast.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    // hands a push to the app's receiver, as the push service does
    private Notification push(String... data) {
        // setPackage limits delivery to this app's own receivers, as the push service's broadcast
        // would be.
        Intent intent = new Intent("com.solrafen_corp.construction_manager.PUSH").setPackage(app.getPackageName());
        // Arguments are alternating key, value pairs: push("type", "common") puts the extra
        // type=common. An odd count would fail on data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            intent.putExtra(data[i], data[i + 1]);
        }
        // The snapshot is taken before sending, so after removeAll only the notifications this
        // push added remain.
        List<Notification> shown = notifications.getAllNotifications();
        app.sendBroadcast(intent);
        // Fails the test if no new notification appears while waitFor polls.
        assertTrue(waitFor(() -> notifications.size() > shown.size()));
        List<Notification> all = notifications.getAllNotifications();
        all.removeAll(shown);
        // When one push adds several notifications, only the first new one is returned.
        return all.get(0);
    }

    private ViewGroup launch(Intent intent) {
        // The old activity goes through pause, stop and destroy in that order before the new one
        // is built, so only one main activity is alive at a time.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(TabBottomAppActivity.class, intent).setup();
        return controller.get().findViewById(R.id.app_content);
    }

    @Test
    public void simplePushOpensDealOnDealsTab() throws Exception {
        start();
        Notification notification = push("type", "common", "commonType", "simple", "id", "7", "appId", "1001",
                "payload", "Cement 20% off", "url", FILES + "deal.html", "image", FILES + "icons/deals.png");
        // a newer deal leaves the older notification's deal alone
        push("type", "common", "commonType", "simple", "id", "44", "appId", "1001", "payload", "Sand 10% off");
        // Common pushes post on the PUSH channel; the update test below expects SERVICE instead.
        assertEquals("PUSH", notification.getChannelId());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        // The large icon comes from the image address in the push.
        assertNotNull(notification.getLargeIcon());
        // The first notification is opened only after the second push (id 44), so seeing the
        // Cement text shows the newer deal did not replace it.
        ViewGroup content = launch(shadowOf(notification.contentIntent).getSavedIntent());
        // The deal screen lists the payload text first, then the page address.
        assertTrue(waitFor(() -> texts(content).toString().equals("[Cement 20% off, " + FILES + "deal.html]")));
        assertEquals("deals-tab", SnappiiApplication.getFormManager().getCurrentTab());
        // the push service's own notification starts the app with the push data as extras
        ViewGroup second = launch(new Intent(app, TabBottomAppActivity.class).putExtra("appId", "1001").putExtra("id", "8").putExtra("payload", "Bricks"));
        assertTrue(waitFor(() -> texts(second).contains("Bricks")));
        // With Deals hidden, a deal leaves the shown tab selected: News, as Places needs a subscription.
        loadConfig("\"controlTypeConfig\": \"Deals\",", "\"controlTypeConfig\": \"Deals\", \"visibilityFormula\": \"false\",",
                "\"searchType\": \"business\"", "\"searchType\": \"business\", \"subscriptionRequired\": true");
        // Clearing the data lets waitFor below tell when the app has loaded again with the edited
        // config.
        SnappiiApplication.getInstance().setData(null);
        launch(new Intent(app, TabBottomAppActivity.class).putExtra("appId", "1001").putExtra("id", "9").putExtra("payload", "Tiles"));
        assertTrue(waitFor(() -> SnappiiApplication.getInstance().getData() != null));
        settle();
        BottomNavigationBar bar = find(controller.get().getWindow().getDecorView(), BottomNavigationBar.class);
        // Deals is missing from the bar because its visibility formula is false.
        assertEquals("[Places, News, Orders, Web, Inventory]", texts(bar).toString());
        // Child 1 is News and child 0 is Places; the deal push leaves News selected.
        assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(0).isSelected());
        assertEquals("news-tab", SnappiiApplication.getFormManager().getCurrentTab());
    }

    @Test
    public void otherCommonPushOpensMessageScreen() {
        start();
        Notification notification = push("type", "common", "commonType", "news", "id", "9",
                "payload", "Site closed", "url", FILES + "notice.html", "image", FILES + "icons/news.png");
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        NotificationViewActivity activity = Robolectric.buildActivity(NotificationViewActivity.class, intent).setup().get();
        // The message layout sits two levels down inside the content frame: child 1 is the image
        // and child 2 opens the page.
        ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals("[Site closed, " + FILES + "notice.html]", texts(content).toString());
        assertTrue(waitFor(() -> ((ImageView) content.getChildAt(1)).getDrawable() != null));
        // Clicking child 2 should start an ACTION_VIEW intent for the push's address, which the
        // next lines read back.
        content.getChildAt(2).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(FILES + "notice.html", opened.getDataString());
        // a push without a commonType opens the message screen too
        Notification untyped = push("type", "common", "id", "10", "payload", "Gate open");
        // Only the target class of the saved intent is checked, and it must be the message screen.
        assertEquals(NotificationViewActivity.class.getName(), shadowOf(untyped.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void updatePushShowsNotificationAndRestartDialog() {
        TabBottomAppActivity activity = start();
        // Pausing first puts the app in the background, so the update push posts notification 100
        // instead of going straight to the dialog.
        controller.pause();
        Notification notification = push("type", "service", "serviceType", "update", "appId", "1001", "appVersion", "5",
                "appType", "prod", "appName", "Site");
        assertEquals(notification, notifications.getNotification(100));
        assertEquals("SERVICE", notification.getChannelId());
        assertEquals("OK", notification.actions[0].title.toString());
        ShadowPendingIntent ok = shadowOf(notification.actions[0].actionIntent);
        // The OK action's pending intent must be immutable and carry the load-request extra that
        // the restart path reads.
        assertTrue(ok.isImmutable() && ok.getSavedIntent().hasExtra(AppRestarter.EXTRA_LOAD_REQUEST));

        controller.resume();
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Restart Site to load the new version?", shadowOf(dialog).getMessage().toString());
        // Once the dialog is shown on resume, notification 100 is cancelled.
        assertNull(notifications.getNotification(100));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button starts the restart intent and finishes the current activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasExtra(AppRestarter.EXTRA_LOAD_REQUEST));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushesNotForThisAppShowNothing() {
        // Without a type the handler returns false; an unknown type such as promo returns false
        // too.
        assertFalse(PushMessageHandler.processMessage(app, Map.of("id", "1")));
        assertFalse(PushMessageHandler.processMessage(app, Map.of("type", "promo", "id", "1")));
        // These return true yet post nothing: a simple push without an id, an update for another
        // app id (999), and an update with appType dev.
        assertTrue(PushMessageHandler.processMessage(app, Map.of("type", "common", "commonType", "simple")));
        assertTrue(PushMessageHandler.processMessage(app, Map.of("type", "service", "serviceType", "update", "appId", "999", "appVersion", "5")));
        assertTrue(PushMessageHandler.processMessage(app, Map.of("type", "service", "serviceType", "update", "appId", "1001", "appVersion", "5", "appType", "dev")));
        assertEquals(0, notifications.size());
    }
}
