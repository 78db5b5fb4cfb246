/*
 * Creates the bottom-bar navigation from three parts. A decoration provider takes its colours from
 * the config's app theme, a BottomNavigationLayout is built around the root views, and a presenter
 * drives that layout with the app module.
 */
package com.solrafen.snappii.ui.applayouts;

import com.solrafen.snappii.application.SnappiiAppModule;

public class BottomNavigationFactory implements NavigationFactory {
    private final SnappiiAppModule appModule;

    public BottomNavigationFactory(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder) {
        DecorationLayoutProvider provider = new DecorationLayoutProvider(appModule.getConfig().getAppTheme());
        return new BottomNavigationPresenter(new BottomNavigationLayout(rootViewHolder, provider), appModule);
    }
}
