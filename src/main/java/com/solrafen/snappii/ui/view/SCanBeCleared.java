/*
 * Marks a view whose shown input can be reset through clear().
 */
package com.solrafen.snappii.ui.view;

public interface SCanBeCleared {
    void clear();
}
