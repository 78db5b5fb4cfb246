package com.solrafen.snappii.config.controls;

/**
 * Position and size of a control on the canvas, in design units.
 */
public class SnappiiFrame {
    public float x;
    public float y;
    public float width;
    public float height;
}
