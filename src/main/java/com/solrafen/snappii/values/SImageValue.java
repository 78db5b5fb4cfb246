package com.solrafen.snappii.values;

/**
 * An image; its text is the image path or URL.
 */
public class SImageValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SImageValue(String controlId) {
        super(controlId);
    }

    public String getPath() {
        return getTextValue();
    }

    public void setPath(String path) {
        setTextValue(path);
    }
}
