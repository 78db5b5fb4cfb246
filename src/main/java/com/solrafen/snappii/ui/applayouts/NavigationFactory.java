/*
 * Builds the navigation presenter for the app's root view holder.
 */
package com.solrafen.snappii.ui.applayouts;

public interface NavigationFactory {
    NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder);
}
