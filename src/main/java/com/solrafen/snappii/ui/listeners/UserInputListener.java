/*
 * Callback for one user input event, which carries no details.
 */
package com.solrafen.snappii.ui.listeners;

public interface UserInputListener {
    void onUserInput();
}
