package com.solrafen.snappii.network;

/**
 * Stand-in for the data sources' sign-in (OAuth) service: every sign-in is accepted.
 */
public class OAuthSignIn {
    /**
     * Signs the user in to the data source; returns the id of the page the service answers with.
     */
    public static int signIn(String datasourceId) {
        return 1;
    }
}
