package com.solrafen.snappii.config.controls;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the tabs that do not fit in the bottom bar.
 */
public class MoreTabControl extends Control {
    private transient List<Control> moreControls = new ArrayList<>();

    public void setControls(List<Control> controls) {
        moreControls = controls;
    }

    @Override
    public List<Control> getControls() {
        return moreControls;
    }
}
