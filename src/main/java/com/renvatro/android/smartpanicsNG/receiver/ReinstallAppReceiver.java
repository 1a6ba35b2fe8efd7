/*
 * Handles its broadcast only by sending a fixed notice through AlertSender, reporting that the
 * receiver ran.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alerts.AlertSender;

public final class ReinstallAppReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new AlertSender().send("ReinstallAppReceiver broadcast executed");
    }
}
