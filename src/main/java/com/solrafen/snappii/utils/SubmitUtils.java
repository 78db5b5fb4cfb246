package com.solrafen.snappii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * The queue of form submissions waiting to be sent (task id -> submission JSON, in the
 * "submit_queue" preferences), and their sending to the processor.
 */
public class SubmitUtils {
    private static SharedPreferences queue(Context context) {
        return context.getSharedPreferences("submit_queue", Context.MODE_PRIVATE);
    }

    /**
     * Queues the form's values for sending; returns the task id.
     */
    public static synchronized long addFormSubmissionTask(Context context, SFormValue form) {
        TreeMap<Long, String> tasks = getFormSubmissionTasks(context);
        long taskId = tasks.isEmpty() ? 1 : tasks.lastKey() + 1;
        queue(context).edit().putString(String.valueOf(taskId), toJson(form)).commit();
        return taskId;
    }

    /**
     * The queued submissions by task id, oldest first.
     */
    public static TreeMap<Long, String> getFormSubmissionTasks(Context context) {
        TreeMap<Long, String> tasks = new TreeMap<>();
        for (Map.Entry<String, ?> entry : queue(context).getAll().entrySet()) {
            tasks.put(Long.valueOf(entry.getKey()), (String) entry.getValue());
        }
        return tasks;
    }

    public static void removeFormSubmissionTask(Context context, long taskId) {
        queue(context).edit().remove(String.valueOf(taskId)).commit();
    }

    /**
     * {"formId": ..., "values": {controlId: text}}
     */
    public static String toJson(SFormValue form) {
        JsonObject values = new JsonObject();
        for (SValue value : form.getValues()) {
            values.addProperty(value.getControlId(), value.getTextValue());
        }
        JsonObject submission = new JsonObject();
        submission.addProperty("formId", form.getControlId());
        submission.add("values", values);
        return submission.toString();
    }

    /**
     * Posts the submission to the processor; true when it was taken.
     */
    public static boolean send(String submission) {
        try {
            SnappiiApiClient.getInstance().post(SnappiiApplication.getInstance().getProcessorUrl() + "/submit", submission);
            return true;
        } catch (IOException e) {
            Timber.e(e, "Submit");
            return false;
        }
    }
}
