/*
 * Hands out one shared OkHttp client with a 10-second connect timeout and a 20-second read
 * timeout. Every caller shares its connection pool and settings.
 */
package com.solrafen.snappii.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClientFactory {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient createHttpClient() {
        return client;
    }
}
