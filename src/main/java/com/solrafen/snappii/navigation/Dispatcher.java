/*
 * Carries out a navigation transition given to it.
 */
package com.solrafen.snappii.navigation;

import com.solrafen.snappii.navigation.transaction.Transition;

public interface Dispatcher {
    void dispatch(Transition transition);
}
