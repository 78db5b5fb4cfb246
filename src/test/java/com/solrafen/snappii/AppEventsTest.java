/*
 * Drives the started tab activity through application bus events and checks what the screen,
 * services, stored preferences and the loopback server show afterwards. Each test starts the
 * activity through the base class, posts plain or sticky events to the default EventBus, then lets
 * the main looper run with settle or waitFor before asserting. Sticky events are cleared by the
 * base class before and after each test, so one test's events do not reach the next. The server's
 * received list holds each request as its path followed by its JSON body.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.UserInfo;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.service.OfflineSubmitService;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen_corp.construction_manager.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class AppEventsTest extends AppTest {
    /**
     * The single application instance, whose started services and activities the Robolectric
     * shadows inspect.
     */
    private final SnappiiApplication app = SnappiiApplication.getInstance();

    @Test
    public void progressAndQueuedSubmissionsClearTheShownForm() {
        TabBottomAppActivity activity = start();
        // The service intent sent at launch is kept so the same service can be built and run
        // later, after tasks are queued.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OfflineSubmitService.getOfflineSubmitIntentAction(app), started.getAction());
        EventBus.getDefault().postSticky(new BusMessages.ChangeTab("orders-tab"));
        // The table only exists once the sticky tab change has been handled on the main looper,
        // hence the wait before looking it up.
        assertTrue(waitFor(() -> find(activity.findViewById(R.id.app_content), STableInputView.class) != null));
        STableInputView table = find(activity.findViewById(R.id.app_content), STableInputView.class);
        // One row is added and the value set back on the view, so the later check that the size is
        // 0 shows that sending the queued forms cleared the shown table.
        table.getValue().add(new SFormValue("order-lines"));
        table.setValue(table.getValue());

        // A null label leaves the label gone; with text, the loader shows exactly that text and
        // the app bar becomes invisible, not gone.
        EventBus.getDefault().post(new BusMessages.ShowProgressBar(null));
        assertEquals(View.GONE, activity.findViewById(R.id.loader_label).getVisibility());
        EventBus.getDefault().post(new BusMessages.ShowProgressBar("Sending"));
        assertEquals("[Sending]", texts(activity.findViewById(R.id.loader)).toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.appbar).getVisibility());

        SFormValue order = new SFormValue("orders-tab");
        SValue customer = new SValue("customer");
        customer.setTextValue("Acme");
        order.addControlValue(customer);
        // Two tasks are queued before the service runs, and the server sees them in the order they
        // were added, an empty form giving an empty values object.
        SubmitUtils.addFormSubmissionTask(app, order);
        SubmitUtils.addFormSubmissionTask(app, new SFormValue("inventory-tab"));
        // startCommand(0, 1) hands the service the captured intent with flags 0 and start id 1.
        ServiceController<OfflineSubmitService> service = Robolectric.buildService(OfflineSubmitService.class, started).create().startCommand(0, 1);
        assertTrue(waitFor(() -> activity.findViewById(R.id.loader).getVisibility() == View.GONE));
        assertEquals(Arrays.asList("/processor/submit {\"formId\":\"orders-tab\",\"values\":{\"customer\":\"Acme\"}}",
                "/processor/submit {\"formId\":\"inventory-tab\",\"values\":{}}"), server.getReceived());
        assertTrue(SubmitUtils.getFormSubmissionTasks(app).isEmpty());
        assertEquals(0, table.getValue().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.appbar).getVisibility());
        // Once the queue is empty the service stops itself.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void userChangeLogoutAndRefreshRestartTheApp() {
        TabBottomAppActivity activity = start();
        // An update state of 1 is set first so its reset to 0 after the user change can be seen.
        app.getAppModule().getAppLoadRequest().setUpdateState(1);
        EventBus.getDefault().postSticky(new BusMessages.UserInfoChanged(new UserInfo(7, "bob", "manager")));
        settle();
        assertEquals(0, app.getAppModule().getAppLoadRequest().getUpdateState());
        assertTrue(activity.isFinishing());

        // The user is set again so that the logout's reset of the id to 0 is visible.
        app.getAppModule().getUserCredentialsProvider().setUserInfo(new UserInfo(7, "bob", "manager"));
        EventBus.getDefault().post(new BusMessages.LogoutUser());
        EventBus.getDefault().postSticky(new BusMessages.ReloadApplication());
        EventBus.getDefault().postSticky(new BusMessages.RefreshApplication());
        settle();
        assertEquals(0, app.getUserInfo().getID());
        // Four restarting intents are checked, matching the four events posted above, each aimed
        // at the tab activity with FLAG_ACTIVITY_CLEAR_TASK set.
        for (int i = 0; i < 4; i++) {
            Intent restart = shadowOf(app).getNextStartedActivity();
            assertEquals(TabBottomAppActivity.class.getName(), restart.getComponent().getClassName());
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        }
    }

    @Test
    public void oauthSignInRetriesSubmissionsCancelDropsTheTask() {
        TabBottomAppActivity activity = start();
        // Services started at launch are dropped so the next started service can only come from
        // the sign-in.
        shadowOf(app).clearStartedServices();
        long task = SubmitUtils.addFormSubmissionTask(app, new SFormValue("orders-tab"));
        AlertDialog signIn = oauthDialog(task, null);
        // The dialog text names the provider given in the event, here crm.
        assertEquals("Sign in to send your data to crm", shadowOf(signIn).getMessage().toString());
        // Confirming the sign-in starts the offline submit service again to retry the queued task.
        signIn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedService() != null));
        assertEquals(OfflineSubmitService.getOfflineSubmitIntentAction(app), shadowOf(app).getNextStartedService().getAction());

        // A second sticky event for the same task waits for a new dialog distinct from the first;
        // cancelling it removes the task and starts no service.
        oauthDialog(task, signIn).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> SubmitUtils.getFormSubmissionTasks(app).isEmpty()));
        assertEquals(null, shadowOf(app).getNextStartedService());

        // With the activity finishing, the same event produces only an error toast instead of a
        // dialog.
        activity.finish();
        EventBus.getDefault().postSticky(new BusMessages.OAuthRegistrationEvent("crm", task));
        assertTrue(waitFor(() -> "Unknown error".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void configuredStartAsksCookiesOnceShowsRemindersAndSubmitsOnReturn() throws Exception {
        // The appId entry is replaced to switch on cookies, name the form sent on returning to the
        // front, and show a rate prompt on the second launch.
        loadConfig("\"appId\": 1001,", "\"appId\": 1001, \"useCookie\": true, \"autoUpdateFormId\": \"orders-tab\", "
                + "\"popupMessageSettings\": {\"message\": \"Rate us\", \"launches\": 2},");
        SnappiiApplication.setFromBackground(false); // as in a new process

        start();
        // Only the cookie question is shown on the first launch.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog cookies = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app uses cookies. Do you accept them?", shadowOf(cookies).getMessage().toString());
        cookies.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The answer is stored in the "app" preferences, so the second start below adds only the
        // rate prompt as a new dialog.
        assertTrue(app.getSharedPreferences("app", 0).getBoolean("acceptedCookies", false));

        // Stopping marks the app as coming from the background, and nothing has been sent yet.
        controller.pause().stop();
        assertTrue(SnappiiApplication.isFromBackground());
        assertTrue(server.getReceived().isEmpty());
        // Returning to the front submits the configured form once and clears the background flag,
        // with no new dialog.
        controller.restart().resume();
        assertTrue(waitFor(() -> server.getReceived().size() == 1));
        assertEquals("/processor/submit {\"formId\":\"orders-tab\",\"values\":{}}", server.getReceived().get(0));
        assertFalse(SnappiiApplication.isFromBackground());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A full destroy and a fresh start count as the second launch, which shows the configured
        // message.
        controller.pause().stop().destroy();
        start();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals("Rate us", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void connectivityActivityResultConfigurationAndExit() {
        TabBottomAppActivity activity = start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Dropping the active network and broadcasting the change shows the offline dialog and
        // rebroadcasts the app's own connectivity action; restoring the kept network shows the
        // online one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("Your app is working in offline mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.solrafen_corp.construction_manager.CONNECTIVITY_CHANGE".equals(i.getAction())));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("Your app is working in online mode", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A result holder registered under request code 42 on the bus receives that request's
        // result code and the very same data intent.
        SBundle result = new SBundle();
        ActivityResultBus.getInstance().register(42, result);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        activity.startActivityForResult(pick, 42);
        Intent data = new Intent().putExtra("path", "site.png");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(data, result.getData());

        // A landscape configuration flips the orientation-changed flag from false to true.
        assertFalse(activity.isOrientationChanged());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        assertTrue(activity.isOrientationChanged());

        // The sticky exit event finishes the activity.
        EventBus.getDefault().postSticky(new BusMessages.ExitFromApplication());
        settle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Posts a sticky sign-in event for the task and waits until the latest alert dialog is no
     * longer the previous one, so each call returns a newly shown dialog; null as previous accepts
     * the first dialog shown.
     */
    private AlertDialog oauthDialog(long task, AlertDialog previous) {
        EventBus.getDefault().postSticky(new BusMessages.OAuthRegistrationEvent("crm", task));
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

}
