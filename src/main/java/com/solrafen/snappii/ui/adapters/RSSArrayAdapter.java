/*
 * Renders feed items into rss_item_layout rows with the title, the date and an image loaded
 * through the given Glide requests. The adapter starts empty and gets its items through
 * ArrayAdapter's add methods.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrafen.snappii.imageloader.GlideRequests;
import com.solrafen.snappii.rssfeeds.RssItem;
import com.solrafen_corp.construction_manager.R;

/**
 * The items of a feed with their images.
 */
public class RSSArrayAdapter extends ArrayAdapter<RssItem> {
    private final float fontSize;
    private final GlideRequests glide;

    public RSSArrayAdapter(Context context, float fontSize, GlideRequests glide) {
        super(context, R.layout.rss_item_layout);
        this.fontSize = fontSize;
        this.glide = glide;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.rss_item_layout, parent, false);
        RssItem item = getItem(position);
        TextView title = row.findViewById(R.id.rss_title);
        // The font size is taken in pixels and is not scaled further.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        title.setText(item.getTitle());
        ((TextView) row.findViewById(R.id.rss_date)).setText(item.getPubDate());
        ImageView image = row.findViewById(R.id.rss_image);
        if (item.getImageUrl().isEmpty()) {
            // A reused row may still show or be loading the previous item's image, so an item
            // without a URL must clear it.
            clear(row);
        } else {
            // Glide cancels any earlier request on the same view before starting this one.
            glide.load(item.getImageUrl()).into(image);
        }
        return row;
    }

    /**
     * Stops the image load of a row and empties its image.
     */
    public void clear(View row) {
        ImageView image = row.findViewById(R.id.rss_image);
        glide.clear(image);
        image.setImageDrawable(null);
    }
}
