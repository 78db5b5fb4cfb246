/*
 * An EditText bound to one SValue. setValue shows the value's text, with " *" when required, and
 * the text watcher writes the user's edits back and tells the listener. The field is editable only
 * when it has a key listener; without one, edits are not written back and touches are ignored.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SValue;

/**
 * Shows a value's text; editable for input controls, read-only otherwise. A required field shows
 * " *" after its text.
 */
public class FieldView extends EditText implements SView {
    private String controlId;
    private SValue value;
    private String leftText = "";
    private boolean required;
    /**
     * Defaults to DUMMY, so the watcher never sees a null listener.
     */
    private SViewListener listener = SViewListener.DUMMY;

    public FieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The equality check means a setText with the value's own text leaves both the
                // value and the listener untouched.
                if (value != null && getKeyListener() != null && !s.toString().equals(value.getTextValue())) {
                    value.setTextValue(s.toString());
                    if (listener.wantReceive()) {
                        listener.onValueChanged(value);
                    }
                }
            }
        });
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
        // Redraws the stored text with or without the marker.
        setLeftText(leftText);
    }

    public void setLeftText(String text) {
        leftText = text == null ? "" : text;
        // For example, "Name" on a required field shows as "Name *".
        setText(required ? leftText + " *" : leftText);
    }

    // A read-only field takes no touches: a tap goes to what holds it (a table row or header).
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When read-only, super is never called and false is returned, so the event goes up to the
        // parent.
        return getKeyListener() != null && super.onTouchEvent(event);
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setSViewListener(SViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setValue(SValue value) {
        // The value is stored before setText runs, so the watcher compares the text against the
        // new value.
        this.value = value;
        setLeftText(value.getTextValue());
    }
}
