/*
 * Covers subscriptions and in-app purchases with the billing permission granted or refused. Before
 * each test the config is edited to add two subscription plans, ads on tabs, user id 0 and a
 * subscription requirement for Places. Purchases complete through the billing client factory,
 * after which the processor receives a JSON report; without billing the app still renders and the
 * subscription dialog offers only the owner's contacts. Dialogs are read through their fragment
 * tags and their windows' text views.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.iap.BillingClientFactory;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.ui.applayouts.BottomNavigationBar.BottomNavigationBar;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.fragments.IapSubscriptionsDialogFragment;
import com.solrafen.snappii.ui.fragments.SnappiiSubscriptionsDialogFragment;
import com.solrafen_corp.construction_manager.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PurchaseTest extends AppTest {
    /**
     * The permission the activity asks for at start when it has not been granted.
     */
    private static final String BILLING = "com.android.vending.BILLING";

    // the guest is the app's developer here
    @Before
    public void loadPurchaseConfig() throws Exception {
        // The userId "1" in the config becomes "0", the id that later appears in the processor
        // report.
        loadConfig("\"appId\": 1001,", "\"appId\": 1001, \"purchaseConfig\": {\"subscriptions\": {\"monthly\": \"plan.monthly\", "
                + "\"yearly\": \"plan.yearly\"}}, \"interstitialAdSettings\": {\"showAdsOnTabs\": true},", "\"userId\": \"1\"", "\"userId\": \"0\"",
                "\"searchType\": \"business\"", "\"searchType\": \"business\", \"subscriptionRequired\": true");
    }

    // taps the Places tab, which needs a subscription: the subscription dialog shows and News stays
    private View tapPlaces(TabBottomAppActivity activity) {
        BottomNavigationBar bar = find(activity.getWindow().getDecorView(), BottomNavigationBar.class);
        // click needs the exact label, so it fails when Places is not shown.
        click(bar, "Places");
        // The tab stays on News and News' bar item stays selected; the returned view is the shown
        // subscription dialog's window.
        assertEquals("news-tab", SnappiiApplication.getFormManager().getCurrentTab());
        assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(0).isSelected());
        return dialog(activity, IapSubscriptionsDialogFragment.TAG);
    }

    private View dialog(TabBottomAppActivity activity, String tag) {
        // The dialog is looked up by its fragment tag in the platform fragment manager; a missing
        // fragment fails with a null pointer.
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
    }

    @Test
    public void subscriptionBoughtIsReportedToProcessor() throws Exception {
        // Granting the permission before start lets billing come up, so Places is listed at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BILLING);
        TabBottomAppActivity activity = start();
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Places"));
        assertEquals(-1, SnappiiApplication.getInstance().getAdBoundsCount());
        PurchasesInfo info = SnappiiApplication.getInstance().getPurchasesInfo();

        // A bare NeedSnappiiSubscription event shows the developer subscription dialog with the
        // owner's contacts and message.
        EventBus.getDefault().post(new BusMessages.NeedSnappiiSubscription());
        settle();
        View dialog = dialog(activity, SnappiiSubscriptionsDialogFragment.TAG);
        assertTrue(texts(dialog).containsAll(List.of("+1 555 0100", "owner@example.com", activity.getString(R.string.developerSubscriptionMessage))));
        dialog = tapPlaces(activity);
        assertTrue(texts(dialog).containsAll(List.of("+1 555 0100", "owner@example.com", "plan.monthly, 1.00 USD", "plan.yearly, 1.00 USD")));
        // The monthly offer button is picked by its label prefix among the dialog's touchable
        // views.
        dialog.getTouchables().stream().filter(v -> v instanceof Button && ((Button) v).getText().toString().startsWith("plan.monthly"))
                .findFirst().get().performClick();
        settle();
        // The plan is owned only after the factory completes the purchase, not on the click.
        assertFalse(info.isOwned("plan.monthly"));
        BillingClientFactory.completePurchase();
        assertTrue(info.isOwned("plan.monthly"));
        assertTrue(waitFor(() -> !server.getReceived().isEmpty()));
        // The report carries app id 1001, user 0, product type 0 for a subscription, a store id of
        // GPA.0000- followed by digits, and the plan id.
        assertTrue(server.getReceived().get(0).matches("/processor/subscription \\{\"appDbId\":\"1001\",\"userId\":\"0\",.*"
                + "\"productType\":0,\"storePurchaseId\":\"GPA.0000-\\d+\",\"snappiiProductId\":\"plan.monthly\"}"));

        // An in-app product is bought by its id and reported as product type 1.
        EventBus.getDefault().postSticky(new BusMessages.StartPurchaseEvent("pack.extra", "inapp"));
        settle();
        BillingClientFactory.completePurchase();
        assertTrue(waitFor(() -> server.getReceived().size() == 2));
        assertTrue(server.getReceived().get(1).matches(".*\"productType\":1,.*\"snappiiProductId\":\"pack.extra\"}"));

        // The store keeps the subscription: after a restart, Places opens.
        controller.pause().stop().destroy();
        // The activity is started fresh, so Places now opens without a dialog.
        click(start().getWindow().getDecorView(), "Places");
        assertEquals("places-tab", SnappiiApplication.getFormManager().getCurrentTab());
    }

    @Test
    public void refusedBillingShowsMessageAndRendersApp() {
        TabBottomAppActivity activity = start();
        // Without a grant, start asks for the permission and Places is not shown until the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(BILLING, request.requestedPermissions[0]);
        assertFalse(texts(activity.getWindow().getDecorView()).contains("Places"));
        // The menu key while billing is asked for; the menu comes with the rendered app.
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // A result of -1 is PackageManager.PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        settle();
        assertEquals(activity.getString(R.string.permissionsErrorMessage), ShadowToast.getTextOfLatestToast());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("Places"));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_settings));
        // Refused billing leaves no purchases info, and the app renders without it.
        assertNull(SnappiiApplication.getInstance().getPurchasesInfo());
        // Without billing, the subscription dialog gives the owner's contacts and no offers.
        assertEquals("[Subscribe, +1 555 0100, owner@example.com, Cancel]", texts(tapPlaces(activity)).toString());
    }
}
