/*
 * Shows one image chosen by the text of the assigned value. setValue both stores the value and
 * starts the load, so each call replaces the shown image. The view's bounds follow the image's
 * aspect ratio, and the image is scaled to fit inside the view.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the image whose path or URL is the value's text.
 */
public class SImageView extends ImageView implements SView {
    private String controlId;
    private SValue value;

    public SImageView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.FIT_CENTER);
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
        // A null, empty or whitespace-only text clears the image. The value itself must not be
        // null. Loaded images are not cached on disk.
        if (StringUtils.isBlank(value.getTextValue())) {
            setImageDrawable(null);
        } else {
            GlideApp.with(this).load(value.getTextValue()).diskCacheStrategy(DiskCacheStrategy.NONE).into(this);
        }
    }
}
