package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SValue;

/**
 * A view that shows and edits the value of one control.
 */
public interface SView {
    String getControlId();

    SValue getValue();

    boolean isViewEnabled();

    boolean isVisible();

    void setControlId(String controlId);

    void setSViewListener(SViewListener listener);

    void setValue(SValue value);

    void setViewEnabled(boolean enabled);

    void setVisible(boolean visible);
}
