package com.solrafen.snappii.database.query;

/**
 * A table's filter: items whose field equals the value. Without a field it is always ready.
 */
public class ServerFilter {
    String field;
    String value;
    private boolean needsSearchText;

    public boolean isFilterReady(String searchFilter) {
        return !needsSearchText || searchFilter != null;
    }
}
