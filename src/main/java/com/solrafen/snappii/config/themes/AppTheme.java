/*
 * Keeps the theme colours as the strings from the config and parses one with Color.parseColor on
 * each getter call, so a malformed colour throws IllegalArgumentException at the caller rather
 * than when the config loads.
 */
package com.solrafen.snappii.config.themes;

import android.graphics.Color;

/**
 * Colours of the app, as "#rrggbb" strings in the config.
 */
public class AppTheme {
    /**
     * These defaults apply only when the JSON omits the key.
     */
    private String listBackgroundColor = "#ffffff";
    private String listAltBackgroundColor = "#f0f0f0";
    private String navBarColor = "#3f51b5";
    private String backgroundColor = "#ffffff";
    private String foregroundColor = "#212121";
    private ButtonTheme buttonTheme = new ButtonTheme();

    public int getListBackgroundColor() {
        return Color.parseColor(listBackgroundColor);
    }

    public int getListAltBackgroundColor() {
        return Color.parseColor(listAltBackgroundColor);
    }

    public int getNavBarColor() {
        return Color.parseColor(navBarColor);
    }

    public int getBackgroundColor() {
        return Color.parseColor(backgroundColor);
    }

    public int getForegroundColor() {
        return Color.parseColor(foregroundColor);
    }

    public ButtonTheme getButtonTheme() {
        return buttonTheme;
    }

    public static class ButtonTheme {
        private String backgroundColor = "#3f51b5";

        public int getBackgroundColor() {
            return Color.parseColor(backgroundColor);
        }
    }
}
