/*
 * A foreground service that sends one battery alarm packet for each low-battery episode the system
 * reports. When it is started, it registers receivers for the low-battery and battery-okay
 * broadcasts and shows its notification. On a low broadcast it registers a request with
 * PacketSender and takes a new packet id and the battery level. It then waits for the last known
 * location, updates the geofence status and sends the packet. The batteryLowSent flag is set on
 * low and cleared on okay, so only the first low broadcast of an episode sends anything.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketSender;
import app.location.LastLocationFetcher;
import app.location.NotificationHelper;
import androidx.core.app.NotificationCompat;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import java.util.Date;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import permissions.DeviceInfo;
import permissions.ReceiverRegistrar;
import permissions.ServerUrls;
import permissions.AlarmConstants;
import location.LocationUtils;

/**
 * Servicio en primer plano que envía una alarma cuando el sistema informa batería baja.
 */
public final class BatteryService extends Service {

    /**
     * Starts at -1 and is pre-incremented when each packet is built, so the first packet carries
     * 0, the next 1, and so on; nothing resets it while the service lives.
     */
    private int packetCounter = -1;
    private int packetId;
    private Context context;
    /**
     * Set by the low-battery receiver from PacketSender.register; sendBatteryAlarm falls back to 0
     * while it is still null.
     */
    private Long pendingRequestId;
    /**
     * Stays "V" unless updateLocationStatus runs with enough geofence coordinates; otherwise a
     * packet keeps the last computed value.
     */
    private String locationStatus = "V";
    private Location lastLocation;
    private final LastLocationFetcher lastLocationFetcher = new LastLocationFetcher();

    private NotificationHelper notificationHelper;
    private NotificationCompat.Builder builder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The packet takes packetId from the latest receiver call, the next counter value, the current
     * time and the percentage read at broadcast time.
     */
    private final AlarmPacket createBatteryPacket(Context context, int intPercentaje) {
        return new AlarmPacket(
                null,
                new Date().getTime(),
                AlarmConstants.BATTERY_ALARM_TYPE,
                packetId,
                ++packetCounter,
                RenvaTroApplication.Companion.getInstance().getLowBatteryAlarmCode(),
                DeviceInfo.getDeviceId(context),
                "0",
                "0",
                "0",
                "",
                intPercentaje,
                0,
                "",
                "",
                "",
                "",
                "",
                this.locationStatus
        );
    }

    private void updateLocationStatus() {
        // The status is computed only when the geofence has at least three coordinates; without a
        // fix the call gets 0.0, 0.0 and accuracy 0.
        if (RenvaTroApplication.getGeocercaDealer().getGeocercaCoords().size() > 2) {
            locationStatus = LocationUtils.getGeofenceStatus(
                    lastLocation != null ? lastLocation.getLatitude() : 0.0,
                    lastLocation != null ? lastLocation.getLongitude() : 0.0,
                    lastLocation != null ? lastLocation.getAccuracy() : 0
            );
        }
    }

    /**
     * Set before the location request, so a second low broadcast that arrives while the fetch is
     * still pending returns early and sends no second alarm.
     */
    private boolean batteryLowSent;

    private final BroadcastReceiver lowBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryService.this.setContext(context);
            if (batteryLowSent) {
                return;
            }
            // The request is registered before the location fetch starts, so its id is ready when
            // the deferred send runs.
            pendingRequestId = PacketSender.getInstance().register(
                    new AlarmRequest(
                            "/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)
                    )
            );
            packetId = RenvaTroApplication.Companion.getInstance().nextPacketId();
            // The level is read now rather than when the location arrives.
            int intPercentaje = (int) DeviceInfo.getBatteryLevel(BatteryService.this);

            Log.d("BATTERY SERVICE", "battery low event sent");
            batteryLowSent = true;
            // The device's last known fix may be handed back after this returns, so the status and
            // the packet wait for it.
            lastLocationFetcher.getLastLocation(context, location -> {
                // lastLocation must be set before updateLocationStatus reads it, and the packet is
                // built afterwards so it carries the new status.
                lastLocation = location;
                updateLocationStatus();
                sendBatteryAlarm(context, intPercentaje);
                return Unit.INSTANCE;
            });
        }
    };

    /**
     * Clearing the flag lets the next low-battery broadcast send a new alarm.
     */
    private final BroadcastReceiver batteryOkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("BATTERY SERVICE", "battery restaured");
            batteryLowSent = false;
        }
    };

    private void showForegroundNotification() {

        Class<?> mainActivityClass = getApplicationContext().getClass();

        Intent intent = new Intent(this, mainActivityClass);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationHelper = new NotificationHelper(getApplicationContext());
        String text = notificationHelper.getCurrentNotificationText();
        // With no current text the notification shows only this service's string; otherwise that
        // string is appended after " - ".
        if (text.length() == 0) {
            text = getString(R.string.notification_content);
        } else {
            text = text + " - " + getString(R.string.notification_content);
        }
        builder = notificationHelper.createPriorityNotification(getText(R.string.notification_title).toString(), text);
        Notification notification = builder.build();
        builder.setContentIntent(pIntent);
        startForeground(400, notification);
    }

    private void sendBatteryAlarm(Context context, int percentage) {

        // The packet goes out only when an account id exists and parses to a non-zero number; an
        // id that is not numeric makes parseInt throw NumberFormatException.
        if (RenvaTroApplication.mAppConfigData.getAccountId() != null
                && Integer.parseInt(RenvaTroApplication.mAppConfigData.getAccountId()) != 0) {

            PacketSender.getInstance().send(
                    createBatteryPacket(context, percentage),
                    pendingRequestId != null ? pendingRequestId : 0
            );
        }
    }

    @Override
    public void onDestroy() {
        Log.d("BATTERY SERVICE", "OFF");
        // notificationHelper is assigned only in showForegroundNotification, which runs right
        // after both receivers are registered, so a non-null value shows that the registration
        // branch ran.
        if (notificationHelper != null) {
            unregisterReceiver(lowBatteryReceiver);
            unregisterReceiver(batteryOkReceiver);
            notificationHelper.removeTextFromNotification(builder, getString(R.string.notification_content));
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BATTERY SERVICE", "ON");
        String action = intent != null ? intent.getAction() : null;
        // A stop request leaves the receivers untouched here; they are unregistered in onDestroy
        // after stopSelf.
        if (action != null && Intrinsics.areEqual(action, "com.renvatro.android.smartpanicsNG.STOP_BATTERY_SERVICE")) {
            removeNotificationAndStop();
        } else {
            // Both receivers are registered again on every start without the stop action.
            ReceiverRegistrar.INSTANCE.register(
                    this,
                    lowBatteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_LOW)
            );
            ReceiverRegistrar.INSTANCE.register(
                    this,
                    batteryOkReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_OKAY)
            );
            showForegroundNotification();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The service's text is removed from the shared notification before stopping; without a helper
     * there is nothing to remove.
     */
    private void removeNotificationAndStop() {
        if (notificationHelper != null) {
            notificationHelper.removeTextFromNotification(builder, getString(R.string.notification_content));
        }
        this.stopSelf();
    }

    public final void setContext(Context context) {
        this.context = context;
    }
}
