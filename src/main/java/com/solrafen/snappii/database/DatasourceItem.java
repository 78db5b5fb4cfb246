/*
 * Holds one data source record as field values by name, plus a flag saying whether the record is
 * marked deleted. The constructor copies the given map, so later changes to that map don't reach
 * the item.
 */
package com.solrafen.snappii.database;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One record of a data source: its fields by name.
 */
public class DatasourceItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> fields;
    private final boolean deleted;

    public DatasourceItem(Map<String, String> fields, boolean deleted) {
        this.fields = new HashMap<>(fields);
        this.deleted = deleted;
    }

    public String get(String field) {
        return fields.get(field);
    }

    public boolean isSnappiiIsDeleted() {
        return deleted;
    }
}
