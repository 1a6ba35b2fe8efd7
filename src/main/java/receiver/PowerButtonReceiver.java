/*
 * Counts screen on and screen off broadcasts as power-button presses. On the third press in quick
 * succession it logs an alert and sends the SOS alarm through the application. The count and the
 * time of the last press are instance fields, so they last only as long as this receiver instance.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import alerts.AlertSender;
import packets.AlarmRequest;
import packets.PacketSender;
import permissions.ServerUrls;

/**
 * SOS on the power button (registered by TrackingNewService for SCREEN_ON and SCREEN_OFF): three
 * presses, each within 2 s of the one before, send the SOS alarm.
 */
public class PowerButtonReceiver extends BroadcastReceiver {
    private static final int PRESSES = 3;
    private static final long MAX_GAP_MS = 2000;

    private int presses;
    private long lastPress;

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        // lastPress starts at 0, so the first press counts 1; presses at 0 s, 1.5 s and 3.0 s
        // reach 3, while a 2.5 s gap restarts the count at 1.
        presses = now - lastPress <= MAX_GAP_MS ? presses + 1 : 1;
        lastPress = now;
        Log.d("PowerButtonReceiver", intent.getAction() + " presses: " + presses);
        if (presses < PRESSES) return;
        // Reset so that the next press begins a new count.
        presses = 0;
        new AlertSender().send("Power button SOS");
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // The SOS and cancel codes come from the application's config; the alarm request is
        // registered with PacketSender using the query suffix, and each alarm takes a new packet
        // id.
        app.sendAlarm("SOS", RenvaTroApplication.mAppConfigData.getSosAlarmCode(),
                RenvaTroApplication.mAppConfigData.getSosCancelAlarmCode(),
                PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true))),
                app.nextPacketId());
    }
}
