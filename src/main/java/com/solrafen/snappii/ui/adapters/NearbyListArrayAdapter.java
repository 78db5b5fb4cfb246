/*
 * Shows search results in the platform's two-line list row, with the name above the address.
 */
package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solrafen.snappii.config.controls.Business;

import java.util.List;

/**
 * Search results: name and address of a business, or the title of a page.
 */
public class NearbyListArrayAdapter extends ArrayAdapter<Business> {
    /**
     * The raw list must hold Business objects, or getView fails with a class cast.
     */
    public NearbyListArrayAdapter(Context context, List businesses) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, businesses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super.getView inflates or reuses the row and fills text1 from toString, which the name
        // then replaces.
        View row = super.getView(position, convertView, parent);
        Business business = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(business.getName());
        ((TextView) row.findViewById(android.R.id.text2)).setText(business.getAddress());
        return row;
    }
}
