/*
 * Immutable holder of a user's id, login and type, Serializable so it can travel inside the
 * BusMessages events and intents.
 */
package com.solrafen.snappii.application;

import java.io.Serializable;

/**
 * The signed-in user; id 0 and type "guest" when nobody is signed in.
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int id;
    private final String login;
    private final String userType;

    public UserInfo(int id, String login, String userType) {
        this.id = id;
        this.login = login;
        this.userType = userType;
    }

    public int getID() {
        return id;
    }

    public String getLogin() {
        return login;
    }

    public String getUserType() {
        return userType;
    }
}
