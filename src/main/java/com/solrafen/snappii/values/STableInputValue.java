/*
 * Holds a table input's rows as form values in one list, which the emptiness check, the text and
 * every row operation read and change directly; the text is the row count, so two rows give "2".
 */
package com.solrafen.snappii.values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The rows of a table input; empty means no rows.
 */
public class STableInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    private final List<SFormValue> rows = new ArrayList<>();

    public STableInputValue(String controlId) {
        super(controlId);
    }

    @Override
    public boolean isEmpty() {
        return rows.isEmpty();
    }

    /**
     * Marking the table empty drops its rows.
     */
    @Override
    public void setEmpty(boolean empty) {
        // Passing false leaves the rows as they are, so the value stays empty until a row is
        // added.
        if (empty) {
            rows.clear();
        }
    }

    @Override
    public String getTextValue() {
        return String.valueOf(rows.size());
    }

    public void clear() {
        rows.clear();
    }

    public List<SFormValue> getRows() {
        return rows;
    }

    public void add(SFormValue row) {
        rows.add(row);
    }

    public void remove(int index) {
        rows.remove(index);
    }

    public void swap(int from, int to) {
        Collections.swap(rows, from, to);
    }

    public int size() {
        return rows.size();
    }
}
