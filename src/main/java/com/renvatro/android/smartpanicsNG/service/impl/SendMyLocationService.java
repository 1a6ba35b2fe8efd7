/*
 * Turns the callback-based LocationHelper into a blocking result on the worker thread. A one-slot
 * array and a latch carry the fix out of the callback, and the thread waits at most 60 seconds. If
 * no fix arrives, it falls back to the fused provider's last known location, and with neither it
 * fails the work. The location is wrapped in a LocationPacket with the current time, the
 * application's next sequence number, battery level and device id, then queued on an AlarmRequest
 * registered with the shared PacketSender.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import location.LocationCallback;
import location.LocationHelper;
import packets.AlarmRequest;
import packets.LocationPacket;
import packets.PacketSender;
import permissions.DeviceInfo;
import permissions.ServerUrls;

/**
 * One-off work (enqueued by HomeActivity and by the UPDATE_LOCATION push): takes a current fix and
 * sends it as a TRACKER position to /Rest/p_posicionesSP/.
 */
public class SendMyLocationService extends Worker {

    public SendMyLocationService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // An array holds the result because a local captured by the anonymous class must be
        // effectively final. The latch's countDown also publishes the write to the waiting thread.
        final Location[] fix = new Location[1];
        final CountDownLatch done = new CountDownLatch(1);
        LocationHelper.requestLocation(new LocationCallback() {
            @Override
            public void onLocationChanged(LocationHelper helper, Double longitude, Double latitude, float accuracy,
                                          String provider, float bearing, float speed) {
                // Rebuilds an android Location from the callback's separate fields, with the
                // provider name as its constructor argument. Altitude and time are not set here.
                Location location = new Location(provider);
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                location.setAccuracy(accuracy);
                location.setBearing(bearing);
                location.setSpeed(speed);
                finish(location);
            }

            @Override
            public void onError() {
                finish(null);
            }

            // Both outcomes end here, so the latch is released on success and on error alike. A
            // null stored by onError sends the code to the fallback below.
            private void finish(Location location) {
                fix[0] = location;
                done.countDown();
            }
        }, getApplicationContext());
        try {
            // The boolean that await returns is ignored. After a timeout, fix[0] is still null and
            // the last-known fallback runs, the same as after onError.
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt while waiting fails the work without trying the fallback.
            return Result.failure();
        }
        Location location = fix[0];
        if (location == null) {
            // No fix within a minute: the last known one, if there is one.
            try {
                // Tasks.await blocks this worker thread until the task completes. Any exception it
                // throws is treated as having no location.
                location = Tasks.await(LocationServices.getFusedLocationProviderClient(getApplicationContext()).getLastLocation());
            } catch (Exception e) {
                location = null;
            }
        }
        if (location == null) {
            Log.d("SendMyLocationService", "no location");
            return Result.failure();
        }
        Context context = getApplicationContext();
        // The queue id is obtained only after a location exists, and the send at the end must use
        // this same id.
        long queueId = PacketSender.getInstance().register(new AlarmRequest("/Rest/p_posicionesSP/" + ServerUrls.getQuerySuffix(true)));
        // The GMT zone does not change the instant that getTime returns, because a Date carries no
        // zone. nextSequence is called once per packet built.
        LocationPacket packet = new LocationPacket(location,
                Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime(),
                RenvaTroApplication.getInstance().nextSequence(), DeviceInfo.getBatteryLevel(context), "Test",
                DeviceInfo.getDeviceId(context), "TRACKER");
        // Logs the exact payload before it is queued.
        Log.d("SendMyLocationService", packet.getPayload());
        PacketSender.getInstance().send(packet, queueId);
        return Result.success();
    }
}
