/*
 * State lives in the fields and is touched by the main-thread handler's two runnables, the EVENT
 * receiver, the location callback and the upload callbacks. onStartCommand sets up a trip and
 * posts fix, a location request each minute, and tick, one second of countdown each time. tick and
 * onEvent end in fireAlarm or endTrip, and endTrip is the path that stops the runnables, tells the
 * home screen and stops the service. onDestroy covers a stop from elsewhere. Every packet goes
 * through sendPacket, which reads the last stored fix.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.location.NotificationHelper;
import location.LocationCallback;
import location.LocationHelper;
import location.LocationUtils;
import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketListener;
import packets.PacketSender;
import permissions.DeviceInfo;
import permissions.ReceiverRegistrar;
import permissions.ServerUrls;
import transport.ImageUploadRequest;
import transport.UploadRequest;

/**
 * "On my way": counts down the trip time (DESTINATION_TIME minutes; with DESTINATION_TRACKING_ENABLED
 * also a destination address) as a foreground service and tells the home screen the time left
 * every second (ON_MY_WAY_ALARM_BROADCAST, "" when the trip ends). The start, "send now", "add a
 * minute", cancel and each picture go to the alarm handler as ON MY WAY packets with the last
 * position, with the delayed-alarm codes of the configuration. When the time runs out, or on "send
 * now", the ON MY WAY alarm opens (MapAlarmsActivity), which sends on this service's request.
 * The dialog's controls arrive as broadcasts with an EVENT extra.
 */
public class OnMyWayService extends Service implements LocationCallback {

    /**
     * The dialog's control broadcasts use this action. onCreate registers the receiver for it, so
     * events reach onEvent only while the service exists.
     */
    private static final String ACTION = "com.renvatro.android.PanicAssistant.service.impl.OnMyWayService";
    private static final String TIME_BROADCAST = "com.renvatro.android.PanicAssistant.ON_MY_WAY_ALARM_BROADCAST";
    private static final String IMAGE_BROADCAST = "ON_MY_WAY_IMAGE_BROADCAST";
    private static final long FIX_INTERVAL_MS = 60000L;

    /** The alarm-handler request of every ON MY WAY packet, this service's and the alarm screen's. */
    public static long requestId = PacketSender.getInstance().register(
            new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));

    /**
     * The handler is tied to the main looper, so tick and fix run on the main thread one after the
     * other and never overlap.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver eventReceiver;
    private long remainingSeconds;
    /**
     * This is true from a start with extras until endTrip or onDestroy; onEvent and the onDestroy
     * broadcast both depend on it.
     */
    private boolean running;
    private boolean trackingDestination;
    private String destinationText = "";
    /**
     * -1 means there is no upload to cancel.
     */
    private long uploadId = -1;

    /**
     * Until onLocationChanged first runs, packets carry these default values.
     */
    private String latitude = "0";
    private String longitude = "0";
    private String accuracy = "0";
    private String method = "OFF";
    private float bearing;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            // The first tick comes a second after the start, so a 0-minute trip goes from 0 to -1
            // and fires at once. A 1-minute trip fires on the 60th tick.
            if (remainingSeconds <= 0) {
                fireAlarm();
            } else {
                broadcastTime();
                // Reposting itself keeps the countdown going until the time runs out or endTrip
                // clears the handler.
                handler.postDelayed(this, 1000L);
            }
        }
    };

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            LocationHelper.requestLocation(OnMyWayService.this, OnMyWayService.this);
            // The request repeats every minute until the handler's messages are removed.
            handler.postDelayed(this, FIX_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        eventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onEvent(intent);
            }
        };
        ReceiverRegistrar.register(this, eventReceiver, new IntentFilter(ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on every start, including one without extras, before any early return.
        startForegroundNotification();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras == null) {
            // A start without extras, such as one with a null intent, keeps a running trip going
            // and stops an idle service.
            if (!running) stopSelf();
            return START_NOT_STICKY;
        }
        int minutes = extras.getInt("DESTINATION_TIME", 0);
        trackingDestination = extras.getBoolean("DESTINATION_TRACKING_ENABLED", false);
        // For example, 15 minutes with tracking, address "A" and distance text "2 km" give "15
        // min: A (2 km)"; without tracking the text is just "15 min".
        destinationText = minutes + " min";
        if (trackingDestination) {
            destinationText += ": " + extras.getString("DESTINATION_TRACKING_ADDRESS", "") + " ("
                    + extras.getString("DESTINATION_TRACKING_DISTANCE_TEXT", "") + ")";
        }
        // The 60L keeps the product in long arithmetic.
        remainingSeconds = minutes * 60L;
        running = true;
        // A second start replaces the trip: pending ticks and fixes are removed first, so only one
        // countdown and one location loop run.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(fix);
        handler.post(fix);
        // The full time shows at once, before the first tick lowers it.
        broadcastTime();
        handler.postDelayed(tick, 1000L);
        // Every start, including a repeated one, sends a start packet without a photo.
        sendPacket(RenvaTroApplication.mAppConfigData.getSosDelayedTimerStartCode(), "", destinationText);
        return START_NOT_STICKY;
    }

    private void onEvent(Intent intent) {
        String event = intent.getStringExtra("EVENT");
        // Controls that arrive when no trip is running are ignored.
        if (event == null || !running) return;
        switch (event) {
            case "TIMER NOW":
                sendPacket(RenvaTroApplication.mAppConfigData.getSosDelayedNowCode(), "", destinationText);
                // The "now" packet is sent before the alarm screen opens.
                fireAlarm();
                break;
            case "TIMER_MIN":
                // The minute is added to the running count, so the broadcast right after already
                // shows it.
                remainingSeconds += 60;
                sendPacket(RenvaTroApplication.mAppConfigData.getSosDelayedMinCode(), "", destinationText);
                broadcastTime();
                break;
            case "TIMER_CANCEL":
                sendPacket(RenvaTroApplication.mAppConfigData.getSosDelayedTimerCancelCode(), "", destinationText);
                endTrip();
                break;
            case "SEND_IMAGE":
                sendImage(intent.getStringExtra("PHOTO_PATH"), intent.getStringExtra("SIMPLE_PHOTO_PATH"));
                break;
            case "CANCEL_IMAGE":
                // Only the upload registered last is cancelled, and uploadId is reset so a second
                // cancel does nothing.
                if (uploadId != -1) PacketSender.getInstance().cancel(uploadId);
                uploadId = -1;
                // Progress 100 is reported as if the upload had finished.
                broadcastImage("ON_MY_WAY_IMAGE_PROGRESS", 100);
                break;
        }
    }

    /** Ends the trip without an alarm: the home screen's dialog closes and the service stops. */
    private void endTrip() {
        running = false;
        // Removes both tick and fix, including a tick that is already posted.
        handler.removeCallbacksAndMessages(null);
        sendBroadcast(new Intent(TIME_BROADCAST).setPackage(getPackageName()).putExtra("ON_MY_WAY_ALARM_TIME", "")
                .putExtra("ON_MY_WAY_TRACKING_DESTINATION", trackingDestination));
        // running is already false when onDestroy follows, so the home screen gets no second ""
        // broadcast.
        stopSelf();
    }

    /** The trip time is over (or "send now"): the ON MY WAY alarm screen takes over. */
    private void fireAlarm() {
        // endTrip runs first, so the countdown, the location loop and the service stop before the
        // alarm screen starts.
        endTrip();
        Intent alarm = new Intent(this, MapAlarmsActivity.class);
        alarm.putExtra("code", RenvaTroApplication.Companion.getAlarmCode("ON MY WAY"));
        alarm.putExtra("cancelCode", RenvaTroApplication.Companion.getCancelCode("ON MY WAY"));
        alarm.putExtra("alarm", "ON MY WAY");
        alarm.putExtra("fromService", true);
        alarm.putExtra("mode", "alarm_delayed");
        // An activity started from a service context needs NEW_TASK.
        alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(alarm);
    }

    private void broadcastTime() {
        // For example, 3725 s gives 3725 / 3600 = 1 h, 3725 % 3600 = 125 s, 125 / 60 = 2 min and
        // 3725 % 60 = 5 s, shown as "01:02:05".
        long hours = remainingSeconds / 3600;
        long minutes = remainingSeconds % 3600 / 60;
        long seconds = remainingSeconds % 60;
        // Locale.US keeps the digits ASCII whatever the device language is.
        sendBroadcast(new Intent(TIME_BROADCAST).setPackage(getPackageName())
                .putExtra("ON_MY_WAY_ALARM_TIME", String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds))
                .putExtra("ON_MY_WAY_TRACKING_DESTINATION", trackingDestination));
    }

    private void broadcastImage(String key, Object value) {
        Intent intent = new Intent(IMAGE_BROADCAST).setPackage(getPackageName());
        // Callers pass only an Integer (progress) or a Boolean (status); any other type fails on
        // the Boolean cast.
        if (value instanceof Integer) intent.putExtra(key, (Integer) value);
        else intent.putExtra(key, (Boolean) value);
        sendBroadcast(intent);
    }

    /** Uploads the picture (as the alert screens do), then sends its name in an ON MY WAY packet. */
    private void sendImage(String path, final String name) {
        // Without PHOTO_PATH nothing is uploaded and no progress is broadcast.
        if (path == null) return;
        String folder = "sharedimages%5Cpostimages";
        // Each picture registers a fresh upload request, and uploadId then points at the newest
        // one.
        uploadId = PacketSender.getInstance().register(new UploadRequest(
                "/rest/upload/new?search=renvatroMiscFile&path=" + folder + ServerUrls.getQuerySuffix(false),
                RenvaTroApplication.mAppConfigData.getLoginToken()));
        broadcastImage("ON_MY_WAY_IMAGE_PROGRESS", 0);
        PacketSender.getInstance().send(new ImageUploadRequest(new PacketListener() {
            @Override
            public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                broadcastImage("ON_MY_WAY_IMAGE_STATUS", false);
            }

            @Override
            public void onSuccess(String packetId, long responseCode, String response) {
                try {
                    // Only a response that parses as a JSON array counts as a finished upload;
                    // anything else reports a failed status.
                    new JSONArray(response);
                    broadcastImage("ON_MY_WAY_IMAGE_PROGRESS", 100);
                    broadcastImage("ON_MY_WAY_IMAGE_STATUS", true);
                    // The picture's name (SIMPLE_PHOTO_PATH) goes out as a further packet with the
                    // start code, this time carrying the photo.
                    sendPacket(RenvaTroApplication.mAppConfigData.getSosDelayedTimerStartCode(), name, destinationText);
                } catch (JSONException e) {
                    broadcastImage("ON_MY_WAY_IMAGE_STATUS", false);
                }
            }

            @Override
            public void onFailure(String packetId, long attempt) {
                broadcastImage("ON_MY_WAY_IMAGE_STATUS", false);
            }
        }, path, "image/jpeg"), uploadId);
    }

    private void sendPacket(String code, String photo, String message) {
        // The geofence status is computed only when more than two geofence coordinates are stored;
        // otherwise "V" is sent. Before the first fix, it works from the default "0" strings.
        String geofence = RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2
                ? LocationUtils.getGeofenceStatus(Double.parseDouble(latitude), Double.parseDouble(longitude), Float.parseFloat(accuracy))
                : "V";
        AlarmPacket packet = new AlarmPacket(new PacketListener() {
            @Override
            public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                // When the sender falls back to SMS, the messages go to the application's SMS
                // queue; success and failure need no action here.
                RenvaTroApplication.getInstance().getSmsQueue().enqueue(smsMessages, smsNumber, true);
            }

            @Override
            public void onSuccess(String packetId, long responseCode, String response) {
            }

            @Override
            public void onFailure(String packetId, long attempt) {
            }
        }, new Date().getTime(), "ON MY WAY", RenvaTroApplication.getInstance().nextPacketId(),
                Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()), code, DeviceInfo.getDeviceId(this),
                latitude, longitude, accuracy, method, Math.round(DeviceInfo.getBatteryLevel(this)), Math.round(bearing),
                "6", "", photo, message, "", geofence);
        packet.setPersistent(true);
        PacketSender.getInstance().send(packet, requestId);
    }

    @Override
    public void onLocationChanged(LocationHelper helper, Double longitude, Double latitude, float accuracy,
                                  String provider, float bearing, float speed) {
        // The callback passes longitude before latitude, and each is stored under its own name.
        // Locale.US keeps a dot as the decimal separator, which Double.parseDouble in sendPacket
        // needs.
        this.latitude = String.format(Locale.US, "%.7f", latitude);
        this.longitude = String.format(Locale.US, "%.7f", longitude);
        this.accuracy = String.valueOf(accuracy);
        this.method = provider;
        this.bearing = bearing;
    }

    private void startForegroundNotification() {
        String title = RenvaTroApplication.mAppConfigData.getBtnOnMyWay();
        // A missing or empty button title from the configuration falls back to the on_my_way
        // string.
        if (title == null || title.isEmpty()) title = getString(R.string.on_my_way);
        Notification notification = new NotificationHelper(getApplicationContext())
                .createSimpleNotification(title, "").setOngoing(true).build();
        // From Android 13 (TIRAMISU) on, the service declares the location foreground type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startForeground(1201, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1201, notification);
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        // The receiver registered in onCreate is removed here, so controls sent after the service
        // ends reach nothing.
        unregisterReceiver(eventReceiver);
        // A trip that is still running, for example when the service is stopped from outside, gets
        // its "" time broadcast here, which endTrip otherwise sends.
        if (running) {
            running = false;
            sendBroadcast(new Intent(TIME_BROADCAST).setPackage(getPackageName()).putExtra("ON_MY_WAY_ALARM_TIME", ""));
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
