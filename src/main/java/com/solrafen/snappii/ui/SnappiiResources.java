/*
 * Converts design sizes to pixels with one scale factor, which is recomputed on every
 * configuration update. Fonts and frames are multiplied by it. The last update also records
 * whether the orientation changed.
 */
package com.solrafen.snappii.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.solrafen.snappii.config.CanvasSettings;
import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * Scales design units to pixels: density, times screen width over canvas width when the config
 * has a canvas.
 */
public class SnappiiResources {
    private final CanvasSettings canvasSettings;
    private float scale;
    private int orientation;
    private boolean orientationChanged;

    public SnappiiResources(CanvasSettings canvasSettings, Resources resources) {
        this.canvasSettings = canvasSettings;
        this.orientation = resources.getConfiguration().orientation;
        this.scale = computeScale(resources.getDisplayMetrics());
    }

    private float computeScale(DisplayMetrics metrics) {
        if (canvasSettings == null) {
            return metrics.density;
        }
        // For a screen 1080 pixels wide and a canvas width of 360, the scale is 3.
        return metrics.widthPixels / canvasSettings.width;
    }

    public float getScale() {
        return scale;
    }

    public float getFontSize(float fontSize) {
        return fontSize * scale;
    }

    public SnappiiFrame getSnappiiFrame(SnappiiFrame frame) {
        // A new frame is returned, and the config's frame stays as it was.
        SnappiiFrame result = new SnappiiFrame();
        result.x = frame.x * scale;
        result.y = frame.y * scale;
        result.width = frame.width * scale;
        result.height = frame.height * scale;
        return result;
    }

    public boolean isOrientationChanged() {
        return orientationChanged;
    }

    public void updateConfiguration(Configuration configuration, DisplayMetrics metrics) {
        // Compares only with the previous call: portrait then landscape gives true, and a second
        // landscape update gives false.
        orientationChanged = configuration.orientation != orientation;
        orientation = configuration.orientation;
        scale = computeScale(metrics);
    }
}
