/*
 * Checks the app's first screen after start: the first tab is current, push registration and
 * location listening are active, and the toolbar and bottom bar show the expected texts.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void startShowsTabsAndFirstForm() {
        TabBottomAppActivity activity = start();
        assertEquals("places-tab", SnappiiApplication.getFormManager().getCurrentTab());
        // The config supports push: the app registered with the push service, and it listens for locations while shown.
        assertEquals(Long.valueOf(1001), SnappiiApplication.getInstance().getAppModule().getNotificationSupport().getRegisteredAppId());
        assertTrue(SnappiiApplication.getInstance().getAppModule().getLocationProvider().isSubscribed());
        assertTrue(waitFor(() -> activity.findViewById(R.id.btn_search) != null));
        // The texts are read from the whole window: the toolbar title, the Search button, four
        // tabs, and More for the tabs that do not fit.
        assertEquals("[Construction Manager, Search, Places, News, Orders, Deals, More]",
                texts(activity.findViewById(R.id.appbar).getRootView()).toString());
    }
}
