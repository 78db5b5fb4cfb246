/*
 * Wraps the records a select returned. The list is kept as given, not copied.
 */
package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.List;

public class DataSourceSelectResult {
    private final List<DatasourceItem> items;

    public DataSourceSelectResult(List<DatasourceItem> items) {
        this.items = items;
    }

    public List<DatasourceItem> getItems() {
        return items;
    }
}
