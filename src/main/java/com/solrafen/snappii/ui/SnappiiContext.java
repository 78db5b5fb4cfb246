package com.solrafen.snappii.ui;

import com.solrafen.snappii.config.controls.SnappiiFrame;

/**
 * A context that scales the config's design sizes to the screen.
 */
public interface SnappiiContext {
    SnappiiResources getSnappiiResources();

    float getFontSize(float defaultFontSize);

    SnappiiFrame getSnappiiFrame(SnappiiFrame snappiiFrame);

    boolean isOrientationChanged();
}
