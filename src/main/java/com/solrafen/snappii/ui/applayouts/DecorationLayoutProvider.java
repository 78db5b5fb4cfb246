/*
 * Maps the app theme's colours and the app font to the values the navigation layouts ask for.
 */
package com.solrafen.snappii.ui.applayouts;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.utils.StylingUtils;

/**
 * Colours and font of the navigation, from the app theme: the selected tab in the background
 * colour, the others dimmed, on the nav bar colour.
 */
public class DecorationLayoutProvider {
    private final AppTheme theme;

    public DecorationLayoutProvider(AppTheme theme) {
        this.theme = theme;
    }

    public int getBackgroundColor() {
        return theme.getBackgroundColor();
    }

    public ColorStateList getItemIconTintList() {
        // Icons share the text colours, so a tab's icon and title change together.
        return getItemTextColor();
    }

    public ColorStateList getItemTextColor() {
        int selected = theme.getBackgroundColor();
        // Keeps the RGB and sets the alpha to 0x99, so 0xFF336699 becomes 0x99336699.
        int unselected = (selected & 0x00ffffff) | 0x99000000;
        // State lists match in order, so the selected entry must come before the empty set, which
        // matches any state.
        return new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selected, unselected});
    }

    public Drawable getItemBackground() {
        return new ColorDrawable(theme.getNavBarColor());
    }

    public int getNavigationBackgroundColor() {
        return theme.getNavBarColor();
    }

    public int getTextColor() {
        return theme.getForegroundColor();
    }

    public Typeface getHeaderFont() {
        return StylingUtils.getAppTypeFace();
    }
}
