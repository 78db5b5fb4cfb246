package com.solrafen.snappii.network;

import com.solrafen.snappii.common.BaseAsyncHandler;

/**
 * Sends the app's searches to the search server (the config's searchUrl).
 */
public class NewSnappiiRequestor {
    private static NewSnappiiRequestor sharedInstance;

    public static synchronized NewSnappiiRequestor getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NewSnappiiRequestor();
        }
        return sharedInstance;
    }

    public void getBusinessesListFromGoogle(String query, BaseAsyncHandler handler) {
    }

    public void getSiteFromGoogle(String query, BaseAsyncHandler handler) {
    }

    public void destroy() {
    }
}
