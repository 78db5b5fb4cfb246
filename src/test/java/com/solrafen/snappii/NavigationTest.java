/*
 * Checks tab navigation in the bottom-bar layout: switching tabs, the More list for tabs past the
 * fourth, a form stack per tab and back behaviour, scroll kept across tab changes, tab choice by
 * user type and subscription, and the no-access screen. Tests tap bar children by index, read
 * screen texts from the app content view and ask the form manager for the current tab and its
 * stack size.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.solrafen.snappii.application.UserInfo;
import com.solrafen.snappii.navigation.FormManager;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.applayouts.BottomNavigationBar.BottomNavigationBar;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends AppTest {
    /**
     * The bar is found by type among the siblings of the content view; null if there is none.
     */
    private BottomNavigationBar bar(TabBottomAppActivity activity) {
        ViewGroup root = (ViewGroup) activity.findViewById(R.id.app_content).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof BottomNavigationBar) {
                return (BottomNavigationBar) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps by position: with the bundled config index 0 is Places, 2 Orders, 3 Deals and 4 More.
     */
    private void tapTab(TabBottomAppActivity activity, int index) {
        bar(activity).getChildAt(index).performClick();
        settle();
    }

    private String screen(TabBottomAppActivity activity) {
        return texts(activity.findViewById(R.id.app_content)).toString();
    }

    @Test
    public void tabsMoreFormsAndBack() {
        TabBottomAppActivity activity = start();
        FormManager formManager = SnappiiApplication.getFormManager();
        tapTab(activity, 2);
        assertEquals("orders-tab", formManager.getCurrentTab());
        assertTrue(screen(activity).contains("Add line *"));

        // More lists the tabs beyond four; a tap opens one on the More tab's stack.
        tapTab(activity, 4);
        // The More list's first items are Web and Inventory; the click passes position 1 and id 1.
        ListView more = findList(activity);
        assertEquals("Web", more.getAdapter().getItem(0));
        assertEquals("Inventory", more.getAdapter().getItem(1));
        more.performItemClick(more.getChildAt(1), 1, 1);
        settle();
        // A stack size of 2 means the inventory form sits above the More list on that tab.
        assertEquals(2, formManager.getCurrentTabSize());
        assertTrue(screen(activity).contains("Add material"));
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // Another tab and back: the More tab still shows its pushed form.
        tapTab(activity, 0);
        assertEquals("places-tab", formManager.getCurrentTab());
        tapTab(activity, 4);
        assertTrue(screen(activity).contains("Add material"));

        // The toolbar's back arrow pops the pushed form; the current tab again goes back to its root.
        assertEquals("Settings", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_settings).getTitle().toString());
        // android.R.id.home is the item id the toolbar's back arrow sends.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        settle();
        assertEquals(1, formManager.getCurrentTabSize());
        assertTrue(findList(activity) != null);
        assertFalse((activity.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Web is opened with a null view, and tapping More while it is current brings it back to
        // its root, a stack of one.
        findList(activity).performItemClick(null, 0, 0);
        settle();
        tapTab(activity, 4);
        assertEquals(1, formManager.getCurrentTabSize());

        // At a tab's root, "Close the app" needs a second press within 2 s.
        activity.onBackPressed();
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "land")
    public void tabChangeKeepsTheLeftFormsScroll() {
        TabBottomAppActivity activity = start();
        tapTab(activity, 2);
        // Each round taps the table's child at index 1 and then goes back, adding content so the
        // form can be scrolled to 40.
        for (int i = 0; i < 4; i++) {
            ((ViewGroup) find(activity.findViewById(R.id.app_content), STableInputView.class)).getChildAt(1).performClick();
            settle();
            activity.onBackPressed();
            settle();
        }
        find(activity.findViewById(R.id.app_content), FormView.class).scrollTo(0, 40);
        // Deals opens for the first time; back on Orders, the form is where it was left.
        tapTab(activity, 3);
        tapTab(activity, 2);
        assertEquals(40, find(activity.findViewById(R.id.app_content), FormView.class).getScrollY());
    }

    @Test
    public void userTypeFormulaAndSubscriptionChooseTabs() throws Exception {
        // The viewer type is set before the config loads and the activity starts, so the tab
        // formula sees it.
        SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(new UserInfo(5, "vic", "viewer"));
        // Adding subscriptionRequired after the search type makes Places need a subscription, so
        // News is the tab selected at start.
        loadConfig("\"searchType\": \"business\"", "\"searchType\": \"business\", \"subscriptionRequired\": true");
        TabBottomAppActivity activity = start();
        // The formula hides Orders from viewers, leaving five tabs and no More; Places needs a subscription.
        assertEquals("[Places, News, Deals, Web, Inventory]", texts(bar(activity)).toString());
        assertEquals("news-tab", SnappiiApplication.getFormManager().getCurrentTab());

        // State saved from the old activity is passed to the new one, which comes back on News
        // with the RSS list shown.
        Bundle state = new Bundle();
        controller.saveInstanceState(state).pause().stop().destroy();
        controller = Robolectric.buildActivity(TabBottomAppActivity.class).setup(state);
        settle();
        assertEquals("news-tab", SnappiiApplication.getFormManager().getCurrentTab());
        assertTrue(controller.get().findViewById(R.id.rss_list) != null);
    }

    @Test
    public void noAllowedTabShowsNoAccessAndBackNoneStays() throws Exception {
        // The pairs make the user types admin only, the viewer formula false and the back action
        // None, so no tab is allowed and back does nothing.
        loadConfig("[\"all\"]", "[\"admin\"]", "userType != 'viewer'", "false", "Close the app", "None");
        TabBottomAppActivity activity = start();
        assertEquals("[You have no access to this app]", screen(activity));
        activity.onBackPressed();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /**
     * The first shown list under the app content, the More list when that tab is open.
     */
    private static ListView findList(TabBottomAppActivity activity) {
        return find(activity.findViewById(R.id.app_content), ListView.class);
    }
}
