/*
 * Button meant for XML inflation that sets its typeface once, in the constructor, to the font
 * StylingUtils gives as the app's, sans serif.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.solrafen.snappii.utils.StylingUtils;

/**
 * A button in the app's font.
 */
public class SystemButton extends Button {
    public SystemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(StylingUtils.getAppTypeFace());
    }
}
