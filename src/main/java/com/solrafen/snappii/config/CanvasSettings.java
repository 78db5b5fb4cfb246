package com.solrafen.snappii.config;

/**
 * Design canvas of the config: controls are laid out for this width and scaled to the screen.
 */
public class CanvasSettings {
    public float width = 320;
}
