/*
 * Creates the drawer navigation from three parts. A theme-based decoration provider feeds a
 * SideNavigationLayout that wraps the root views, and a SideNavigationPresenter drives it with the
 * app module.
 */
package com.solrafen.snappii.ui.applayouts;

import com.solrafen.snappii.application.SnappiiAppModule;

/**
 * Makes the side menu navigation, chosen when the config's navigation type is not 0.
 */
public class SideNavigationFactory implements NavigationFactory {
    private final SnappiiAppModule appModule;

    public SideNavigationFactory(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder) {
        DecorationLayoutProvider provider = new DecorationLayoutProvider(appModule.getConfig().getAppTheme());
        return new SideNavigationPresenter(new SideNavigationLayout(rootViewHolder, provider), appModule);
    }
}
