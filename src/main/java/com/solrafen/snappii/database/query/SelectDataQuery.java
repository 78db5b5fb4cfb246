package com.solrafen.snappii.database.query;

/**
 * Selects the items of one data source, optionally those whose filter field equals a value.
 */
public class SelectDataQuery {
    final String dataSource;
    final String field;
    final String value;

    public SelectDataQuery(String dataSource, ServerFilter filter, String searchFilter) {
        this.dataSource = dataSource;
        this.field = filter.field;
        this.value = searchFilter != null ? searchFilter : filter.value;
    }

    public String getDataSource() {
        return dataSource;
    }

    /**
     * The field to match, or null for every item.
     */
    public String getField() {
        return value == null ? null : field;
    }

    public String getValue() {
        return value;
    }
}
