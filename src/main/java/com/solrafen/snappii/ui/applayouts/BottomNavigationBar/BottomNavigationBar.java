/*
 * Lays out tabs as equal-width TextViews in a horizontal row and tracks which one is selected.
 * Tabs are made through newTab, which copies the bar's current text colours and background, and
 * are then added in order. A tab's position is its index at the time it is added. A click on a tab
 * runs select, which sets the views' selected state, the state that drives the colour state lists,
 * and then calls the listener.
 */
package com.solrafen.snappii.ui.applayouts.BottomNavigationBar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, each an icon over a title. Selecting a tab tells the listener at once.
 */
public class BottomNavigationBar extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * Set these before newTab: a tab reads the text colours and background when it is made, and
     * the icon tint when setIcon runs.
     */
    private ColorStateList iconTint;
    private ColorStateList textColors;
    private Drawable tabBackground;
    private Tab selected;

    public BottomNavigationBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setTabIconTintColors(ColorStateList iconTint) {
        this.iconTint = iconTint;
    }

    public void setTabTextColors(ColorStateList textColors) {
        this.textColors = textColors;
    }

    public void setTabBackground(Drawable tabBackground) {
        this.tabBackground = tabBackground;
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        // A width of 0 with a weight of 1 gives every tab the same share of the row.
        addView(tab.view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void removeAllTabs() {
        tabs.clear();
        // Without this, the next selection would send onTabUnselected for a tab that is no longer
        // shown.
        selected = null;
        removeAllViews();
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    private void select(Tab tab) {
        // Clicking the selected tab again only reports a reselect.
        if (tab == selected) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        Tab old = selected;
        selected = tab;
        // The old tab is unselected and reported before the new one, so listeners see the unselect
        // first and then the select.
        if (old != null) {
            old.view.setSelected(false);
            if (listener != null) {
                listener.onTabUnselected(old);
            }
        }
        tab.view.setSelected(true);
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    public class Tab {
        private final TextView view;
        private int position;
        private Object tag;

        Tab() {
            view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, 8, 0, 8);
            view.setMaxLines(1);
            if (textColors != null) {
                view.setTextColor(textColors);
            }
            if (tabBackground != null) {
                // Each tab gets its own drawable from the shared constant state, so pressed or
                // selected states do not spill between tabs.
                view.setBackground(tabBackground.getConstantState().newDrawable());
            }
            view.setOnClickListener(v -> select());
        }

        public Tab setIcon(Drawable icon) {
            // If no tint was set, the null tint leaves the icon untinted.
            icon.setTintList(iconTint);
            view.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            return this;
        }

        public Tab setTitle(String title) {
            view.setText(title);
            return this;
        }

        public Tab setTypeface(Typeface typeface) {
            view.setTypeface(typeface);
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        public int getPosition() {
            return position;
        }

        public CharSequence getTitle() {
            return view.getText();
        }

        public void select() {
            BottomNavigationBar.this.select(this);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
