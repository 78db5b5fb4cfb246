package com.solrafen.snappii.config.controls;

import java.io.Serializable;

/**
 * One search result: a place, or a web page (title and url only).
 */
public class Business implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private String url;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getUrl() {
        return url;
    }
}
