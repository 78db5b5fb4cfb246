/*
 * Draws either the downloaded bitmap's alpha mask or a placeholder circle, both with one shared
 * paint, so colour, alpha, colour filter and tint all come from that paint. The constructor starts
 * the download on the IO scheduler and delivers the result on the main thread, then invalidates so
 * the host redraws. The tint is applied by onStateChange, which maps the current state to a paint
 * colour.
 */
package com.solrafen.snappii.ui.drawable;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import com.solrafen.snappii.network.HttpClientFactory;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;
import timber.log.Timber;

/**
 * A 24dp icon loaded from a URL in the background; a filled circle until it arrives or when it
 * fails. Drawn through the paint, so tints apply to both.
 */
public class AsyncDrawable extends android.graphics.drawable.Drawable {
    /**
     * ANTI_ALIAS smooths the circle's edge and FILTER_BITMAP smooths the bitmap when it is scaled
     * to the bounds.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int size;
    /**
     * Set on the main thread by the download callback. It stays null until then and after any
     * failure, so the circle keeps showing.
     */
    private Bitmap bitmap;
    private ColorStateList tint;

    public AsyncDrawable(String url, Resources resources) {
        // Converts 24dp to pixels and truncates. For example, density 2.0 gives 48 px and density
        // 2.625 gives 63 px.
        size = (int) (24 * resources.getDisplayMetrics().density);
        // Opaque black until a tint replaces it.
        paint.setColor(0xff000000);
        // A null or blank URL makes no request, so the placeholder circle stays.
        if (StringUtils.isNotBlank(url)) {
            Single.fromCallable(() -> {
                try (Response response = HttpClientFactory.createHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
                    // The response is closed by try-with-resources once decoding ends. A null
                    // decode result becomes an error in RxJava 2, so it is logged by Timber and
                    // the bitmap stays null.
                    return BitmapFactory.decodeStream(response.body().byteStream());
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        bitmap = result;
                        // Asks the host to redraw now that a bitmap exists.
                        invalidateSelf();
                    }, Timber::e);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bitmap != null) {
            // extractAlpha keeps only the icon's shape, so the paint colour fills it instead of
            // the image's own colours. A fresh mask is extracted on every draw.
            canvas.drawBitmap(bitmap.extractAlpha(), null, bounds, paint);
        } else {
            // The radius is a third of the shorter side. For example, 48×48 bounds give a 16 px
            // circle centred in them.
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 3f, paint);
        }
    }

    // The tint follows the state, so a selected tab's icon takes the selected colour.
    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        // Applies the new tint at once for the current state, without waiting for the next state
        // change.
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        // Reports itself stateful only with a stateful tint, so the host only then passes state
        // changes here.
        return tint != null && tint.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        if (tint == null) {
            return false;
        }
        // Falls back to the tint's default colour for states it has no entry for. Returning true
        // makes the framework redraw.
        paint.setColor(tint.getColorForState(state, tint.getDefaultColor()));
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because both the alpha mask and the circle leave transparent pixels around
        // the shape.
        return PixelFormat.TRANSLUCENT;
    }
}
