package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solrafen.snappii.config.controls.Business;

import java.util.List;

/**
 * Search results: name and address of a business, or the title of a page.
 */
public class NearbyListArrayAdapter extends ArrayAdapter<Business> {
    public NearbyListArrayAdapter(Context context, List businesses) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, businesses);
    }
}
