/*
 * Sends all parked events in one pass. Each event becomes an anonymous Packet whose payload and
 * request body are the event's stored JSON, and all of them go out on one registered request. The
 * listeners share the fields pending and failed. done decrements pending, and when it reaches zero
 * it reschedules if any event failed, then stops the service. Only a success deletes an event's
 * row, so events that were not sent stay for the next pass.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.DelayedEvent;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import packets.AlarmRequest;
import packets.Packet;
import packets.PacketListener;
import packets.PacketSender;
import permissions.ServerUrls;

/**
 * Started by the AlarmManager alarm that RenvaTroApplication.schedulePendingEvents arms. Sends
 * each event parked in delayed_events_queue (its data is the packet's JSON) to the alarm handler
 * and removes the ones the server took. While some are left, it tries again in 3 minutes.
 */
public class SendPendingEventService extends Service {

    private static final String TAG = "SendPendingEvent";
    /**
     * Counts the events whose listener has not reported yet. It is set to the list size before any
     * send and is decremented once per callback.
     */
    private int pending;
    /**
     * Becomes true if any callback in the current pass reported an SMS fallback or a failure. It
     * is reset at every start.
     */
    private boolean failed;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final RenvaTroApplication app = RenvaTroApplication.getInstance();
        List<DelayedEvent> events = app.getDelayedEvents();
        // If there is nothing to send, or no server address, the service stops at once. When
        // events remain but the address is null, it also rearms the 3-minute retry.
        if (events.isEmpty() || RenvaTroApplication.mAppServerData.getIp() == null) {
            if (!events.isEmpty()) app.schedulePendingEvents(3);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // pending is set before the first send, so a callback that arrives early cannot bring it
        // to zero while later events are still unsent.
        pending = events.size();
        failed = false;
        long requestId = PacketSender.getInstance().register(
                new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
        for (final DelayedEvent event : events) {
            // Each packet's id is the event's database id, which ties the callback back to its
            // row.
            Packet packet = new Packet(new PacketListener() {
                @Override
                public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                    // An SMS fallback counts as not sent, so the row is kept and a retry is armed.
                    done(false, startId);
                }

                @Override
                public void onSuccess(String packetId, long timestamp, String response) {
                    // The row is deleted before done runs, so it is already gone if this callback
                    // turns out to be the last one and triggers a reschedule.
                    app.deleteDelayedEvent(event.getDbId());
                    done(true, startId);
                }

                @Override
                public void onFailure(String packetId, long timestamp) {
                    done(false, startId);
                }
            }, event.getDbId()) {
                @Override
                public String getPayload() {
                    // Payload and body both return the stored JSON unchanged. The packet builds no
                    // content of its own.
                    return event.getData();
                }

                @Override
                protected RequestBody createBody() {
                    return RequestBody.create(event.getData(), MediaType.get("application/json; charset=utf-8"));
                }
            };
            Log.d(TAG, "type " + event.getType() + ": " + packet.describe());
            PacketSender.getInstance().send(packet, requestId);
        }
        // With START_NOT_STICKY the system does not recreate the service if it is killed mid-pass.
        // The listeners' done calls end it.
        return START_NOT_STICKY;
    }

    /** Called on the main thread once per event; the last one ends the service. */
    private void done(boolean sent, int startId) {
        // A single failure keeps failed true for the rest of the pass. For example, with 3 events
        // where the second fails, pending goes 3→2→1→0, failed is true at zero, and one retry is
        // scheduled in 3 minutes.
        failed |= !sent;
        if (--pending == 0) {
            if (failed) RenvaTroApplication.getInstance().schedulePendingEvents(3);
            // stopSelf with a start id leaves the service running if a newer start command arrived
            // after this one.
            stopSelf(startId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so bind requests get a null binder.
        return null;
    }
}
