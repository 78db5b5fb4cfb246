/*
 * Table control whose rows come from a named data source; getSelectQuery builds a SelectDataQuery
 * from that source, the server filter and the search text.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.ServerFilter;

import java.util.List;

public class TableInput extends Control {
    private String newLineText = "New line";
    private boolean reordering;
    private boolean required;
    /**
     * Stays -1 when the JSON gives no cell height.
     */
    private int cellHeight = -1;
    /**
     * Null when the JSON omits it, unlike serverFilter, which has a default.
     */
    private List<Control> cellControls;
    private String dataSource;
    private ServerFilter serverFilter = new ServerFilter();

    public String getNewLineText() {
        return newLineText;
    }

    public boolean hasReordering() {
        return reordering;
    }

    public boolean isRequired() {
        return required;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    public List<Control> getCellControls() {
        return cellControls;
    }

    public String getDataSource() {
        return dataSource;
    }

    public ServerFilter getServerFilter() {
        return serverFilter;
    }

    public SelectDataQuery getSelectQuery(String searchFilter, DatasourceItem sourceItem) {
        return new SelectDataQuery(dataSource, serverFilter, searchFilter);
    }
}
