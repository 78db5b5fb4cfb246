package com.solrafen.snappii.ui.applayouts;

import com.solrafen.snappii.application.SnappiiAppModule;

public class SideNavigationFactory implements NavigationFactory {
    private final SnappiiAppModule appModule;

    public SideNavigationFactory(SnappiiAppModule appModule) {
        this.appModule = appModule;
    }

    @Override
    public NavigationPresenter createPresenter(RootViewHolderImpl rootViewHolder) {
        throw new UnsupportedOperationException("side navigation");
    }
}
