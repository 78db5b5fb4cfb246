/*
 * Contract shared by the control views: each holds a control id and a value, and setValue shows
 * that value. The default methods cast this to View, so an implementer that is not a View subclass
 * fails there with a ClassCastException. setVisible(false) maps to GONE, so a hidden view takes no
 * layout space.
 */
package com.solrafen.snappii.ui.view;

import android.view.View;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

/**
 * A view that shows and edits the value of one control. The defaults serve any View.
 */
public interface SView {
    String getControlId();

    SValue getValue();

    default boolean isViewEnabled() {
        return ((View) this).isEnabled();
    }

    default boolean isVisible() {
        return ViewUtils.isVisible((View) this);
    }

    void setControlId(String controlId);

    default void setSViewListener(SViewListener listener) {
    }

    void setValue(SValue value);

    default void setViewEnabled(boolean enabled) {
        ((View) this).setEnabled(enabled);
    }

    default void setVisible(boolean visible) {
        ViewUtils.setVisible((View) this, visible);
    }
}
