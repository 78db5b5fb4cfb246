package com.solrafen.snappii.ui.listeners;

import android.app.Activity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.navigation.FormManager;

/**
 * Shows the tab's form; false for a tab the form manager does not know.
 */
public class TabChanger {
    public boolean changeTab(String tabId, Activity activity) {
        FormManager formManager = SnappiiApplication.getFormManager();
        if (activity.isFinishing() || !formManager.containsTab(tabId)) {
            return false;
        }
        formManager.changeTab(tabId);
        return true;
    }
}
