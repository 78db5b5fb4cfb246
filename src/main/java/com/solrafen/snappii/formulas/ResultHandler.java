/*
 * Only holds the callback through which recalculated control values are delivered.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SValue;

public class ResultHandler {
    public interface OnValueRecalculatedListener {
        void valueRecalculated(String controlId, SValue value);
    }
}
