package com.solrafen.snappii.utils;

import android.os.SystemClock;

/**
 * execute() is true on a second call within the delay of the first.
 */
public class DoubleActionHandler {
    private final long delay;
    private long firstTime = -1;

    public DoubleActionHandler(long delay) {
        this.delay = delay;
    }

    public boolean execute() {
        long now = SystemClock.uptimeMillis();
        if (firstTime >= 0 && now - firstTime <= delay) {
            firstTime = -1;
            return true;
        }
        firstTime = now;
        return false;
    }

    public void cancel() {
        firstTime = -1;
    }
}
