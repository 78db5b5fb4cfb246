/*
 * The two directions a navigation move can take.
 */
package com.solrafen.snappii.navigation;

public enum Direction {
    FORWARD, BACKWARD
}
