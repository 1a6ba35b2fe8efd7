/*
 * Runs as a foreground service base for a Bluetooth panic button and raises alarms when a subclass
 * asks it to. onCreate registers a receiver for adapter state changes, posts the foreground
 * notification and restores the stored button uuid if a button is paired. Subclasses call
 * checkBluetoothEnabled and checkPermissions before working with the adapter, record the button
 * with setButton, and report progress on the EventBus through notifyConnected and
 * notifySyncFailed. The receiver passes only the "on" state to the onBluetoothStateChanged hook.
 * Every diagnostic alert takes its date and time from one timestamp captured when the instance is
 * built.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import app.location.NotificationHelper;
import app.remotebutton.ConnectionState;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import alerts.AlertSender;

import packets.AlarmRequest;
import packets.PacketSender;

import permissions.AlarmConstants;
import permissions.ReceiverRegistrar;
import permissions.ServerUrls;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import state.AppState;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class BluetoothButtonService extends Service {

    /**
     * Holds no state; it is built once through the marker constructor with a null argument.
     */
    public static final Companion companion = new Companion(null);

    /**
     * The pattern gives 14 digits: characters 0 to 8 are the date part and 8 to 14 the time part,
     * which is how every substring call below splits it.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    /**
     * Formatted once per instance, so it is the service's creation time and not the time of any
     * later alert; it depends on dateFormat being declared above it, because field initializers
     * run in textual order.
     */
    private final String timestamp = dateFormat.format(new Date());

    /**
     * Null on devices without Bluetooth; checkBluetoothEnabled is the place that handles that
     * case.
     */
    private final BluetoothAdapter bluetoothAdapter;
    private String buttonName;
    /**
     * Stays false until a subclass calls setSynced(true); while it is false, notifySyncFailed
     * posts SYNC_FAILED.
     */
    private boolean synced;

    private String buttonUuid;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * service.
     */
    private final BroadcastReceiver stateReceiver;

    public BluetoothButtonService() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        buttonName = "";
        buttonUuid = "";
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents with no action or any other action are ignored.
                if (action != null && Intrinsics.areEqual(action, "android.bluetooth.adapter.action.STATE_CHANGED")) {
                    // The default Integer.MIN_VALUE never equals 12, so an intent without the
                    // state extra does not reach the hook.
                    int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", Integer.MIN_VALUE);
                    // 12 == BluetoothAdapter.STATE_ON
                    if (intExtra == 12) {
                        // Only the "on" state is forwarded, so the hook never sees turning-off,
                        // off or turning-on states.
                        BluetoothButtonService.this.onBluetoothStateChanged(intExtra);
                    }
                }
            }
        };
    }

    /**
     * The filter matches only the adapter state-change action that the receiver checks for.
     */
    private final IntentFilter createStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        return intentFilter;
    }

    /**
     * Uses the application context so the toast does not depend on any activity; Toast must be
     * shown from the main thread, which is why callers go through showMessage.
     */
    private static final void showToast(BluetoothButtonService bluetoothButtonService, String msg) {
        Toast.makeText(bluetoothButtonService.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only when an adapter exists and is enabled; in both failing cases it shows a
     * toast and returns false, with a different message for a missing adapter and for a disabled
     * one.
     */
    protected final boolean checkBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            String message = getString(R.string.bluetooth_unavailable);
            showMessage(message);
            return false;
        } else if (bluetoothAdapter.isEnabled()) {
            return true;
        } else {
            String message = getString(R.string.bluetooth_enable);
            showMessage(message);
            return false;
        }
    }

    /**
     * On API 31 and above, all three Bluetooth runtime permissions must be granted, and fine
     * location is required on every version; the Bluetooth check runs first, so if both are
     * missing only the Bluetooth alert is sent.
     */
    protected final boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= 31) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != PackageManager.PERMISSION_GRANTED || androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_ADVERTISE") != PackageManager.PERMISSION_GRANTED) {
                String message = getString(R.string.bluetooth_permission_required);
                showMessage(message);
                String date = timestamp.substring(0, 8);
                String time = timestamp.substring(8, 14);
                // The same alert text is sent whichever of the three Bluetooth permissions is
                // missing.
                new AlertSender().send("Bluetooth BLUETOOTH_CONNECT permission OFF", date, time, "", "", "");
                return false;
            }
        }
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            String message = getString(R.string.bluetooth_location_required);
            showMessage(message);
            String date = timestamp.substring(0, 8);
            String time = timestamp.substring(8, 14);
            new AlertSender().send("Bluetooth ACCESS_FINE_LOCATION permission OFF", date, time, "", "", "");
            return false;
        }
        return true;
    }

    protected final BluetoothAdapter getBluetoothAdapter() {
        return bluetoothAdapter;
    }

    protected final String getButtonName() {
        return buttonName;
    }

    protected final String getButtonUuid() {
        return buttonUuid;
    }

    protected final void notifyConnected() {
        EventBus.getDefault().post(ConnectionState.CONNECTED);
    }

    /**
     * Empty by default; the receiver calls it only with 12, so an override only has to handle that
     * value.
     */
    protected void onBluetoothStateChanged(int state) {
    }

    /**
     * Updates both fields and persists them in AppState, so a later service instance can restore
     * the uuid in onCreate.
     */
    protected final void setButton(String buttonUuid, String buttonName) {
        this.buttonName = buttonName;
        this.buttonUuid = buttonUuid;
        AppState.saveButtonUuid(buttonUuid);
        AppState.saveButtonName(buttonName);
    }

    protected final void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * Changes only the in-memory uuid, unlike setButton, which also persists the name and uuid.
     */
    protected final void setButtonUuid(String buttonUuid) {
        this.buttonUuid = buttonUuid;
    }

    /**
     * Once setSynced(true) has been called, failures are no longer reported on the EventBus.
     */
    protected final void notifySyncFailed() {
        if (!this.synced) {
            EventBus.getDefault().post(ConnectionState.SYNC_FAILED);
        }
    }

    /**
     * Tapping the notification opens HomeActivity with action "bt_config"; any exception while
     * building it or entering the foreground is caught and reported as an alert instead of
     * crashing the service.
     */
    protected final void showForegroundNotification() {
        try {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setAction("bt_config");
            // From API 31 a mutability flag must be given.
            PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
            Context applicationContext = getApplicationContext();
            NotificationHelper notificationHelper = new NotificationHelper(applicationContext);
            String title = getText(R.string.app_name).toString();
            String text = getText(R.string.service_btbutton_running).toString();
            androidx.core.app.NotificationCompat.Builder builder = notificationHelper.createPriorityNotification(title, text);
            builder.setContentIntent(activity);
            Notification notification = builder.build();
            // From API 29 the foreground type (connected device) is declared. Older versions
            // use the two-argument call. The notification id differs between the two branches.
            if (Build.VERSION.SDK_INT >= 29) {
                startForeground(325, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
            } else {
                startForeground(400, notification);
            }
        } catch (Exception e) {
            // The message may be null, in which case the alert text ends in "null".
            String message = e.getMessage();
            AlertSender alertSender = new AlertSender();
            String date = timestamp.substring(0, 8);
            String time = timestamp.substring(8, 14);
            alertSender.send("Shownotification " + message, date, time, "", "", "");
        }
    }

    /**
     * Posting to the main looper lets callers on any thread, such as the receiver or Bluetooth
     * callbacks, show a toast.
     */
    protected final void showMessage(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> showToast(this, msg));
    }

    /**
     * Takes code and cancel code from the app config for the stored alarm type. An unrecognized type
     * leaves type, code and cancel code empty but still starts the alarm service.
     */
    protected final void startAlertService() {
        // A diagnostic alert is sent before the alarm itself, stamped with the creation timestamp.
        AlertSender alertSender = new AlertSender();
        String date = timestamp.substring(0, 8);
        String time = timestamp.substring(8, 14);
        alertSender.send("Bluetooth startAlertService", date, time, "", "", "");
        // All three start empty and keep that value unless one of the branches below matches.
        String alarmType = "";
        String cancelCode = alarmType;
        String alarmCode = cancelCode;
        // Intrinsics.areEqual is null-safe, so an unset alarm type falls through every branch; for
        // example, a stored fire type takes the fire alarm and cancel codes from the app config
        // and the type "FIRE".
        if (Intrinsics.areEqual(AppState.getAlarmType(), AlarmConstants.ALARM_SOS)) {
            RenvaTroApplication.Companion appCompanion = RenvaTroApplication.Companion;
            alarmCode = appCompanion.getMAppConfigData().getSosAlarmCode();
            cancelCode = appCompanion.getMAppConfigData().getSosCancelAlarmCode();
            alarmType = "SOS";
        } else if (Intrinsics.areEqual(AppState.getAlarmType(), AlarmConstants.ALARM_FIRE)) {
            RenvaTroApplication.Companion appCompanion2 = RenvaTroApplication.Companion;
            alarmCode = appCompanion2.getMAppConfigData().getFireAlarmCode();
            cancelCode = appCompanion2.getMAppConfigData().getFireCancelAlarmCode();
            alarmType = "FIRE";
        } else if (Intrinsics.areEqual(AppState.getAlarmType(), AlarmConstants.ALARM_ASSISTANCE)) {
            RenvaTroApplication.Companion appCompanion3 = RenvaTroApplication.Companion;
            alarmCode = appCompanion3.getMAppConfigData().getAssistanceAlarmCode();
            cancelCode = appCompanion3.getMAppConfigData().getAssistanceCancelAlarmCode();
            alarmType = "ASSISTANCE";
        }
        PacketSender packetSender = PacketSender.getInstance();
        // The handler path gets the query suffix that ServerUrls builds for the argument true.
        String handlerUrl = "/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true);
        AlarmRequest alarmRequest = new AlarmRequest(handlerUrl);
        // Registering the request returns the queue id that is passed on to sendAlarm, which ties
        // the alarm to this queued request.
        long queueId = packetSender.register(alarmRequest);

        // The packet id is taken from the application instance at the moment of the call, after
        // the queue id has been obtained.
        RenvaTroApplication.Companion appCompanion4 = RenvaTroApplication.Companion;
        // Argument order: alarm type, code, cancel code, queue id, then a new packet id.
        appCompanion4.getInstance().sendAlarm(alarmType, alarmCode, cancelCode, queueId, appCompanion4.getInstance().nextPacketId());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is used only in started form.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        BroadcastReceiver broadcastReceiver = this.stateReceiver;
        IntentFilter createStateFilter = createStateFilter();
        // The receiver is registered before the notification is posted, so state changes are
        // caught from the start of the service.
        ReceiverRegistrar.INSTANCE.register(this, broadcastReceiver, createStateFilter, true);
        showForegroundNotification();
        // Only the uuid is restored; buttonName keeps its empty value until setButton is called.
        if (AppState.isButtonPaired()) {
            buttonUuid = AppState.getButtonUuid();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(this.stateReceiver);
    }
}
