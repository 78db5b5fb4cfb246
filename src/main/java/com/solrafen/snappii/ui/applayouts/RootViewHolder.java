/*
 * Provides the content container and the root view that navigation layouts wrap.
 */
package com.solrafen.snappii.ui.applayouts;

import android.view.ViewGroup;

public interface RootViewHolder {
    ViewGroup getContentView();

    ViewGroup getRootView();
}
