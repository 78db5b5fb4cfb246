package com.solrafen.snappii.ui.view;

import android.content.Intent;

/**
 * Result of an activity started for a request code, filled by the activity's onActivityResult.
 */
public class SBundle {
    private int resultCode;
    private Intent data;

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setData(Intent data) {
        this.data = data;
    }

    public Intent getData() {
        return data;
    }
}
