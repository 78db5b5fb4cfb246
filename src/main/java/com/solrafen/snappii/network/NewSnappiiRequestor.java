/*
 * Runs web and business searches against the config's search URL and passes the parsed Business
 * list to a BaseAsyncHandler. One shared instance keeps every pending call in a single
 * CompositeDisposable, so destroy cancels them all at once. Both public entry points go through
 * search and differ only in the type parameter they send.
 */
package com.solrafen.snappii.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.common.BaseAsyncHandler;
import com.solrafen.snappii.config.controls.Business;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Sends the app's searches to the search server (the config's searchUrl).
 */
public class NewSnappiiRequestor {
    private static NewSnappiiRequestor sharedInstance;
    private final CompositeDisposable calls = new CompositeDisposable();

    /**
     * Synchronized, so threads that race on the first call still get the same instance.
     */
    public static synchronized NewSnappiiRequestor getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NewSnappiiRequestor();
        }
        return sharedInstance;
    }

    public void getBusinessesListFromGoogle(String query, BaseAsyncHandler handler) {
        search("business", query, handler);
    }

    public void getSiteFromGoogle(String query, BaseAsyncHandler handler) {
        search("web", query, handler);
    }

    /**
     * Asks the search server and hands the results (an empty list on failure) to the handler on
     * the main thread.
     */
    private void search(String type, String query, BaseAsyncHandler handler) {
        // HttpUrl encodes type and q as query parameters. A malformed searchUrl makes HttpUrl.get
        // throw here, on the caller's thread, before the handler is ever called.
        HttpUrl url = HttpUrl.get(SnappiiApplication.getConfig().getSearchUrl()).newBuilder()
                .addQueryParameter("type", type)
                .addQueryParameter("q", query)
                .build();
        // A blank body makes Gson return null, which fromCallable turns into an error, so that
        // case also ends in the empty list.
        calls.add(Single.fromCallable(() -> {
            try (Response response = HttpClientFactory.createHttpClient()
                    .newCall(new Request.Builder().get().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Unexpected code " + response);
                }
                // The body is read fully inside the try block because closing the response ends
                // its stream.
                List<Business> list = new Gson().fromJson(response.body().charStream(),
                        new TypeToken<List<Business>>() { }.getType());
                return list;
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(handler::onSuccess, e -> {
                    Timber.e(e, "Search failed");
                    handler.onSuccess(new ArrayList<Business>());
                }));
    }

    /**
     * Cancels the pending calls.
     */
    public void destroy() {
        // Unlike dispose, clear leaves the container open, so searches started after destroy still
        // run.
        calls.clear();
    }
}
