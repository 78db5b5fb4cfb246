package com.solrafen.snappii.values;

/**
 * A location; its path is the map image shown for it.
 */
public class SLocationValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String path;
    private double latitude;
    private double longitude;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
