/*
 * Posts a command to the processor as JSON built by Gson and parses the JSON answer into the
 * command's Result type. execute builds the work lazily: nothing is sent until the Single is
 * subscribed. Because no scheduler is set, the blocking post runs on the subscribing thread.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.solrafen.snappii.network.commands.SendSubscriptionInfoCommand;

import java.io.IOException;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends commands to the app's processor server as JSON posts.
 */
public class SnappiiApiClient {
    private static final SnappiiApiClient instance = new SnappiiApiClient();
    private final Gson gson = new Gson();

    public static SnappiiApiClient getInstance() {
        return instance;
    }

    public Single<SendSubscriptionInfoCommand.Result> execute(SendSubscriptionInfoCommand command) {
        // processorUrl is transient, so Gson leaves it out of the posted JSON; it only forms the
        // URL.
        return Single.fromCallable(() -> gson.fromJson(post(command.getUrl(), gson.toJson(command)), SendSubscriptionInfoCommand.Result.class));
    }

    /**
     * Posts the JSON to the processor URL, blocking; the answer's text.
     */
    public String post(String url, String json) throws IOException {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), json)).build();
        try (Response response = HttpClientFactory.createHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // Any non-2xx status becomes an IOException, which execute passes on as the
                // Single's error.
                throw new IOException("Processor answered " + response.code());
            }
            return response.body().string();
        }
    }
}
