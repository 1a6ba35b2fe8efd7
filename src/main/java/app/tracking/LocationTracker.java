/*
 * Sends the device's position to the server on a timer and after movement, and raises a speed
 * alarm when the configured limit is reached. startTracking registers two request channels with
 * PacketSender, one for positions and one for alarms. Then, only in tracking mode 2, it starts two
 * CurrentLocationHelper feeds: one at the configured interval and one polled every minute that
 * passes on a fix only after enough distance. Both feeds share lastLocation and send accepted
 * fixes through processLocation, which checks speed and then sends the position. stopTracking
 * stops both feeds and cancels notification 400.
 */
package app.tracking;

import permissions.ServerUrls;
import permissions.DeviceInfo;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import app.location.CurrentLocationHelper;

import location.LocationUtils;

import alerts.AlertSender;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import packets.Packet;
import packets.PacketListener;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.LocationPacket;
import packets.PacketSender;

import tracking.TrackingConfig;

import kotlin.math.MathKt;

public final class LocationTracker {
    private final Context context;
    /**
     * Shared by both feeds: the distance feed measures from it, and both feeds replace it with
     * each new fix.
     */
    private Location lastLocation;
    private Date lastTimeUpdate;
    private boolean locationSending;
    private long positionRequestId;
    private long alarmRequestId;
    /**
     * Set once the server confirms a speed alarm; while it is true no further speed alarms are
     * sent, and only setSpeedAlarmAcknowledged changes it.
     */
    private boolean speedAlarmAcknowledged;
    private CurrentLocationHelper distanceUpdater;
    private CurrentLocationHelper timeUpdater;
    private CurrentLocationHelper.LocationListener2 timeCallback;
    private CurrentLocationHelper.LocationListener2 networkCallback;
    private float distanceThreshold;
    private int intervalMillis;
    private boolean started;

    public LocationTracker(Context context) {
        this.context = context;
    }

    /**
     * Asks LocationUtils for a geofence status only when the fence has more than two coordinates;
     * otherwise returns "V".
     */
    private final String getGeofenceStatus(double lat, double lng, float accuracy) {
        if (RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2)
            return LocationUtils.getGeofenceStatus(lat, lng, accuracy);
        return "V";
    }

    /**
     * Only mode 2 starts the location feeds; any other mode leaves them as they are. The interval
     * is configured in minutes, so 5 becomes 5 * 60 * 1000 = 300000 ms.
     */
    private final void applyTrackingSettings() {
        int trackingMode = TrackingConfig.getTrackingMode();
        if (trackingMode == 2) {
            int distanceInterval = TrackingConfig.getDistanceInterval();
            int timeInterval = TrackingConfig.getIntervalMinutes() * 60 * 1000;
            locationSending = false;

            distanceThreshold = distanceInterval;
            intervalMillis = timeInterval;
            startLocationUpdates(distanceThreshold, timeInterval);
        }
    }

    private final void cancelNotification() {
        // Removes this app's notification with id 400.
        NotificationManagerCompat.from(context).cancel(400);
    }

    private final Date currentTime() {
        Date time = Calendar.getInstance().getTime();
        return time;
    }

    /**
     * Must run before fixes arrive, because PacketSender returns the ids that sendLocation and
     * sendSpeedAlarm attach to each packet. Each startTracking call registers both endpoints
     * again.
     */
    private final void initTrackingIds() {
        long positionId = PacketSender.getInstance().register(new AlarmRequest("/Rest/p_posicionesSP/" + ServerUrls.getQuerySuffix(true)));
        positionRequestId = positionId;
        long alarmId = PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
        alarmRequestId = alarmId;
        // get values from config
        distanceThreshold = TrackingConfig.getDistanceInterval();
        intervalMillis = TrackingConfig.getIntervalMinutes() * 60 * 1000;
    }

    private final void sendSpeedAlarm(final Location location) {
        String geosafeStatus;
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        // No alarm is built unless a server IP is set and its port is non-zero; a port string that
        // is not a number makes parseInt throw NumberFormatException.
        if (companion.getMAppServerData().getIp() == null || Integer.parseInt(companion.getMAppServerData().getPort()) == 0)
            return;
        geosafeStatus = getGeofenceStatus(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        // On success the alarm is marked acknowledged, an SMS fallback queues the given messages
        // for the given number, and a failure is ignored. Speed is sent in km/h, so 25 m/s * 3.6 =
        // 90.
        Packet packet = new AlarmPacket(new PacketListener() {
            @Override
            public void onFailure(String packetId, long dateTime) {
            }

            @Override
            public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                RenvaTroApplication.getInstance().getSmsQueue().enqueue(smsMessages, smsNumber, true);
            }

            @Override
            public void onSuccess(String packetId, long dateTime, String response) {
                setSpeedAlarmAcknowledged(true);
            }
        }, new Date().getTime(), "MAX_SPEED_EXCEEDED", companion.getInstance().nextPacketId(), 0, "SPEV",
                DeviceInfo.getDeviceId(context), String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()), String.valueOf(location.getAccuracy()), LocationUtils.getProviderCode(location.getProvider()),
                Math.round(DeviceInfo.getBatteryLevel(context)),
                Math.round(location.getBearing()), "0", "", "",
                String.valueOf(Math.round(location.getSpeed() * 3.6)), "",
                geosafeStatus);

        Log.d("spTag", packet.getPayload());
        PacketSender.getInstance().send(packet, alarmRequestId);
    }

    /**
     * Speed arrives in m/s and is compared in km/h. With a limit of 80, a fix at 25 m/s gives 90
     * and sends an alarm unless one was already acknowledged; a limit of 0 or less turns the check
     * off. The position is sent in every case.
     */
    private final void processLocation(Location newLocation) {
        // Calculate speed
        int speedThreshold = TrackingConfig.getSpeedLimit();
        long speedKmh = Math.round(newLocation.getSpeed() * 3.6);
        if (speedThreshold > 0 && speedKmh >= speedThreshold) {
            // Send speed alert
            if (!speedAlarmAcknowledged) {
                sendSpeedAlarm(newLocation);
            }
        }

        sendLocation(newLocation);
    }

    private final void sendLocation(Location location) {
        Log.d("spTag", "sendLocation");
        long nextSequence = RenvaTroApplication.getInstance().nextSequence();
        // The Calendar's GMT zone affects only its fields; the Date it returns is the current
        // instant.
        Date gmtTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();
        LocationPacket locationPacket = new LocationPacket(location, gmtTime,
                nextSequence, DeviceInfo.getBatteryLevel(context),"Test",  DeviceInfo.getDeviceId(context), "TRACKER");
        Log.d("spTag", locationPacket.getPayload());
        PacketSender.getInstance().send(locationPacket, positionRequestId);
    }

    /**
     * Running feeds are stopped first, so repeated calls do not leave duplicate listeners. The
     * time feed uses intervalMillis, while the distance feed polls every 60 s and passes on a fix
     * only after distanceThreshold meters.
     */
    private final void startLocationUpdates(float distanceThreshold, int intervalMillis) {
        CurrentLocationHelper currentLocationHelper = timeUpdater;
        if (currentLocationHelper != null) {
            if (currentLocationHelper != null)
                currentLocationHelper.stopLocationUpdates();
        }
        CurrentLocationHelper currentLocationHelper2 = distanceUpdater;
        if (currentLocationHelper2 != null) {
            if (currentLocationHelper2 != null)
                currentLocationHelper2.stopLocationUpdates();
        }

        CurrentLocationHelper.LocationListener2 timeCallback = (Location location) -> onTimeUpdate(LocationTracker.this, location);
        this.timeCallback = timeCallback;
        timeUpdater = new CurrentLocationHelper(context, timeCallback, intervalMillis, true);
        timeUpdater.checkPermissionAndStart();

        CurrentLocationHelper.LocationListener2 networkCallback = (Location location) -> onDistanceUpdate(LocationTracker.this, distanceThreshold, location);
        // 1 minute
        long distanceIntervalMillis = 60000L;
        distanceUpdater = new CurrentLocationHelper(context, networkCallback, distanceIntervalMillis, true);
        distanceUpdater.checkPermissionAndStart();
    }

    /**
     * Each timed fix is processed unless tracking is paused, but the update time and lastLocation
     * are recorded even while paused, so the distance feed measures from the newest fix.
     */
    private static final void onTimeUpdate(LocationTracker locationTracker, Location location) {
        new AlertSender().send("TrackingService triggered by time");
        if (!TrackingConfig.isPaused()) {
            locationTracker.processLocation(location);
            locationTracker.lastLocation = location;
        }
        locationTracker.lastTimeUpdate = locationTracker.currentTime();
        locationTracker.lastLocation = location;
    }

    /**
     * Distance is measured from the last fix of either feed and rounded to whole meters; with a
     * threshold of 100, a move of 99.6 m rounds to 100 and is sent. lastLocation advances on every
     * fix, so several small moves never add up to the threshold.
     */
    private static final void onDistanceUpdate(LocationTracker locationTracker, float distanceThreshold, Location location) {
        new AlertSender().send("TrackingService triggered by distance");
        // Without an earlier fix, this fix only becomes the baseline.
        Location location2 = locationTracker.lastLocation;
        if (location2 == null) {
            locationTracker.lastLocation = location;
            return;
        }
        int distanceInMeters = MathKt.roundToInt(location.distanceTo(location2));
        Log.d("spTag", "DISTANCE Location New Job: " + location + " - diff: " + distanceInMeters);
        new AlertSender().send("TrackingService triggered by distance - diffInMeters: " + distanceInMeters);
        locationTracker.lastLocation = location;
        if (!TrackingConfig.isPaused()) {
            if (distanceInMeters >= distanceThreshold) {
                locationTracker.processLocation(location);
            }
        }
    }

    /**
     * The request ids are set in initTrackingIds before applyTrackingSettings starts the feeds
     * that can deliver a fix.
     */
    public final void startTracking() {
        Log.d("spTag", "initTrackingService ");
        started = true;

        initTrackingIds();
        applyTrackingSettings();
    }

    public final void setSpeedAlarmAcknowledged(boolean acknowledged) {
        speedAlarmAcknowledged = acknowledged;
    }

    /**
     * Both helpers and callbacks are cleared after being stopped, so a later startTracking builds
     * fresh ones; the null checks let this run even when tracking was never started.
     */
    public final void stopTracking() {
        Log.d("spTag", "stopSendingLocation in location manager ");
        locationSending = false;

        CurrentLocationHelper currentLocationHelper = timeUpdater;
        if (currentLocationHelper != null)
            currentLocationHelper.stopLocationUpdates();
        timeUpdater = null;
        timeCallback = null;
        currentLocationHelper = distanceUpdater;
        if (currentLocationHelper != null)
            currentLocationHelper.stopLocationUpdates();
        distanceUpdater = null;
        networkCallback = null;

        cancelNotification();
    }
}
