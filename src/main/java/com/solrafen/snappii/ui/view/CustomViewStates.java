/*
 * Single-attribute state arrays for the custom required and enable-view drawable states, visible
 * within this package.
 */
package com.solrafen.snappii.ui.view;

import com.solrafen_corp.construction_manager.R;

public class CustomViewStates {
    static final int[] REQUIRED_STATE_SET = {R.attr.state_required};
    static final int[] ENABLE_VIEW_STATE_SET = {R.attr.state_enable_view};
}
