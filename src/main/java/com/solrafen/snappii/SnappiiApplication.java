/*
 * Holds the loaded config and its services for the whole process. onCreate stores the instance,
 * plants a debug Timber tree if none is planted yet, registers the activity callbacks and then
 * reads the config.json asset into a SnappiiAppModule. The static getters reach that module
 * through the stored instance, so they return config data only after onCreate has loaded it. The
 * activity callbacks count started activities and raise the shared fromBackground flag when the
 * count falls to zero; other code reads and clears that flag through the static accessors.
 */
package com.solrafen.snappii;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.UserInfo;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.navigation.FormManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import timber.log.Timber;

/**
 * Loads the bundled config ("config.json" asset) and holds the app module, the form manager and
 * the session data.
 */
public class SnappiiApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate and null before then, which getConfig checks for.
     */
    private static SnappiiApplication instance;
    /**
     * Created when the class loads, so it exists before onCreate and does not depend on the
     * config.
     */
    private static final FormManager formManager = new FormManager();
    private static boolean fromBackground;

    private SnappiiAppModule appModule;
    private PurchasesInfo purchasesInfo;
    private Serializable data;
    private int adBoundsCount;
    /**
     * Counts activities between onActivityStarted and onActivityStopped; a rotation stops and
     * restarts an activity, so the count can touch zero for a moment.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Without this check, a tree planted before onCreate would be joined by a second one and
        // each message would be logged twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // Registered before the config is read, so the background tracking works even when loading
        // fails.
        registerActivityLifecycleCallbacks(this);
        // Only IOException is caught: a missing asset just logs and leaves appModule null, while a
        // parse error from Config.load propagates out of onCreate.
        try (InputStream in = getAssets().open("config.json")) {
            loadConfig(in);
        } catch (IOException e) {
            Timber.e(e, "No config");
        }
    }

    /**
     * Builds a new module on each call, so anyone still holding the previous module or its
     * services keeps the old config.
     */
    public void loadConfig(InputStream in) {
        appModule = new SnappiiAppModule(this, Config.load(in));
    }

    public static SnappiiApplication getInstance() {
        return instance;
    }

    /**
     * Returns null both before onCreate and when the config asset could not be read.
     */
    public static Config getConfig() {
        return instance == null || instance.appModule == null ? null : instance.appModule.getConfig();
    }

    public static FormManager getFormManager() {
        return formManager;
    }

    /**
     * Unlike getConfig, this dereferences the config, so it needs one to have loaded.
     */
    public static AppTheme getAppTheme() {
        return getConfig().getAppTheme();
    }

    /**
     * The application itself is the context; it is null before onCreate.
     */
    public static Context getContext() {
        return instance;
    }

    public static boolean isFromBackground() {
        return fromBackground;
    }

    public static void setFromBackground(boolean fromBackground) {
        SnappiiApplication.fromBackground = fromBackground;
    }

    public SnappiiAppModule getAppModule() {
        return appModule;
    }

    public void setAdBoundsCount(int adBoundsCount) {
        this.adBoundsCount = adBoundsCount;
    }

    public int getAdBoundsCount() {
        return adBoundsCount;
    }

    /**
     * Goes to the preferences on each call, through the module's UserCredentialsProvider.
     */
    public UserInfo getUserInfo() {
        return appModule.getUserCredentialsProvider().getUserInfo();
    }

    public String getProcessorUrl() {
        return getConfig().getProcessorUrl();
    }

    public PurchasesInfo getPurchasesInfo() {
        return purchasesInfo;
    }

    public void setPurchasesInfo(PurchasesInfo purchasesInfo) {
        this.purchasesInfo = purchasesInfo;
    }

    /**
     * The deal the Deals tab shows.
     */
    public Serializable getData() {
        return data;
    }

    public void setData(Serializable data) {
        this.data = data;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Paired with the decrement in onActivityStopped; the system calls both on the main
        // thread.
        startedActivities++;
    }

    /**
     * The app goes to background when its last started activity stops.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // isChangingConfigurations skips an activity that is stopped for a rotation and restarted
        // at once, so only a real exit raises the flag; this class never clears it, that is left
        // to callers of setFromBackground.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            setFromBackground(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
