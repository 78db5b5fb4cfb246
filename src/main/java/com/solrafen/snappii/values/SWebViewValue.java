package com.solrafen.snappii.values;

/**
 * A web page; its text is the URL.
 */
public class SWebViewValue extends SValue {
    private static final long serialVersionUID = 1L;

    public void setUrl(String url) {
        setTextValue(url);
    }
}
