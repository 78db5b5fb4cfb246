/*
 * Turns a MoreTabControl's child controls into a plain text list and opens the tapped child's
 * form, unless that child needs a subscription. The constructor copies each child's name into the
 * adapter in list order, so a tapped position indexes the same child in controls. The control id
 * and value are kept only for the SView contract: setValue stores the value and changes nothing
 * shown.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.MoreTabControl;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The "More" tab: lists the tabs that did not fit in the bar; a tap opens one.
 */
public class MoreTabView extends ListView implements SView {
    private String controlId;
    private SValue value;

    public MoreTabView(Context context, MoreTabControl control) {
        super(context);
        final List<Control> controls = control.getControls();
        List<String> names = new ArrayList<>();
        for (Control item : controls) {
            names.add(item.getName());
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // The listener indexes the captured controls list by position. When
        // askSubscriptionIfNeeded returns true it has already posted the subscription request, so
        // no form is pushed.
        setOnItemClickListener((parent, view, position, id) -> {
            if (!Utils.askSubscriptionIfNeeded(controls.get(position))) {
                SnappiiApplication.getFormManager().pushForm(new SFormValue(controls.get(position).getControlId()));
            }
        });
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
    public void setValue(SValue value) {
        this.value = value;
    }
}
