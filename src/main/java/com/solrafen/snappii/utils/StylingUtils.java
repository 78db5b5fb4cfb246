package com.solrafen.snappii.utils;

import android.graphics.Typeface;

import org.apache.commons.lang3.StringUtils;

public class StylingUtils {
    /**
     * The named font, or the app's font when there is no name.
     */
    public static Typeface getTypeFaceOneOf(String fontName) {
        return StringUtils.isBlank(fontName) ? getAppTypeFace() : Typeface.create(fontName, Typeface.NORMAL);
    }

    public static Typeface getAppTypeFace() {
        return Typeface.SANS_SERIF;
    }
}
