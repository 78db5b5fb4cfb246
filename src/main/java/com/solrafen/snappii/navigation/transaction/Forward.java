/*
 * A forward transition; from takes the constructor's backItem and to takes its activeItem.
 */
package com.solrafen.snappii.navigation.transaction;

import com.solrafen.snappii.navigation.NavigationStackItem;

public class Forward implements Transition {
    public NavigationStackItem from;
    public NavigationStackItem to;

    public Forward(NavigationStackItem backItem, NavigationStackItem activeItem) {
        this.from = backItem;
        this.to = activeItem;
    }
}
