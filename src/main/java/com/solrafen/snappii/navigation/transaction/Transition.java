package com.solrafen.snappii.navigation.transaction;

/**
 * A change of the form stack that a Dispatcher shows.
 */
public interface Transition {
}
