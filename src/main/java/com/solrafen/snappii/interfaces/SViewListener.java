/*
 * Receives value changes from a view. DUMMY is a no-op listener that declines to receive anything.
 */
package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

public interface SViewListener {
    SViewListener DUMMY = new SViewListener() {
        @Override
        public boolean wantReceive() {
            return false;
        }

        @Override
        public void onValueChanged(SValue value) {
        }
    };

    boolean wantReceive();

    void onValueChanged(SValue value);
}
