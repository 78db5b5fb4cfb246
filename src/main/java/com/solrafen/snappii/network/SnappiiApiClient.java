package com.solrafen.snappii.network;

import com.solrafen.snappii.network.commands.SendSubscriptionInfoCommand;

import io.reactivex.Single;

/**
 * Sends commands to the app's processor server.
 */
public class SnappiiApiClient {
    private static final SnappiiApiClient instance = new SnappiiApiClient();

    public static SnappiiApiClient getInstance() {
        return instance;
    }

    public Single<SendSubscriptionInfoCommand.Result> execute(SendSubscriptionInfoCommand command) {
        return Single.error(new UnsupportedOperationException("processor"));
    }
}
