/*
 * Marks a view that reports user edits to a UserInputListener.
 */
package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.ui.listeners.UserInputListener;

public interface SCanBeChanged {
    void setUserInputListener(UserInputListener listener);
}
