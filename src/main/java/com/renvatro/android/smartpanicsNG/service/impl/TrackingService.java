/*
 * Runs as a foreground service that listens to network and GPS location fixes and decides, for
 * each fix, whether to report it. A fix goes to the position endpoint when the device has moved at
 * least the configured distance or the configured interval has passed; inaccurate recent fixes are
 * held back. Each fix is also checked for low battery and speeding, with one alarm packet per
 * episode sent to the alarm endpoint. The listener registration is renewed after most fixes, and a
 * Timer armed with each registration switches to unthrottled updates when no renewal follows
 * within the interval. The last reported fix is kept in SharedPreferences.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import permissions.DeviceInfo;
import permissions.FeatureFlags;
import permissions.ServerUrls;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

import app.location.NotificationHelper;

import geo.LocationUtils;

import alerts.AlertSender;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import packets.Packet;
import packets.PacketListener;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.LocationPacket;
import packets.PacketSender;

import tracking.TrackingConfig;

public class TrackingService extends Service implements LocationListener {

    /**
     * Id of the foreground notification, passed once to startForeground.
     */
    private int notificationId = 1000;

    /**
     * Report thresholds, loaded from TrackingConfig on every onStartCommand: distance in meters,
     * and the interval converted from minutes to seconds.
     */
    private int distanceMeters;
    private int intervalSeconds;
    /**
     * Armed by scheduleLocationRetry and cancelled by stopLocationUpdates; a cancelled Timer
     * cannot be reused, so each restart creates a new one.
     */
    private Timer retryTimer;

    private final int fixedLimit = 10;
    /**
     * One-shot flags for the speeding and low-battery alarms: set when an alarm is attempted,
     * cleared when the condition ends or the send fails.
     */
    boolean maxSpeedAlertSent = false;
    boolean lowBatteryAlertSent = false;

    /**
     * Endpoint handles from PacketSender.register, obtained once in onCreate and used for every
     * send.
     */
    private long positionRequestId;
    private long alarmRequestId;

    /**
     * Session Data
     */
    boolean firstFix = true;
    /**
     * Baseline for the time and distance deltas in onLocationChanged; they change only on the
     * first fix after a start and whenever a fix is reported.
     */
    private Date lastFixTime;
    private Location lastLocation;
    private LocationManager locationManager;
    /**
     * True when the start intent carried EXTRA_FORCED; every fix is then reported, and the
     * listener registration is left as is after a report.
     */
    private boolean forced = false;

    /**
     * A geofence check needs at least three coordinates to enclose an area; with two or fewer the
     * status is "V" and LocationUtils is not called.
     */
    private String getGeofenceStatus(double latitude, double longitude, float accuracy) {
        String geofenceStatus;
        if (RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2)
            geofenceStatus = LocationUtils.checkGeofence(latitude, longitude, accuracy);
        else
            geofenceStatus = "V";
        return geofenceStatus;
    }

    @Override
    public void onCreate() {
        // The location manager is obtained here because startLocationUpdates and
        // stopLocationUpdates rely on it from onStartCommand onward.
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        positionRequestId = PacketSender.getInstance().register(new AlarmRequest("/Rest/p_posicionesSP/" + ServerUrls.getQuerySuffix(true)));
        alarmRequestId = PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));

        restoreLastLocation();

        // Foreground notification
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationHelper nh = new NotificationHelper(this);
        NotificationCompat.Builder builder = nh.createPriorityNotification(
                getText(R.string.app_name).toString(),
                getText(R.string.message_tracking).toString());

        builder.setSmallIcon(R.drawable.ic_action_action_room);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        // Keeps the service in the foreground with this notification while tracking runs.
        startForeground(notificationId, notification);
    }

    /**
     * Restores the last reported fix only when a TRACKING_DATE was saved; coordinates come back at
     * float precision, because saveLastLocation stores them as floats.
     */
    private void restoreLastLocation() {
        SharedPreferences prefs = this.getSharedPreferences(FeatureFlags.PREFS_NAME, MODE_PRIVATE);

        if(prefs.contains("TRACKING_DATE")) {
            long prevDate = prefs.getLong("TRACKING_DATE", 0);
            this.lastFixTime = new Date(prevDate);

            // The provider string is empty because this Location is rebuilt from preferences
            // rather than taken from a provider.
            this.lastLocation = new Location("");
            this.lastLocation.setLatitude(prefs.getFloat("TRACKING_LAT", 0));
            this.lastLocation.setLongitude(prefs.getFloat("TRACKING_LNG", 0));
        }
    }

    @Override
    public void onDestroy() {
        //STOP TIMER
        stopLocationUpdates();

        // Reports the stop through AlertSender, with the timestamp split into its first eight and
        // next six characters.
        String sDate1 = DeviceInfo.currentTimestamp();
        AlertSender sendSms = new AlertSender();
        sendSms.send("TRACKING SERVICE stopped", sDate1.substring(0, 8), sDate1.substring(8, 14), "", "", "", "");
        Log.d("TrackingService", "Service Destroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After a START_STICKY restart the system may deliver a null intent; the resulting
        // exception is caught and tracking runs unforced.
        try {
            forced = intent.getBooleanExtra("EXTRA_FORCED", false);
        } catch (RuntimeException ex) {
            forced = false;
        }

        distanceMeters = TrackingConfig.getDistance();
        // An interval of 5 minutes gives 300 seconds, which drives both the report check and the
        // retry delay.
        intervalSeconds = TrackingConfig.getIntervalMinutes() * 60;

        String sDate1 = DeviceInfo.currentTimestamp();
        AlertSender sendSms1 = new AlertSender();


        String message;

        if (forced) {
            message = "TRACKING SERVICE FORCED. Distance: " + TrackingConfig.getDistance() + " mts. Time: " + TrackingConfig.getIntervalMinutes() + " min";
            sendSms1.send(message, sDate1.substring(0, 8), sDate1.substring(8, 14), "", "", "", "");
            message = "Forced Service Started. Time: ";
        } else {
            message = "TRACKING SERVICE STARTED. Distance: " + TrackingConfig.getDistance() + " mts. Time: " + TrackingConfig.getIntervalMinutes() + " min";
            sendSms1.send(message, sDate1.substring(0, 8), sDate1.substring(8, 14), "", "", "", "");
            message = "Service Started. Time: ";
        }

        Log.i("TrackingService", message + intervalSeconds + ". Distance: " + distanceMeters);

        // Each start resets firstFix, so the next fix is reported at once and becomes the new
        // baseline.
        firstFix = true;
        startLocationUpdates();

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Always tears down the previous registration and timer first, so calling this after every fix
     * never stacks listeners or timers.
     */
    private void startLocationUpdates() {
        stopLocationUpdates();

        //Verifica que tenga los permisos adecuados. De lo contrario, genera un mensaje,
        //pero no termina el servicio...
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either location permission no listener is registered, but the retry timer is
            // still armed below.
            String sDate1 = DeviceInfo.currentTimestamp();
            AlertSender sendSms1 = new AlertSender();
            sendSms1.send("TRACKING SERVICE NEED LOC PERMISSION", sDate1.substring(0, 8), sDate1.substring(8, 14), "", "", "", "");

        } else {
            // With speed alerts enabled, updates come at least 60 s and 100 m apart; otherwise at
            // least 10 s and distanceMeters apart. For example, a maximum speed of 0 and a
            // distance of 200 give 10000 ms and 200 m.
            long minTimeMs = TrackingConfig.getMaxSpeed() > 0 ? 60 : 10;
            float minDistanceM = TrackingConfig.getMaxSpeed() > 0 ? 100 : distanceMeters;

            // Both providers may be registered at once, and the same listener receives fixes from
            // either.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                //Tiempo en ms
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMs * 1000, minDistanceM, this);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMs * 1000, minDistanceM, this);
            }
        }

        // The timer fires once after intervalSeconds unless a later startLocationUpdates or
        // stopLocationUpdates cancels it first.
        scheduleLocationRetry();
    }

    /**
     * Called only after a report, when lastFixTime and lastLocation are both set; commit writes
     * synchronously.
     */
    private void saveLastLocation() {
        SharedPreferences prefs = this.getSharedPreferences(FeatureFlags.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("TRACKING_DATE", lastFixTime.getTime());
        editor.putFloat("TRACKING_LAT", (float) lastLocation.getLatitude());
        editor.putFloat("TRACKING_LNG", (float) lastLocation.getLongitude());
        editor.commit();
    }

    /**
     * If no restart happens within intervalSeconds, re-registers both providers with zero minimum
     * time and distance, so fixes arrive as fast as the providers give them until the next restart
     * brings back the throttled settings.
     */
    private void scheduleLocationRetry() {
        retryTimer = new Timer();
        retryTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final Runnable runnable = new Runnable() {
                    public void run() {
                        //Verifica que tenga los permisos adecuados.
                        if (ContextCompat.checkSelfPermission(TrackingService.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(TrackingService.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


                            locationManager.removeUpdates(TrackingService.this);

                            //Distancia en metros. 0 para actualizar por time only
                            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, TrackingService.this);
                            }
                            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, TrackingService.this);
                            }
                        }
                    }

                };

                // requestLocationUpdates with a listener needs a thread with a Looper, and the
                // Timer thread has none, so the work is posted to the main looper.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        }, intervalSeconds * 1000);
    }

    private void cancelRetryTimer() {
        if (retryTimer != null) {
            retryTimer.cancel();
        }
    }

    /**
     * removeUpdates runs only when a location permission is held; the timer is cancelled either
     * way.
     */
    private void stopLocationUpdates() {
        cancelRetryTimer();
        //Verifica que tenga los permisos adecuados. De lo contrario, genera un mensaje,
        //pero no termina el servicio...
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        } else {
            locationManager.removeUpdates(this);
        }
    }

    /**
     * Not bindable; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Below 10 percent a low-battery alarm is attempted; at or above it the flag resets, so a
        // later drop alarms again.
        if (TrackingConfig.isLowBatteryAlertEnabled()) {
            if (DeviceInfo.getBatteryLevel(this) < 10)
                reportLowBattery(location);
            else
                lowBatteryAlertSent = false;
        }

        // Speed comes in m/s, and multiplying by 3.6 gives km/h: 25 m/s becomes 90, which triggers
        // with a maximum of 90. Only one alarm is sent per speeding episode.
        if (TrackingConfig.getMaxSpeed() > 0 && Math.round(location.getSpeed() * 3.6) >= TrackingConfig.getMaxSpeed()) {
            if (!maxSpeedAlertSent)
                reportMaxSpeedExceeded(location);
        } else
            maxSpeedAlertSent = false;

        Date now = Calendar.getInstance().getTime();

        // On the first fix the baseline is the fix itself, so both deltas are 0 and the fix is
        // reported below.
        if (firstFix) {
            lastLocation = location;
            lastFixTime = now;
        }

        long timeDifference = now.getTime() - lastFixTime.getTime();

        long secDiff;
        secDiff = TimeUnit.MILLISECONDS.toSeconds(timeDifference);

        // distanceTo rounded to whole meters, compared against distanceMeters.
        int metersDiff = Math.round(location.distanceTo(lastLocation));

        Log.i("TrackingService", "Origen: " + location.getProvider() +
                " | Dif distancia: " + metersDiff + " | Dif tiempo: " + secDiff + " | Accuracy: " + location.getAccuracy());

        // Not moved far enough, or fix too inaccurate and recent: skip reporting unless forced
        boolean skipReport = !firstFix
                && ((secDiff < intervalSeconds && metersDiff < distanceMeters)
                    || (Math.round(location.getAccuracy()) >= 40 && secDiff <= 30))
                && !forced;

        // With an interval of 300 s and a distance of 100 m, a fix 120 s and 50 m on is skipped. A
        // fix 10 s on with 45 m accuracy is skipped even after moving 500 m, and a fix 310 s on is
        // reported. A skipped fix at least 60 s old returns and keeps the current registration; a
        // younger one falls through to re-register.
        if (skipReport) {
            if (secDiff >= 60)
                return;
        } else {
            // Reporting moves the baseline, persists it and sends it before any re-registration.
            firstFix = false;
            lastFixTime = now;
            lastLocation = location;

            saveLastLocation();

            Log.i("TrackingService", "Reportando " + location.getLatitude() + " - " + location.getLongitude() + " - " + location.getAccuracy());
            reportPosition(location);

            // A forced service keeps its current registration after a report instead of restarting
            // throttled updates.
            if (forced) {
                return;
            }
        }

        // Re-registering also re-arms the retry timer, so the retry countdown restarts from here.
        startLocationUpdates();
    }

    /**
     * Status and provider callbacks need no action; fixes are handled only in onLocationChanged.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    /**
     * Sends at most one LOW_BATTERY alarm per low episode. The flag is set before the account
     * check, so with no account (null or 0) the episode passes without a send.
     */
    public void reportLowBattery(Location location) {
        if (lowBatteryAlertSent)
            return;
        lowBatteryAlertSent = true;

        if (RenvaTroApplication.mAppConfigData.getAccountId() == null || Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()) == 0)
            return;

        String status;
        status = getGeofenceStatus(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        Packet packet = new AlarmPacket(
                new PacketListener() {
                    @Override
                    public void onSmsFallback(List<String> data, String requestId) {
                        RenvaTroApplication.getInstance().getSmsQueue().enqueue(data, requestId, true);
                    }

                    @Override
                    public void onSuccess(String message, long elapsed, String requestId) {
                        lowBatteryAlertSent = true;
                    }

                    @Override
                    public void onFailure(String requestId, long packetId) {
                        lowBatteryAlertSent = false;
                    }
                },
                new Date().getTime(),
                "LOW_BATTERY",
                RenvaTroApplication.getInstance().nextPacketId(),
                0,
                "SPLB",
                DeviceInfo.getDeviceId(this),
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                String.valueOf(location.getAccuracy()),
                LocationUtils.getProviderCode(location.getProvider()),
                Math.round(DeviceInfo.getBatteryLevel(this)),
                Math.round(location.getBearing()),
                "0",
                "",
                "",
                String.valueOf(Math.round(location.getSpeed() * 3.6)),
                "", status);

        // When SMS backup is disabled in the application (value 0), the packet is marked not to
        // use the SMS path.
        if (RenvaTroApplication.getInstance().getSmsBackupEnabled() == 0)
            packet.setSmsBackup(false);

        // The listener clears the flag on failure, letting the next fix under 10 percent try
        // again; SMS fallback data goes to the application's SMS queue.
        PacketSender.getInstance().send(packet, alarmRequestId);
    }

    /**
     * Follows the same pattern as reportLowBattery with the "SPEV" code, but without the
     * SMS-backup switch.
     */
    public void reportMaxSpeedExceeded(Location location) {
        maxSpeedAlertSent = true;
        if (RenvaTroApplication.mAppConfigData.getAccountId() == null || Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()) == 0)
            return;

        String status;
        status = getGeofenceStatus(location.getLatitude(), location.getLongitude(), location.getAccuracy());

        AlarmPacket packet = new AlarmPacket(
                new PacketListener() {
                    @Override
                    public void onSmsFallback(List<String> data, String requestId) {
                        RenvaTroApplication.getInstance().getSmsQueue().enqueue(data, requestId, true);
                    }

                    @Override
                    public void onSuccess(String message, long elapsed, String requestId) {
                        maxSpeedAlertSent = true;
                    }

                    @Override
                    public void onFailure(String requestId, long packetId) {
                        maxSpeedAlertSent = false;
                    }
                },
                new Date().getTime(),
                "MAX_SPEED_EXCEEDED",
                RenvaTroApplication.getInstance().nextPacketId(),
                0,
                "SPEV",
                DeviceInfo.getDeviceId(this),
                String.valueOf(location.getLatitude()),
                String.valueOf(location.getLongitude()),
                String.valueOf(location.getAccuracy()),
                LocationUtils.getProviderCode(location.getProvider()),
                Math.round(DeviceInfo.getBatteryLevel(this)),
                Math.round(location.getBearing()),
                "0",
                "",
                "",
                String.valueOf(Math.round(location.getSpeed() * 3.6)),
                "", status);

        PacketSender.getInstance().send(packet, alarmRequestId);
    }

    /**
     * Position reports take ids from nextSequence, separate from the nextPacketId numbering of
     * alarm packets, and go to the position endpoint registered in onCreate.
     */
    public void reportPosition(Location location) {
        long packetId = RenvaTroApplication.getInstance().nextSequence();
        Date now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).getTime();

        LocationPacket packet = new LocationPacket(location, now, packetId, DeviceInfo.getBatteryLevel(this), "Test", DeviceInfo.getDeviceId(this), "TRACKER");
        PacketSender.getInstance().send(packet, positionRequestId);
    }

}
