/*
 * Exercises the search screens against the test server, whose received request lines are checked.
 * A business search typed on the first tab posts a query, toasts the count, lists the result and
 * opens its detail. The web search is reached through More, sends nothing for blank input, and
 * otherwise adds a site restriction to the query and opens results in a web view. A config with a
 * forced match runs the search at start with the search panel hidden.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.view.FieldView;
import com.solrafen.snappii.ui.view.MoreTabView;
import com.solrafen.snappii.ui.view.SWebView;
import com.solrafen_corp.construction_manager.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {
    @Test
    public void businessAndWebSearchListAndOpenResults() {
        TabBottomAppActivity activity = start();
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> find(root, EditText.class) != null));
        find(root, EditText.class).setText("concrete");
        click(root, "Search");
        assertTrue(waitFor(() -> "1 business loaded".equals(ShadowToast.getTextOfLatestToast())));
        // The server records each request as a line of path, search type and query.
        assertTrue(server.getReceived().contains("/search business concrete"));
        assertTrue(waitFor(() -> texts(root).contains("City Concrete Works")));
        shadowOf(find(root, ListView.class)).performItemClick(0);
        assertTrue(waitFor(() -> find(root, FieldView.class) != null));
        // The detail field joins name, address and page address with newlines.
        assertEquals("City Concrete Works\n80 Mill Street\nhttp://127.0.0.1:18080/files/pages/concrete.html",
                find(root, FieldView.class).getText().toString());
        activity.onBackPressed();

        // The web search is reached through the More tab.
        click(root, "More");
        assertTrue(waitFor(() -> find(root, MoreTabView.class) != null
                && shadowOf(find(root, MoreTabView.class)).findIndexOfItemContainingText("Web") >= 0));
        shadowOf(find(root, MoreTabView.class)).clickFirstItemContainingText("Web");
        assertTrue(waitFor(() -> find(root, MoreTabView.class) == null && find(root, EditText.class) != null));
        // Clearing the record here lets the blank search be checked as sending no request at all.
        server.getReceived().clear();
        EditText text = find(root, EditText.class);
        // Two spaces count as blank input.
        text.setText("  ");
        click(root, "Search");
        // The result is ignored; the wait only gives a request time to arrive if one were sent.
        waitFor(() -> false);
        assertTrue(server.getReceived().isEmpty());
        // A null adapter shows the result list was never filled.
        assertNull(find(root, ListView.class).getAdapter());

        text.setText("concrete");
        click(root, "Search");
        assertTrue(waitFor(() -> "1 items loaded".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one request is recorded, and the site restriction from the config is appended to
        // the typed word.
        assertEquals("[/search web concrete site:builders.example.com]", server.getReceived().toString());
        assertTrue(waitFor(() -> texts(root).contains("Concrete curing times")));
        shadowOf(find(root, ListView.class)).performItemClick(0);
        assertTrue(waitFor(() -> find(root, SWebView.class) != null));
        // A web result opens its own address in the app's web view, not an outside browser.
        assertEquals("http://builders.example.com/concrete-curing", shadowOf(find(root, SWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void forcedMatchSearchesAtOnceWithHiddenPanel() throws Exception {
        // Adds three options to the business search: a fixed query, and the online switch and
        // search bar turned off.
        loadConfig("\"searchType\": \"business\"",
                "\"searchType\": \"business\", \"forceResultMatch\": \"timber\", \"showOnlineSwitch\": \"No\", \"showSearchBar\": \"No\"");
        TabBottomAppActivity activity = start();
        View root = activity.getWindow().getDecorView();
        assertTrue(waitFor(() -> "1 business loaded".equals(ShadowToast.getTextOfLatestToast())));
        // The forced query is written into the search field even though the panel is hidden.
        assertEquals("timber", ((EditText) activity.findViewById(R.id.txt_search)).getText().toString());
        assertFalse(activity.findViewById(R.id.search_tab_panel_layout).isShown());
        // The forced query finds exactly one business, listed with its address.
        assertTrue(waitFor(() -> texts(find(root, ListView.class)).toString().equals("[Harbor Timber Yard, 3 Dock Lane]")));
    }
}
