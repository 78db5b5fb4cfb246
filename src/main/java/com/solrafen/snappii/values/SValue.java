package com.solrafen.snappii.values;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * The value of one control. Values travel in Bundles, so everything they hold is Serializable.
 */
public class SValue implements Serializable {
    private static final long serialVersionUID = 1L;

    private String controlId;
    private String textValue = "";
    private boolean empty = true;
    private boolean enabled = true;
    private transient SFormValue parentValue;

    public SValue() {
    }

    public SValue(String controlId) {
        this.controlId = controlId;
    }

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getTextValue() {
        return textValue;
    }

    /**
     * Also marks the value empty when the text is empty.
     */
    public void setTextValue(String textValue) {
        this.textValue = textValue;
        this.empty = StringUtils.isEmpty(textValue);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public SFormValue getParentValue() {
        return parentValue;
    }

    public void setParentValue(SFormValue parentValue) {
        this.parentValue = parentValue;
    }

    /**
     * A deep copy under the given id; the parent value is shared, not copied.
     */
    public SValue clone(String controlId) {
        SValue copy = SerializationUtils.clone(this);
        copy.controlId = controlId;
        copy.parentValue = parentValue;
        return copy;
    }
}
