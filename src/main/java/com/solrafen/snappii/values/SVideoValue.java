package com.solrafen.snappii.values;

/**
 * A video; its text is the video path, shown in image cells as its thumbnail.
 */
public class SVideoValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
