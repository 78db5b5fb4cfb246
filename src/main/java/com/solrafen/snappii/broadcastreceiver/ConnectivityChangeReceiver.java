/*
 * Reacts to the connectivity broadcast by asking ConnectivityManager for the active network and
 * passing an offline flag to DataPreloadManager; broadcasts with other actions are ignored.
 */
package com.solrafen.snappii.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solrafen.snappii.ui.view.DataPreloadManager;

/**
 * Turns the system's connectivity broadcasts into the app's offline state.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // Having no active network at all counts as offline, just as a network that is not
            // connected does.
            DataPreloadManager.getInstance().setOffline(network == null || !network.isConnected());
        }
    }
}
