/*
 * Shows the current deal as a column of text, image and link. setValue reads the deal from the
 * application's data, not from the value passed in, which is only stored for getValue. When the
 * application's data is not an SDealValue, the three child views keep whatever they showed before.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.values.SDealValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

/**
 * The Deals tab: text, image and link of the last deal received (SnappiiApplication.getData()).
 */
public class SDealView extends LinearLayout implements SView {
    private final TextView text;
    private final SImageView image;
    private final TextView link;
    private String controlId;
    private SValue value;

    public SDealView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        text = new TextView(context);
        image = new SImageView(context);
        link = new TextView(context);
        // Web URLs inside the link text become tappable links.
        link.setAutoLinkMask(Linkify.WEB_URLS);
        addView(text);
        addView(image);
        addView(link);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        if (SnappiiApplication.getInstance().getData() instanceof SDealValue) {
            SDealValue deal = (SDealValue) SnappiiApplication.getInstance().getData();
            text.setText(deal.getTextValue());
            // The deal's image path reaches the SImageView through a new SImageValue that carries
            // this view's control id, so the control id should be set before setValue.
            SImageValue imageValue = new SImageValue(controlId);
            imageValue.setPath(deal.getNotificationImage());
            image.setValue(imageValue);
            link.setText(deal.getNotificationURL());
        }
    }
}
