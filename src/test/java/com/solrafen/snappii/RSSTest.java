/*
 * Checks the News tab's feed and its failure path. The feed lists three items, each with a title,
 * a date and an image. Tapping an item opens a detail field, and the last item opens its page in a
 * web view. A form refresh reloads the feed without adding rows. A feed that cannot be read shows
 * an error text, and the test then waits for every pooled HTTP connection to be idle.
 */
package com.solrafen.snappii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.network.HttpClientFactory;
import com.solrafen.snappii.rssfeeds.RSS;
import com.solrafen.snappii.ui.activities.TabBottomAppActivity;
import com.solrafen.snappii.ui.view.FieldView;
import com.solrafen.snappii.ui.view.SWebView;
import com.solrafen_corp.construction_manager.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import okhttp3.ConnectionPool;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

public class RSSTest extends AppTest {
    @Test
    public void feedListsItemsWithImagesAndOpensThem() {
        TabBottomAppActivity activity = start();
        View root = activity.getWindow().getDecorView();
        click(root, "News");
        // Waits until a list exists and has exactly three rows; both lookups repeat on each poll
        // because the list is created during loading.
        assertTrue(waitFor(() -> find(root, ListView.class) != null && find(root, ListView.class).getChildCount() == 3));
        ListView list = find(root, ListView.class);
        assertEquals("[Site safety week starts Monday, Mon, 03 Mar 2025 08:00:00 GMT, New concrete mixer on site, "
                + "Tue, 04 Mar 2025 09:30:00 GMT, Tower crane inspection passed, Wed, 05 Mar 2025 14:15:00 GMT]", texts(list).toString());
        // The images from enclosure, media:content and image load into the rows.
        assertTrue(waitFor(() -> find(list.getChildAt(0), ImageView.class).getDrawable() != null
                && find(list.getChildAt(1), ImageView.class).getDrawable() != null
                && find(list.getChildAt(2), ImageView.class).getDrawable() != null));

        // Item 1 opens a FieldView that joins title, date and description with newlines.
        shadowOf(list).performItemClick(1);
        assertTrue(waitFor(() -> find(root, FieldView.class) != null));
        assertEquals("New concrete mixer on site\nTue, 04 Mar 2025 09:30:00 GMT\nThe mixer arrives on Thursday.",
                find(root, FieldView.class).getText().toString());
        activity.onBackPressed();
        // After going back, the list is looked up again because the shown view may be a new one.
        assertTrue(waitFor(() -> find(root, ListView.class) != null && find(root, ListView.class).getChildCount() == 3));
        // A refresh of the form loads the feed again without repeating its items.
        EventBus.getDefault().post(new BusMessages.ChangeUnfinishedSubmissions());
        // Asserting false on the negated condition means the count must stay 3 for the whole wait;
        // a refresh that appended items would make it 6 and fail.
        assertFalse(waitFor(() -> find(root, ListView.class).getAdapter().getCount() != 3));
        // Item 2 links to a page with an anchor, and the web view must load it with the anchor
        // kept.
        shadowOf(find(root, ListView.class)).performItemClick(2);
        assertTrue(waitFor(() -> find(root, SWebView.class) != null));
        assertEquals("http://127.0.0.1:18080/files/pages/safety.html#crane", shadowOf(find(root, SWebView.class)).getLastLoadedUrl());
    }

    @Test
    public void failingOrEmptyFeedShowsError() throws Exception {
        // Parsing a channel with no items must give an empty array, not null, since length is read
        // directly.
        RSS empty = new RSS();
        empty.parse(new ByteArrayInputStream("<rss version=\"2.0\"><channel><title>t</title></channel></rss>".getBytes(StandardCharsets.UTF_8)));
        assertEquals(0, empty.getChannel().getItems().length);

        // Points the feed at a file the test server does not have, so the fetch fails.
        loadConfig("files/feed.xml", "files/missing.xml");
        TabBottomAppActivity activity = start();
        View root = activity.getWindow().getDecorView();
        click(root, "News");
        assertTrue(waitFor(() -> activity.findViewById(R.id.empty_text) != null && activity.findViewById(R.id.empty_text).isShown()));
        assertEquals("[The news could not be loaded]", texts(activity.findViewById(R.id.app_content)).toString());
        // the refused feed's connection is given back
        ConnectionPool pool = HttpClientFactory.createHttpClient().connectionPool();
        // The wait passes once no pooled connection is still in use.
        assertTrue(waitFor(() -> pool.idleConnectionCount() == pool.connectionCount()));
    }
}
