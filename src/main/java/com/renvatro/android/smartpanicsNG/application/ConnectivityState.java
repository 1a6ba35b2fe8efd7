/*
 * Answers from the active network that the system connectivity service reports.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the phone is connected to a network now (an alarm then goes out over the server,
 * otherwise it is queued for SMS).
 */
public final class ConnectivityState {

    private ConnectivityState() {
    }

    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) RenvaTroApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is no network to report, so the phone counts as
        // offline.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not yet connected also reads as offline.
        return network != null && network.isConnected();
    }
}
