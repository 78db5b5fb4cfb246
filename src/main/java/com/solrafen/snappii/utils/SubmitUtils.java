package com.solrafen.snappii.utils;

import android.content.Context;

/**
 * The queue of form submissions waiting to be sent.
 */
public class SubmitUtils {
    public static void removeFormSubmissionTask(Context context, long taskId) {
    }
}
