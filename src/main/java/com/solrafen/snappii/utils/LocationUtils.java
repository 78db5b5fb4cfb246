package com.solrafen.snappii.utils;

/**
 * Map images of locations.
 */
public class LocationUtils {
    public static String getMapImageUrlDefaultSize(double latitude, double longitude) {
        return "";
    }
}
