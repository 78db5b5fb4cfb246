/*
 * A horizontal table row with a 48dp height set in its layout params, inflated from a row layout.
 * Its reorder button starts hidden and is shown by setReorderingVisible. onMeasure caps the row
 * height at that height times the SnappiiContext scale.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen_corp.construction_manager.R;

public class TableInputItemView extends LinearLayout {

    private final Button reorderButton;

    public TableInputItemView(Context context) {
        super(context);
        setPadding(2, 1, 2, 1);
        setOrientation(LinearLayout.HORIZONTAL);
        // The height is converted from dp to pixels here; onMeasure scales it again.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 48)));
        ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.table_input_item_layout, this, true);
        reorderButton = findViewById(R.id.btn_reorder);
        reorderButton.setVisibility(GONE);
    }

    public Button getReorderButton() {
        return reorderButton;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The context must be a SnappiiContext. With AT_MOST, 96px and scale 1.5 allow up to
        // 144px, and the row may be shorter.
        SnappiiContext context= (SnappiiContext)getContext();
        double scale= context.getSnappiiResources().getScale();
        heightMeasureSpec= MeasureSpec.makeMeasureSpec( (int) (getLayoutParams().height * scale), MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled()!=enabled) {
            super.setEnabled(enabled);
            // The reorder button's clickability follows the enabled state only when that state
            // actually changes.
            reorderButton.setClickable(enabled);
        }
    }

    public void setReorderingVisible(boolean reorderingVisible) {
        reorderButton.setVisibility((reorderingVisible) ? VISIBLE: GONE);
    }

}
