/*
 * Submits the auto-update form once, on an io thread, and only logs whether the send succeeded.
 * The form id is read from the config on the caller's thread. The subscription is never kept, so
 * nothing can cancel it.
 */
package com.solrafen.snappii.service;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.values.SFormValue;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Submits the config's auto-update form in the background, showing nothing.
 */
public class ShadowSubmitService {
    public static void startService(Context context) {
        String formId = SnappiiApplication.getConfig().getAutoUpdateFormId();
        Single.fromCallable(() -> SubmitUtils.send(SubmitUtils.toJson(new SFormValue(formId))))
                .subscribeOn(Schedulers.io())
                .subscribe(sent -> Timber.i("Shadow submit of %s: %s", formId, sent), Timber::e);
    }
}
