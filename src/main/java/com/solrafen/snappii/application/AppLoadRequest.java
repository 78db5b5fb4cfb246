/*
 * Carries the app id and type to the restarted activity as a Serializable intent extra, together
 * with changeable flags for the update state, the branch choice and whether to skip the update
 * check.
 */
package com.solrafen.snappii.application;

import java.io.Serializable;

/**
 * What the app restarter loads: an app, its type, and whether it is an update.
 */
public class AppLoadRequest implements Serializable {
    /**
     * Fixed, so a request serialized into an intent still reads back after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    private final long appId;
    private final int appType;
    private int updateState;
    private boolean branchSelected;
    private boolean notCheckUpdate;

    public AppLoadRequest(long appId, int appType) {
        this.appId = appId;
        this.appType = appType;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setBranchSelected(boolean branchSelected) {
        this.branchSelected = branchSelected;
    }

    public void setNotCheckUpdate(boolean notCheckUpdate) {
        this.notCheckUpdate = notCheckUpdate;
    }
}
