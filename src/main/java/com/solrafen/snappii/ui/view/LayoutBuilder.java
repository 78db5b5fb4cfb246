package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.List;

/**
 * Lays out the views of controls: a column for a form, a row of equal cells for a table row.
 * With a form value, each view shows its control's value, made and added when missing.
 */
public class LayoutBuilder {
    public ViewGroup buildLayout(List controls, Context context, SFormValue formValue, boolean isCell, SViewFactory viewFactory, ViewCreatedListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(isCell ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (Object item : controls) {
            Control control = (Control) item;
            SView view = viewFactory.createView(control);
            if (listener != null) {
                listener.onViewCreated(view);
            }
            if (formValue != null) {
                SValue value = formValue.getValueByControlId(control.getControlId());
                if (value == null) {
                    value = SValueFactory.createControlValue(control, formValue.getDatasourceItem());
                    formValue.addControlValue(value);
                }
                view.setValue(value);
            }
            layout.addView((View) view, isCell
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return layout;
    }

    public interface ViewCreatedListener {
        void onViewCreated(SView sView);
    }
}
