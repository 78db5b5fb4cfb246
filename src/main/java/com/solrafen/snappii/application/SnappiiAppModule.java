/*
 * Bundles the services for one loaded config. The constructor builds the notification support from
 * the config's push flag, derives an AppLoadRequest from the app id and state, and records the
 * user type currently stored in the preferences. Most services are created once per module and
 * handed out by their getters, while getExitBehaviour and getAppPrefs return a new object on each
 * call. shouldReloadAfterLoginChange compares each login change with the stored user type and then
 * updates it, so its answer depends on the order of the calls.
 */
package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.gcm.NotificationSupport;
import com.solrafen.snappii.location.LocationProvider;
import com.solrafen.snappii.preferences.PreferenceManager;
import com.solrafen.snappii.ui.view.LayoutBuilder;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's services for one loaded config.
 */
public class SnappiiAppModule {
    private final Context context;
    private final Config config;
    private final AppRestarter appRestarter = new AppRestarter();
    private final UserCredentialsProvider userCredentialsProvider = new UserCredentialsProvider();
    private final LayoutBuilder layoutBuilder = new LayoutBuilder();
    private final NotificationSupport notificationSupport;
    private final ActionBarPresenter actionBarPresenter = new ActionBarPresenter();
    private final LocationProvider locationProvider = new LocationProvider();
    private final AppLoadRequest appLoadRequest;
    /**
     * The user type the current tabs were built for; each shouldReloadAfterLoginChange call
     * replaces it.
     */
    private String loadedUserType;

    public SnappiiAppModule(Context context, Config config) {
        this.context = context;
        this.config = config;
        this.notificationSupport = new NotificationSupport(config.isSupportPushNotifications());
        // App state "2" gives type 2, and any other state, null included, gives 0; a config that
        // omits the state keeps its default of "2".
        this.appLoadRequest = new AppLoadRequest(config.getAppId(), "2".equals(config.getAppState()) ? 2 : 0);
        // Read from the preferences when the module is built; this is GUEST's type when no user is
        // stored.
        this.loadedUserType = userCredentialsProvider.getUserInfo().getUserType();
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    public long getAppId() {
        return config.getAppId();
    }

    public AppRestarter getAppRestarter() {
        return appRestarter;
    }

    public UserCredentialsProvider getUserCredentialsProvider() {
        return userCredentialsProvider;
    }

    public LayoutBuilder getLayoutBuilder() {
        return layoutBuilder;
    }

    public NotificationSupport getNotificationSupport() {
        return notificationSupport;
    }

    public ExitBehaviour getExitBehaviour() {
        return new ExitBehaviour();
    }

    public AppLoadRequest getAppLoadRequest() {
        return appLoadRequest;
    }

    /**
     * The module also serves as the provider of AppPrefs.
     */
    public SnappiiAppModule getAppPrefsProvider() {
        return this;
    }

    public AppPrefs getAppPrefs() {
        return new AppPrefs();
    }

    public ActionBarPresenter getActionBarPresenter() {
        return actionBarPresenter;
    }

    public LocationProvider getLocationProvider() {
        return locationProvider;
    }

    /**
     * The tabs depend on the user type, so a login that changes it reloads the app.
     */
    public boolean shouldReloadAfterLoginChange(UserInfo loginInfo) {
        // A null loginInfo counts as the guest type. For example, with "guest" loaded, a login of
        // type "manager" returns true and stores "manager"; a second call with the same type then
        // returns false.
        String userType = loginInfo != null ? loginInfo.getUserType() : UserCredentialsProvider.GUEST.getUserType();
        // StringUtils.equals treats two nulls as equal and a null as different from any string.
        boolean changed = !StringUtils.equals(userType, loadedUserType);
        loadedUserType = userType;
        return changed;
    }

    public static class ExitBehaviour {
        public void exit(android.app.Activity activity) {
            activity.finishAffinity();
        }
    }

    /**
     * The user's cookie choice, in the "app" preferences.
     */
    public static class AppPrefs {
        private final SharedPreferences prefs = PreferenceManager.getSharedPreferences("app");

        public void setAcceptedCookies(boolean accepted) {
            prefs.edit().putBoolean("acceptedCookies", accepted).apply();
        }

        public boolean isChoosedCookies() {
            // True once any choice is stored, accepted or declined, because it checks for the key
            // and not its value.
            return prefs.contains("acceptedCookies");
        }
    }
}
