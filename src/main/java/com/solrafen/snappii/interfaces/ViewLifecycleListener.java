/*
 * Called back when a view is destroyed.
 */
package com.solrafen.snappii.interfaces;

public interface ViewLifecycleListener {
    void onDestroyView();
}
