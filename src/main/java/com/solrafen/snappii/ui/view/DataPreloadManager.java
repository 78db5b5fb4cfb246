/*
 * One shared instance keeps the offline flag and a listener list. setOffline tells listeners only
 * when the flag actually changes.
 */
package com.solrafen.snappii.ui.view;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks whether the app is offline and tells its listeners when that changes.
 */
public class DataPreloadManager {
    /**
     * Created eagerly when the class loads.
     */
    private static final DataPreloadManager instance = new DataPreloadManager();
    /**
     * Duplicates are allowed: registering twice notifies twice, and remove drops one occurrence.
     */
    private final List<OfflineStateChangeListener> listeners = new ArrayList<>();
    /**
     * Starts false, so an early setOffline(false) notifies nobody.
     */
    private boolean offline;

    public static DataPreloadManager getInstance() {
        return instance;
    }

    public void registerStateChangedListener(OfflineStateChangeListener listener) {
        listeners.add(listener);
    }

    public void unregisterStateChangedListener(OfflineStateChangeListener listener) {
        listeners.remove(listener);
    }

    public void setOffline(boolean offline) {
        if (this.offline != offline) {
            this.offline = offline;
            // Iterates over a copy so a listener can unregister during the callback without a
            // ConcurrentModificationException.
            for (OfflineStateChangeListener listener : new ArrayList<>(listeners)) {
                listener.onOfflineStateChanged(offline);
            }
        }
    }

    public interface OfflineStateChangeListener {
        void onOfflineStateChanged(boolean offlineModeOn);

        void onProgressStateChanged(boolean inProgress);
    }
}
