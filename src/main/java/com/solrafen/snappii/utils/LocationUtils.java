package com.solrafen.snappii.utils;

import com.solrafen.snappii.SnappiiApplication;

import java.util.Locale;

/**
 * Map images of locations, from the map image service the config names ("mapImageUrl").
 */
public class LocationUtils {
    public static String getMapImageUrlDefaultSize(double latitude, double longitude) {
        return String.format(Locale.US, "%s?center=%f,%f&size=200x200", SnappiiApplication.getConfig().getMapImageUrl(), latitude, longitude);
    }
}
