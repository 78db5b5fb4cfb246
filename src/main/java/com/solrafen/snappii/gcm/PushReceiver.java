package com.solrafen.snappii.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrafen.snappii.gcm.messages.PushMessageHandler;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The app's side of the push service: each push (its data as the intent's extras) goes to
 * PushMessageHandler as a data map, off the main thread (its image is loaded meanwhile).
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> data = new HashMap<>();
        for (String key : intent.getExtras().keySet()) {
            data.put(key, intent.getStringExtra(key));
        }
        PendingResult pendingResult = goAsync();
        Single.fromCallable(() -> PushMessageHandler.processMessage(context, data))
                .subscribeOn(Schedulers.io())
                .doFinally(pendingResult::finish)
                .subscribe(processed -> Timber.i("Push %s processed: %s", data.get("type"), processed), Timber::e);
    }
}
