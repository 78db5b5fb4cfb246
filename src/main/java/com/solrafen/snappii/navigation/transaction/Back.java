/*
 * A backward transition. from takes the constructor's backItem and to takes its activeItem. The
 * flag asks for the form's result to be saved to a bundle.
 */
package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.navigation.NavigationStackItem;

public class Back implements Transition {
    public NavigationStackItem from;
    public NavigationStackItem to;
    public boolean saveFormResultToBundle;

    public Back(NavigationStackItem backItem, NavigationStackItem activeItem, boolean saveToBundle) {
        this.from = backItem;
        this.to = activeItem;
        this.saveFormResultToBundle = saveToBundle;
    }
}
