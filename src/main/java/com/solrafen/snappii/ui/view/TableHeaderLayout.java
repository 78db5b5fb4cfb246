/*
 * A table header row that keeps at most one ImageView, used as the add icon, and one FieldView,
 * and drops every other child. It switches a layer with id top_line inside its layered background.
 * hideTopLine caches a copy of that layer on its first call, then swaps in a transparent one, and
 * showTopLine puts the cached copy back. isTableEmpty chooses between the two. Required and
 * enabled flags are merged into the drawable state, so state-based backgrounds can react to them.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrafen_corp.construction_manager.R;

public class TableHeaderLayout extends LinearLayout {

    private ImageView addIconView= null;
    private FieldView fieldView= null;
    private Drawable topLineOriginalDrawable= null;

    public TableHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The first ImageView and the first FieldView are kept; later ones of either type, and
        // children of any other type, are never attached.
        if (child instanceof ImageView) {
            if (addIconView != null) return;
            addIconView= (ImageView)child;
        } else if (child instanceof FieldView) {
            if (fieldView != null) return;
            fieldView= (FieldView)child;
        } else {
            return;
        }
        super.addView(child, index, params);
    }

    public void hideTopLine() {
        // For a state list, only the drawable for the current state is changed.
        Drawable background= getBackground();
        if (background instanceof StateListDrawable) {
            background= background.getCurrent();
        }
        if (background instanceof LayerDrawable) {
            LayerDrawable lyrList= (LayerDrawable) background;
            int topLineIndex= lyrList.findIndexByLayerId(R.id.top_line);
            if (topLineIndex >= 0) {
                Drawable layer= lyrList.getDrawable(topLineIndex);
                // The copy is taken only once. After the first hide the layer is already
                // transparent, so copying it again would lose the original.
                if ((topLineOriginalDrawable==null) && (layer != null)) {
                    Drawable.ConstantState cs= layer.getConstantState();
                    if (cs != null) {
                        // mutate gives the cached copy its own state, separate from other
                        // drawables made from the same resource.
                        topLineOriginalDrawable = cs.newDrawable().mutate();
                    }
                }
                lyrList.setDrawableByLayerId(R.id.top_line, new ColorDrawable(Color.TRANSPARENT));
            }
        }

    }

    public boolean isRequired() {
        return (fieldView != null) && fieldView.isRequired();
    }

    public void isTableEmpty(boolean isEmpty) {
        // An empty table shows the top line; a table with rows hides it.
        if( isEmpty ) {
            showTopLine();
        } else {
            hideTopLine();
        }
    }

    protected boolean needRequiredState() {
        return isRequired() && isEnabled();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because up to two custom states are merged below, and
        // mergeDrawableStates needs the room.
        int[] drawableState= super.onCreateDrawableState(extraSpace + 2);

        if (needRequiredState()) {
            View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }

        if (isEnabled()) {
            View.mergeDrawableStates(drawableState, CustomViewStates.ENABLE_VIEW_STATE_SET);
        }

        return drawableState;
    }

    public void setCaption(String text) {
        if (fieldView != null) {
            fieldView.setLeftText(text);
        }
    }

    public void setColor(int color) {
        if (fieldView != null) {
            fieldView.setTextColor(color);
        }
        if (addIconView != null) {
            addIconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Work is done only on a real change. The field follows the new state, and the icon dims
        // to about 27% opacity when disabled.
        if (isEnabled()!=enabled) {
            super.setEnabled(enabled);
            if (fieldView != null) {
                fieldView.setEnabled(enabled);
            }
            if (addIconView != null) {
                addIconView.setAlpha((enabled) ? 1.0f : 0.27450982f);
            }
        }
    }

    public void setRequired(boolean required) {
        if (fieldView != null) {
            fieldView.setRequired(required);
            // Rebuilds the drawable state so the required state is merged again.
            refreshDrawableState();
        }
    }

    public void showTopLine() {
        // Does nothing until hideTopLine has cached a copy, so calling it before any hide leaves
        // the background as it is.
        if (topLineOriginalDrawable == null) return;
        Drawable background= getBackground();
        if (background instanceof StateListDrawable) {
            background= background.getCurrent();
        }
        if (background instanceof LayerDrawable) {
            LayerDrawable lyrList= (LayerDrawable) background;
            int topLineIndex= lyrList.findIndexByLayerId(R.id.top_line);
            if (topLineIndex >= 0) {
                lyrList.setDrawableByLayerId(R.id.top_line, topLineOriginalDrawable);
                invalidate();
            }
        }
    }
}
