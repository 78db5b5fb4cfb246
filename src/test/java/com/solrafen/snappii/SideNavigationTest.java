/*
 * Checks the side drawer used when the config sets navigationType to 1; the edit also inserts a
 * divider before the orders tab. The test opens the drawer from the toolbar button, checks item
 * texts and groups, and picks Deals. It then checks that back only closes the drawer, and that a
 * pushed form turns the home button into a back arrow. Because Robolectric does not draw, tap and
 * frames step the main looper and the drawer's scroll so each slide finishes before the next
 * check.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;

public class SideNavigationTest extends AppTest {
    private static <T extends View> T findAny(View view, Class<T> type) {
        // Depth-first search: the loop stops as soon as the view itself matches or is not a group,
        // so an outer match wins over its children.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findAny(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Also the fallback when no child held a match: returns the view only if it is of the
        // type, else null.
        return type.isInstance(view) ? type.cast(view) : null;
    }

    // Runs the drawer's slide as frames would; Robolectric does not draw.
    private static void frames(DrawerLayout drawer) {
        // 60 steps of 16 ms is about one simulated second; computeScroll moves the drawer one step
        // further each time.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void sideMenuOpensListsGroupsAndChangesTab() throws Exception {
        loadConfig("\"navigationType\": 0", "\"navigationType\": 1", "{\"type\": \"SnappiiButton\", \"controlId\": \"orders-tab\"",
                "{\"type\": \"NavigationDivider\", \"controlId\": \"divider\"}, {\"type\": \"SnappiiButton\", \"controlId\": \"orders-tab\"");
        TabBottomAppActivity activity = start();
        DrawerLayout drawer = findAny(activity.findViewById(android.R.id.content), DrawerLayout.class);
        NavigationView menuView = findAny(drawer, NavigationView.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        tap(findAny(toolbar, ImageButton.class), drawer);
        assertTrue(drawer.isDrawerOpen(menuView));
        assertEquals("[Places, News, Orders, Deals, Web, Inventory]", texts(menuView).toString());
        // The divider splits the menu into groups: item 1 (News) is in group 0 and item 2 (Orders)
        // in group 1.
        assertEquals(0, menuView.getMenu().getItem(1).getGroupId());
        assertEquals(1, menuView.getMenu().getItem(2).getGroupId());

        ArrayList<View> deals = new ArrayList<>();
        menuView.findViewsWithText(deals, "Deals", View.FIND_VIEWS_WITH_TEXT);
        // The text view's parent is the menu row that takes the click.
        tap((View) deals.get(0).getParent(), drawer);
        assertFalse(drawer.isDrawerVisible(menuView));
        // The main fragment's arguments name the tab now shown.
        assertEquals("deals-tab", activity.getFragmentManager().findFragmentByTag("mainFragment").getArguments().getString("controlId"));

        // Back closes an open menu and nothing else.
        tap(findAny(toolbar, ImageButton.class), drawer);
        activity.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerVisible(menuView));
        // Back was taken by the open drawer, so the activity keeps running.
        assertFalse(activity.isFinishing());

        // On a pushed form the home button is the back arrow and goes back.
        SnappiiApplication.getFormManager().pushForm(new SFormValue("nearby-item"));
        settle();
        assertFalse(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        tap(findAny(toolbar, ImageButton.class), drawer);
        // The back arrow pops that form, leaving one entry.
        assertEquals(1, SnappiiApplication.getFormManager().getCurrentTabSize());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }

    private static void tap(View view, DrawerLayout drawer) {
        view.performClick();
        frames(drawer);
    }
}
