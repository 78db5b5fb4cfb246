package com.solrafen.snappii.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.iap.PurchasesInfo;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

public class Utils {
    /**
     * The config's text for the key, or the key itself.
     */
    public static String getLocalString(String key) {
        return getLocalString(key, key);
    }

    public static String getLocalString(String key, String defaultValue) {
        Config config = SnappiiApplication.getConfig();
        String text = config == null ? null : config.getLocalization().get(key);
        return text != null ? text : defaultValue;
    }

    /**
     * The config's text for the key, else the string resource, formatted with the arguments.
     */
    public static String getLocalString(Context context, String key, int stringResId, Object... formatArgs) {
        return String.format(getLocalString(key, context.getString(stringResId)), formatArgs);
    }

    /**
     * A tab that requires a subscription needs one until the user has an active subscription.
     */
    public static boolean needSubscription(Control control) {
        PurchasesInfo info = SnappiiApplication.getInstance().getPurchasesInfo();
        return control.isSubscriptionRequired() && (info == null || !info.hasActiveSubscription());
    }

    /**
     * A control that needs a subscription stays closed: true, and the app is asked to offer one.
     */
    public static boolean askSubscriptionIfNeeded(Control control) {
        if (!needSubscription(control)) {
            return false;
        }
        EventBus.getDefault().post(new BusMessages.NeedIapSubscription(control.getControlId()));
        return true;
    }

    /**
     * Adds the secure scheme to a URL that has none.
     */
    public static String makeSecureUrl(String url) {
        String trimmed = StringUtils.trimToEmpty(url);
        return trimmed.contains("://") ? trimmed : "https://" + trimmed;
    }

    /**
     * Without a config the activity closes, and true is returned.
     */
    public static boolean checkConfigAndGoodbye(Activity activity) {
        if (SnappiiApplication.getConfig() != null) {
            return false;
        }
        Toast.makeText(activity, "The app could not be loaded", Toast.LENGTH_LONG).show();
        activity.finish();
        return true;
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(SnappiiApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceType() {
        return "android";
    }

    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
