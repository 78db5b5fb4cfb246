/*
 * Clears the credentials provider's user info, then posts a sticky UserInfoChanged carrying the
 * guest user. Since the post is sticky, subscribers that register later still receive the change.
 */
package com.solrafen.snappii.utils;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.UserCredentialsProvider;

import org.greenrobot.eventbus.EventBus;

public class LoginUtils {
    /**
     * Signs the user out and tells the app.
     */
    public static void logout() {
        SnappiiApplication.getInstance().getAppModule().getUserCredentialsProvider().setUserInfo(null);
        EventBus.getDefault().postSticky(new BusMessages.UserInfoChanged(UserCredentialsProvider.GUEST));
    }
}
