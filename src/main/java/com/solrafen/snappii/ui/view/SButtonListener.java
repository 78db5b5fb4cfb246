/*
 * Callback that receives the SView whose button was tapped.
 */
package com.solrafen.snappii.ui.view;

public interface SButtonListener {
    void onSButtonClick(SView view);
}
