package com.solrafen.snappii.config.controls;

/**
 * A button or tab; control is the one its form opens last.
 */
public class SnappiiButton extends Control {
    private transient Control control;

    public void setControl(Control control) {
        this.control = control;
    }
}
