/*
 * Loads the value's text as a URL each time a value is set, and keeps the control id and value for
 * the SView contract.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solrafen.snappii.values.SValue;

/**
 * Shows the web page whose URL is the value's text.
 */
public class SWebView extends WebView implements SView {
    private String controlId;
    private SValue value;

    public SWebView(Context context) {
        super(context);
        // A plain WebViewClient keeps link navigation inside this view instead of handing it to
        // another app.
        setWebViewClient(new WebViewClient());
        // WebView's own layout params take x and y as well; the view fills its parent at offset 0,
        // 0.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0));
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
        // The value must not be null.
        loadUrl(value.getTextValue());
    }
}
