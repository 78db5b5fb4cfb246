package com.solrafen.snappii.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.JsonParser;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.utils.SubmitUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Sends the queued form submissions to the processor server.
 */
public class OfflineSubmitService extends Service {
    public static String getOfflineSubmitIntentAction(Context context) {
        return context.getPackageName() + ".OFFLINE_SUBMIT";
    }

    /**
     * Runs on the single scheduler, so two starts never send the same task twice.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Single.fromCallable(this::sendQueued)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(formIds -> {
                    for (String formId : formIds) {
                        EventBus.getDefault().postSticky(new BusMessages.SubmitFinishedEvent(formId));
                    }
                    EventBus.getDefault().post(new BusMessages.ChangeUnfinishedSubmissions());
                    stopSelf(startId);
                }, Timber::e);
        return START_NOT_STICKY;
    }

    /**
     * Sends each queued submission and removes the sent ones; returns their form ids. Failed
     * ones stay queued for the next start.
     */
    private List<String> sendQueued() {
        List<String> sent = new ArrayList<>();
        for (Map.Entry<Long, String> task : SubmitUtils.getFormSubmissionTasks(this).entrySet()) {
            if (SubmitUtils.send(task.getValue())) {
                SubmitUtils.removeFormSubmissionTask(this, task.getKey());
                sent.add(JsonParser.parseString(task.getValue()).getAsJsonObject().get("formId").getAsString());
            }
        }
        return sent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
