/*
 * Receives the chosen tab's index together with the control id behind it.
 */
package com.solrafen.snappii.ui.applayouts;

public interface OnTabChangeListener {
    void changeTab(int tab, String controlId);
}
