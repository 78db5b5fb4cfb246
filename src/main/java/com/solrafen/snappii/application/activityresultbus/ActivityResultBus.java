package com.solrafen.snappii.application.activityresultbus;

import android.util.SparseArray;

import com.solrafen.snappii.ui.view.SBundle;

/**
 * Where a caller that starts an activity for a result waits for it, by request code.
 */
public class ActivityResultBus {
    private static final ActivityResultBus instance = new ActivityResultBus();
    private final SparseArray<SBundle> entries = new SparseArray<>();

    public static ActivityResultBus getInstance() {
        return instance;
    }

    public void register(int requestCode, SBundle bundle) {
        entries.put(requestCode, bundle);
    }

    public SBundle getData(int requestCode) {
        return entries.get(requestCode);
    }
}
