/*
 * Each start runs through onStartCommand once: it sends a packet if a server IP is stored, re-arms
 * the alarm when the interval is positive, and stops itself. The heartbeats therefore form a chain
 * of one-shot alarms. The packet's listener only logs the outcome.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Date;
import java.util.List;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketListener;
import packets.PacketSender;
import permissions.DeviceInfo;
import permissions.ServerUrls;

/**
 * Started by the AlarmManager alarm that RenvaTroApplication.scheduleHeartBeat arms. Sends one
 * heartbeat packet (the heartbeat code, the device and its battery, no position) to the alarm
 * handler, then arms the next one after the report interval. With an interval of 0 no further
 * heartbeat is armed until the next login or boot.
 */
public class HeartBeatService extends Service {

    private static final String TAG = "HeartBeatService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // With no server IP nothing is sent, but the next heartbeat is still armed below.
        if (RenvaTroApplication.mAppServerData.getIp() != null) {
            // A new alarm-handler request is registered for every heartbeat.
            long requestId = PacketSender.getInstance().register(
                    new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
            AlarmPacket packet = new AlarmPacket(new PacketListener() {
                @Override
                public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                    Log.d(TAG, "heartbeat not sent");
                }

                @Override
                public void onSuccess(String packetId, long timestamp, String response) {
                    Log.d(TAG, "heartbeat sent");
                }

                @Override
                public void onFailure(String packetId, long timestamp) {
                    Log.d(TAG, "heartbeat not sent");
                }
            },
                    new Date().getTime(),
                    "HEART BEAT",
                    app.nextPacketId(),
                    Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()),
                    app.getHeartBeatAlarmCode(),
                    DeviceInfo.getDeviceId(this),
                    "0",
                    "0",
                    "0",
                    "",
                    Math.round(DeviceInfo.getBatteryLevel(this)),
                    0,
                    "",
                    "",
                    "",
                    "",
                    "",
                    "");
            // A heartbeat only says the device is alive, so a failed one is not sent again by SMS.
            packet.setSmsBackup(false);
            PacketSender.getInstance().send(packet, requestId);
        }
        // The interval from the configuration decides whether the chain goes on: 0 or a negative
        // value arms nothing, and the chain ends here.
        int interval = RenvaTroApplication.mAppConfigData.getReportInterval();
        if (interval > 0) {
            app.scheduleHeartBeat(interval);
        }
        // stopSelf(startId) stops the service only if no later start command has arrived, so an
        // overlapping start is not cut short.
        stopSelf(startId);
        // If the process is killed, the service is not recreated; only an armed alarm starts it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
