package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.rssfeeds.RssItem;

/**
 * The items of a feed with their images.
 */
public class RSSArrayAdapter extends ArrayAdapter<RssItem> {
    public RSSArrayAdapter(Context context, float fontSize, GlideRequests glide) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void clear(View view) {
    }
}
