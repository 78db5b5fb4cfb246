package com.solrafen.snappii.ui.applayouts;

import android.view.MenuItem;
import android.view.View;

import java.util.List;

/**
 * The view that shows the tabs (NavigationPresenterImpl.SMenuItem) and reports tab changes.
 */
public interface NavigationLayout {
    void addTabs(List menuItems);

    boolean backButtonPressed();

    void clear();

    View getView();

    boolean optionsItemSelected(MenuItem item);

    void setCurrentTab(int tabIndex);

    void setTabListener(OnTabChangeListener listener);

    void showEmptyMessage(String message, float fontSize);
}
