package com.solrafen.snappii.application;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Stand-in for the app's account server (sign-in and sign-up): it accepts any account with a
 * login and a password, as a user of type "user" whose id comes from the login.
 */
public class AccountService {
    public static UserInfo authorize(String login, String password, boolean newAccount) {
        if (StringUtils.isAnyBlank(login, password)) {
            throw new IllegalArgumentException("Enter your login and password");
        }
        Timber.i("%s %s", newAccount ? "Sign up" : "Sign in", login);
        return new UserInfo(login.hashCode() & 0x7fffffff, login, "user");
    }
}
