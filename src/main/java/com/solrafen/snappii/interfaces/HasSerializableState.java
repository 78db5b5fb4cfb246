/*
 * Lets an object hand out its state as a Serializable and restore it later.
 */
package com.solrafen.snappii.interfaces;

import java.io.Serializable;

public interface HasSerializableState {
    Serializable getState();

    void loadState(Serializable state);
}
