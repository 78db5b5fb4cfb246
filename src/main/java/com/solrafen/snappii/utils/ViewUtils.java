package com.solrafen.snappii.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the localized text of the key on the text view with the id, when there is one.
     */
    public static void localizeView(View root, int viewId, String key) {
        View view = root.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(Utils.getLocalString(key, ((TextView) view).getText().toString()));
        }
    }

    /**
     * Puts the replacement where the old view is, with the old view's layout params.
     */
    public static void replaceView(View old, View replacement) {
        ViewGroup parent = (ViewGroup) old.getParent();
        int index = parent.indexOfChild(old);
        parent.removeViewAt(index);
        parent.addView(replacement, index, old.getLayoutParams());
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
