/*
 * Keeps the control values of one form or table row in insertion order, with at most one value per
 * control id as long as values go through addControlValue. Lookup and replacement are linear scans
 * that compare ids with null-safe equality, so a null id matches another null id. The form counts
 * as empty only when every stored value is empty. tableIndex and needRecalculate are public fields
 * set directly by other code; TableUtils numbers rows from 1 through tableIndex.
 */
package com.solrafen.snappii.values;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of one form (or one table row), one per control id.
 */
public class SFormValue extends SValue {
    private static final long serialVersionUID = 1L;

    /**
     * getValues returns this list itself, so adding to it directly bypasses the one-value-per-id
     * rule.
     */
    private final List<SValue> values = new ArrayList<>();
    private int mode;
    private DatasourceItem datasourceItem;
    public int tableIndex;
    public boolean needRecalculate;

    public SFormValue(String controlId) {
        super(controlId);
    }

    @Override
    public SFormValue clone(String controlId) {
        return (SFormValue) super.clone(controlId);
    }

    /**
     * Replaces the value with the same control id, or adds it.
     */
    public void addControlValue(SValue value) {
        for (int i = 0; i < values.size(); i++) {
            // Example: with values [a, b], a new value with id b gives [a, new b], and one with id
            // c gives [a, b, c].
            if (StringUtils.equals(values.get(i).getControlId(), value.getControlId())) {
                values.set(i, value);
                return;
            }
        }
        values.add(value);
    }

    public List<SValue> getValues() {
        return values;
    }

    public SValue getValueByControlId(String controlId) {
        for (SValue value : values) {
            if (StringUtils.equals(value.getControlId(), controlId)) {
                return value;
            }
        }
        return null;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    /**
     * True when a control of this form has a formula over the row index ("tableIndex").
     */
    public boolean hasRowItemFormulaControl() {
        Config config = SnappiiApplication.getConfig();
        // Without a config, or without a control for this form's id, the result is false.
        Control control = config == null ? null : config.getControlById(getControlId());
        if (control != null) {
            for (Control child : control.getControls()) {
                // The match is a null-safe substring test: a child with no formula doesn't match,
                // and any formula text containing tableIndex does.
                if (StringUtils.contains(child.getFormula(), "tableIndex")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isEmpty() {
        // A form with no values counts as empty.
        for (SValue value : values) {
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The row text of a table: the non-empty texts, comma separated.
     */
    @Override
    public String toString() {
        List<String> texts = new ArrayList<>();
        for (SValue value : values) {
            // Whitespace-only texts are left out as well. Example: texts "Ann", " " and "5" give
            // "Ann, 5".
            if (!value.isEmpty() && StringUtils.isNotBlank(value.getTextValue())) {
                texts.add(value.getTextValue());
            }
        }
        return StringUtils.join(texts, ", ");
    }
}
