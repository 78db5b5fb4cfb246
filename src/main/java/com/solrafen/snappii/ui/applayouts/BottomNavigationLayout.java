/*
 * Builds a bottom tab bar inside the root view and turns the bar's tab events into tab-change
 * calls. The constructor adds the bar along the bottom of the root view, registers this object as
 * the bar's listener, and styles the bar and the content view from the layout provider. addTabs
 * makes one tab per menu item and tags it with the control id. onTabSelected and onTabReselected
 * pass the tab's position and that tag to whatever listener setTabListener last stored.
 * showEmptyMessage covers the content view with a centred text when there are no tabs to show.
 */
package com.solrafen.snappii.ui.applayouts;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.ui.applayouts.BottomNavigationBar.BottomNavigationBar;
import com.solrafen.snappii.ui.drawable.AsyncDrawable;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen_corp.construction_manager.R;

import java.util.List;

public class BottomNavigationLayout implements NavigationLayout, BottomNavigationBar.OnTabSelectedListener {
    private final RootViewHolder rootViewHolder;
    private BottomNavigationBar navigationBar;
    private DecorationLayoutProvider layoutProvider;
    private OnTabChangeListener listener;

    public BottomNavigationLayout(RootViewHolder rootViewHolder, DecorationLayoutProvider layoutProvider) {
        this.rootViewHolder = rootViewHolder;
        this.layoutProvider = layoutProvider;

        // The bar takes the root view's context, so the holder's root view must already exist when
        // this constructor runs.
        navigationBar = new BottomNavigationBar(rootViewHolder.getRootView().getContext());
        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.WRAP_CONTENT);
        // The width matches the parent and the height wraps its content, so the bar spans the
        // bottom edge at its own height.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        rootViewHolder.getRootView().addView(navigationBar, layoutParams);

        // Bar events arrive here from now on, but they reach the presenter only after
        // setTabListener has stored a non-null listener.
        navigationBar.setOnTabSelectedListener(this);

        rootViewHolder.getContentView().setBackgroundColor(layoutProvider.getBackgroundColor());

        navigationBar.setTabIconTintColors(layoutProvider.getItemIconTintList());
        navigationBar.setTabTextColors(layoutProvider.getItemTextColor());
        navigationBar.setTabBackground(layoutProvider.getItemBackground());
        navigationBar.setBackgroundColor(layoutProvider.getNavigationBackgroundColor());
    }

    /**
     * The control with id "more-tab-button" gets the bundled icon, and any other control gets an
     * AsyncDrawable built from its image URL. The tag is the control id, which the tab callbacks
     * read back as a String.
     */
    private BottomNavigationBar.Tab makeNewTabSpec(Control control) {

        Drawable icon;
        if ("more-tab-button".equals(control.getControlId())) {
            icon = ContextCompat.getDrawable(navigationBar.getContext(), R.drawable.more_tab_icon);
        } else {
            icon = new AsyncDrawable(control.getImageUrl(), navigationBar.getResources());
        }
        Typeface typeFace = StylingUtils.getTypeFaceOneOf(control.getCustomFontName());
        return navigationBar.newTab()
                .setIcon(icon)
                .setTitle(control.getName())
                .setTypeface(typeFace)
                .setTag(control.getControlId());
    }

    @Override
    public void addTabs(List menuItems) {
        // The cast is unchecked, so every element must be an SMenuItem or iteration throws
        // ClassCastException. Tabs are appended in list order, so a tab's position equals its
        // index in the list.
        for (NavigationPresenterImpl.SMenuItem item : (List<NavigationPresenterImpl.SMenuItem>) menuItems) {
            BottomNavigationBar.Tab tabSpec = makeNewTabSpec(item.control);
            navigationBar.addTab(tabSpec);
        }
    }

    @Override
    public boolean backButtonPressed() {
        return false;
    }

    @Override
    public void clear() {
        navigationBar.removeAllTabs();
    }

    @Override
    public View getView() {
        return rootViewHolder.getRootView();
    }

    /**
     * Reselection reports the same change as selection, so tapping the tab already shown calls
     * changeTab again.
     */
    @Override
    public void onTabReselected(BottomNavigationBar.Tab tab) {
        if (listener != null) {
            listener.changeTab(tab.getPosition(), (String) tab.getTag());
        }
    }

    @Override
    public void onTabSelected(BottomNavigationBar.Tab tab) {
        if (listener != null) {
            listener.changeTab(tab.getPosition(), (String) tab.getTag());
        }
    }

    @Override
    public void onTabUnselected(BottomNavigationBar.Tab tab) {

    }

    @Override
    public boolean optionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The index is used as given, so it must name a tab already added through addTabs.
     */
    @Override
    public void setCurrentTab(int tabIndex) {
        navigationBar.getTabAt(tabIndex).select();
    }

    /**
     * Passing null detaches the listener; the presenter does this around a programmatic selection
     * so that the selection posts no change.
     */
    @Override
    public void setTabListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void showEmptyMessage(String message, float fontSize) {
        Context context = rootViewHolder.getContentView().getContext();
        TextView empty = new TextView(context);
        // fontSize is applied in raw pixels, not scaled units.
        empty.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        empty.setText(message);
        empty.setGravity(Gravity.CENTER);
        empty.setTextColor(layoutProvider.getTextColor());
        empty.setTypeface(layoutProvider.getHeaderFont());

        // The text view fills the whole content view, so Gravity.CENTER places the message in the
        // middle of it.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootViewHolder.getContentView().addView(empty, params);
    }
}
