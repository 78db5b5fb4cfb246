package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.database.DatasourceItem;

/**
 * Makes the value of a control, from a data source item's field or the control's default value.
 */
public class SValueFactory {
    /**
     * With onlyFromItem, null when the item has no field for the control.
     */
    public static SValue createControlValue(Control control, DatasourceItem item, boolean onlyFromItem) {
        String text = item != null ? item.get(control.getControlId()) : null;
        if (text == null && onlyFromItem) {
            return null;
        }
        SValue value;
        if (control instanceof TableInput) {
            return new STableInputValue(control.getControlId());
        } else if ("Image".equals(control.getControlTypeConfig())) {
            value = new SImageValue(control.getControlId());
        } else {
            value = new SValue(control.getControlId());
        }
        if (text == null) {
            text = control.getDefaultValue();
        }
        if (text != null) {
            value.setTextValue(text);
        }
        return value;
    }

    public static SValue createControlValue(Control control, DatasourceItem item) {
        return createControlValue(control, item, false);
    }
}
