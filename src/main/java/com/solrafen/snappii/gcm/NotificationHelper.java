package com.solrafen.snappii.gcm;

import android.content.Context;
import android.graphics.Bitmap;

import com.solrafen.snappii.imageloader.GlideApp;

import java.util.concurrent.ExecutionException;

public class NotificationHelper {
    /**
     * Loads the image at the URL, blocking; not on the main thread.
     */
    public static Bitmap loadNormalImage(Context context, String url) throws ExecutionException, InterruptedException {
        return GlideApp.with(context).asBitmap().load(url).submit().get();
    }
}
