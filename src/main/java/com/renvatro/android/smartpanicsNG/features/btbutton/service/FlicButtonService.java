/*
 * Runs a foreground Android service that keeps the known Flic buttons listened to and turns a
 * button hold into an alarm request. onCreate shows the ongoing notification, initialises
 * FlicManager and builds the static listener. Each non-stop start command then re-attaches that
 * listener to every known button, connects the disconnected ones and registers the ALARM_FINISHED
 * receiver. A hold either sends a local PANIC_BUTTON_CLIKED broadcast or calls sendPanicAlarm, and
 * the static alarmRunning flag, cleared by ALARM_FINISHED, keeps a second hold from sending
 * another alarm. UpdateReceiver starts the service only when the button feature is enabled and
 * Bluetooth is on.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import io.flic.poiclib.FlicButton;
import io.flic.poiclib.FlicButtonAdapter;
import io.flic.poiclib.FlicButtonListener;
import io.flic.poiclib.FlicManager;

import alerts.AlertSender;
import app.location.NotificationHelper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;

import packets.AlarmRequest;
import packets.PacketSender;

import permissions.AlarmConstants;
import permissions.DeviceInfo;
import permissions.FeatureFlags;
import permissions.ReceiverRegistrar;
import permissions.ServerUrls;

import state.AppState;

public class FlicButtonService extends Service {

    private static final String TAG = "FlicButtonService";

    /**
     * Static, so the listener instance outlives a single service object; it is replaced in
     * onCreate, and unregisterButtonListener removes it by this same reference, so it must not be
     * reassigned while still attached to buttons.
     */
    private static FlicButtonListener buttonListener;
    /**
     * Set to true as soon as a hold reaches the alarm branch. It goes back to false only when no
     * alarm is sent (empty action, button disabled) or when ALARM_FINISHED arrives, so after a
     * sent alarm every further hold is only logged until then.
     */
    public static boolean alarmRunning = false;

    private NotificationHelper notificationHelper;

    /**
     * Lets onDestroy unregister only a receiver that onStartCommand really registered;
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean alarmFinishedReceiverRegistered = false;

    private NotificationCompat.Builder notificationBuilder;
    /**
     * Computed once when the class loads and shared by all instances. Every AlertSender call here
     * passes substring(0,8) and substring(8,14), so this value must be at least 14 characters long
     * or those calls throw.
     */
    static String logKey = DeviceInfo.currentTimestamp();

    private final BroadcastReceiver alarmFinishedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clearing the flag re-arms hold handling, so the next hold can send an alarm again.
            if (intent.getAction().equals("ALARM_FINISHED")) {
                alarmRunning = false;
            }
        }
    };

    private static IntentFilter createAlarmFinishedFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ALARM_FINISHED");
        return intentFilter;
    }

    /**
     * Turns a disconnect error code into a readable name for onDisconnect's logs; codes 0 to 9
     * have names, and any other value falls through to the last line, for example 12 gives
     * "UNKKOWN ERROR CODE 12".
     */
    private String getErrorMessage(int errorCode) {
        if (errorCode == 0) {
            return "ALREADY_SCANNING";
        }
        if (errorCode == 1) {
            return "BLUETOOTH_OFF";
        }
        if (errorCode == 2) {
            return "NO_BUTTONS_FOUND_DURING_SCAN";
        }
        if (errorCode == 3) {
            return "ONLY_PRIVATE_BUTTONS_FOUND";
        }
        if (errorCode == 4) {
            return "BUTTON_CONNECTION_TIMEOUT";
        }
        if (errorCode == 5) {
            return "BUTTON_VERIFY_TIMEOUT";
        }
        if (errorCode == 6) {
            return "INTERNET_FAILURE";
        }
        if (errorCode == 7) {
            return "INVALID_BUTTON_RESPONSE";
        }
        if (errorCode == 8) {
            return "BLUETOOTH_ERROR";
        }
        if (errorCode == 9) {
            return "CANCELLED";
        }
        return "UNKKOWN ERROR CODE " + String.valueOf(errorCode);
    }

    /**
     * Every button returned by getKnownButtons() gets buttonListener, whatever its state. Only buttons in state
     * STATE_DISCONNECTED also get connect(). An exception from connect() is logged, and the loop goes on with the remaining
     * buttons.
     */
    private void registerButtonListener() {

        new AlertSender().send("flicservice registerButtonListener",logKey.substring(0,8),logKey.substring(8,14),"","","");
        for (FlicButton buttonConnection : FlicManager.getManager().getKnownButtons()) {
            // The listener is attached before connect() is called, so the onConnect callback for a
            // button connected here is not missed.
            buttonConnection.addEventListener(buttonListener);
            if (buttonConnection.getConnectionState() == FlicButton.STATE_CONNECTED) {
                new AlertSender().send(String.format("Registrando listener para boton %s con estado actual: conectado", buttonConnection.getBdAddr()),logKey.substring(0,8),logKey.substring(8,14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectado", buttonConnection.getBdAddr()));
            } else if (buttonConnection.getConnectionState() == FlicButton.STATE_CONNECTING) {
                new AlertSender().send(String.format("Registrando listener para boton %s con estado actual: conectando", buttonConnection.getBdAddr()),logKey.substring(0,8),logKey.substring(8,14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: conectando", buttonConnection.getBdAddr()));
            } else if (buttonConnection.getConnectionState() == FlicButton.STATE_DISCONNECTED) {
                new AlertSender().send(String.format("Registrando listener para boton %s con estado actual: desconectado", buttonConnection.getBdAddr()),logKey.substring(0,8),logKey.substring(8,14),"","","");
                Log.d(TAG, String.format("Registrando listener para boton %s con estado actual: desconectado", buttonConnection.getBdAddr()));
                try {
                    buttonConnection.connect();
                    new AlertSender().send("flicservice button.connect",logKey.substring(0,8),logKey.substring(8,14),"","","");
                } catch (Exception e) {
                    String message = e.getMessage();
                    new AlertSender().send("flicservice button.connect:"+message,logKey.substring(0,8),logKey.substring(8,14),"","","");
                }
            }
        }
    }

    private void setupButtonListener() {
        new AlertSender().send("flicservice setupButtonListener",logKey.substring(0,8),logKey.substring(8,14),"","","");
        // Only three callbacks are overridden; the adapter leaves every other button event
        // unhandled.
        buttonListener = new FlicButtonAdapter() {
            // Button press: a hold fires the selected alarm unless one is already running
            @Override
            public void onButtonClickOrHold(FlicButton buttonConnection, boolean queued, int age, boolean isClick, boolean isHold) {
                // With the battery flag set (logged as TEST_MODE), a hold only flashes the LED and
                // posts a local broadcast carrying the QUEUED extra. This branch is taken even
                // while an alarm is running, and it leaves alarmRunning unchanged.
                if (isHold && RenvaTroApplication.mAppGlobalData.isBatteryFlagSet()) {
                    new AlertSender().send("flicservice click isHold y Test",logKey.substring(0,8),logKey.substring(8,14),"","","");
                    buttonConnection.indicateLed(2, 1, 1, 2);
                    buttonConnection.indicateLed(2, 1, 1, 2);
                    Intent intent;
                    intent = new Intent("PANIC_BUTTON_CLIKED");
                    intent.putExtra("QUEUED", queued);
                    // LocalBroadcastManager keeps this broadcast inside the app process.
                    LocalBroadcastManager.getInstance(FlicButtonService.this).sendBroadcast(intent);

                } else if (isHold && !RenvaTroApplication.mAppGlobalData.isBatteryFlagSet() && !alarmRunning) {
                    // The flag is raised before the enabled and action checks, so each branch
                    // below that sends nothing has to lower it again.
                    alarmRunning = true;
                    new AlertSender().send("flicservice alarma",logKey.substring(0,8),logKey.substring(8,14),"","","");
                    if (AppState.isButtonEnabled()) {
                        // An empty selected action shows a toast instead of sending. If the button
                        // is disabled, no alarm is sent.
                        if (!AppState.getSelectedAction().equals("")) {
                            buttonConnection.indicateLed(2, 1, 1, 2);
                            FlicButtonService.this.sendPanicAlarm();
                        } else {
                            alarmRunning = false;
                            Toast.makeText( FlicButtonService.this, "El botón no tiene asociada una acción.", Toast.LENGTH_SHORT ).show();
                        }
                    } else {
                        alarmRunning = false;
                    }
                } else {
                    // Reached for plain clicks, and for holds while an alarm is still running;
                    // such presses are only logged.
                    new AlertSender().send("flicservice alarma not fired because isHold:"+isHold+" TEST_MODE:"+ RenvaTroApplication.mAppGlobalData.isBatteryFlagSet()+" ALARM_RUNNING"+alarmRunning,logKey.substring(0,8),logKey.substring(8,14),"","","");
                }
            }

            // Button disconnected
            @Override
            public void onDisconnect(FlicButton buttonConnection, int errorCode, boolean willReconnect) {
                // willReconnect is not consulted; a disconnect is only logged, and reconnecting is
                // left to the library.
                String errorMessage = getErrorMessage(errorCode);
                new AlertSender().send("flicservice onDisconnect: "+errorMessage,logKey.substring(0,8),logKey.substring(8,14),"","","");
                Log.d(TAG, String.format("Boton %s desconectado con error %s", buttonConnection.getBdAddr(), errorMessage));
            }

            // Button connected
            @Override
            public void onConnect(FlicButton buttonConnection) {
                new AlertSender().send("flicservice onConnect",logKey.substring(0,8),logKey.substring(8,14),"","","");
                Log.d(TAG, String.format("Boton %s conectado", buttonConnection.getBdAddr()));
            }
        };
    }

    private void startForegroundNotification() {
        // Tapping the notification opens SelectActionBtActivity.
        Intent intent = new Intent(this, SelectActionBtActivity.class);
        // Android 12 and later require FLAG_IMMUTABLE (or FLAG_MUTABLE) when creating a PendingIntent.
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0 | PendingIntent.FLAG_IMMUTABLE);
        this.notificationHelper = new NotificationHelper( getApplicationContext());
        String currentNotificationText = this.notificationHelper.getCurrentNotificationText();
        // Merges with any text already in the shared notification: empty becomes just the
        // listening text, "GPS on" becomes "GPS on - " plus the listening text, and text that
        // already contains it is kept as is, so repeated creation does not append it twice.
        if (currentNotificationText.isEmpty()) {
            currentNotificationText = getString( R.string.button_listening );
        } else if (!currentNotificationText.contains( getString( R.string.button_listening ) )) {
            currentNotificationText = currentNotificationText + " - " + getString( R.string.button_listening );
        }
        this.notificationBuilder = this.notificationHelper.createAutoCancelNotification(getText( R.string.app_name ).toString(), currentNotificationText);
        this.notificationBuilder.setContentIntent(activity);
        // On API 26 and later a service started with startForegroundService must call
        // startForeground soon after, which is why onCreate does this first.
        startForeground(400, this.notificationBuilder.build());
    }

    /**
     * Maps the selected action to its configured alarm code (passed as heartBeat) and cancel code
     * (passed as deviceId). An action matching none of the three constants yields three empty
     * strings, and sendAlarm is still called with them.
     */
    private void sendPanicAlarm() {
        String alarmType;
        String heartBeat;
        String deviceId;
        if (AppState.getSelectedAction().equals(AlarmConstants.ALARM_SOS)) {
            heartBeat = RenvaTroApplication.mAppConfigData.getSosAlarmCode();
            deviceId = RenvaTroApplication.mAppConfigData.getSosCancelAlarmCode();
            alarmType = "SOS";
        } else if (AppState.getSelectedAction().equals(AlarmConstants.ALARM_FIRE)) {
            heartBeat = RenvaTroApplication.mAppConfigData.getFireAlarmCode();
            deviceId = RenvaTroApplication.mAppConfigData.getFireCancelAlarmCode();
            alarmType = "FIRE";
        } else if (AppState.getSelectedAction().equals(AlarmConstants.ALARM_ASSISTANCE)) {
            heartBeat = RenvaTroApplication.mAppConfigData.getAssistanceAlarmCode();
            deviceId = RenvaTroApplication.mAppConfigData.getAssistanceCancelAlarmCode();
            alarmType = "ASSISTANCE";
        } else {
            alarmType = "";
            heartBeat = alarmType;
            deviceId = heartBeat;
        }
        // The AlarmRequest for the handler path plus the query suffix is registered with
        // PacketSender, and what register returns goes to sendAlarm together with a fresh packet
        // id from the application.
        RenvaTroApplication.getInstance().sendAlarm(alarmType, heartBeat, deviceId, PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true))), RenvaTroApplication.getInstance().nextPacketId());
    }

    /**
     * Runs before registerButtonListener on each start command, so repeated starts leave each
     * button with the listener attached once rather than stacking copies.
     */
    private void unregisterButtonListener() {
        for (FlicButton buttonConnection : FlicManager.getManager().getKnownButtons()) {
            new AlertSender().send("flicservice unreg btn "+buttonConnection.getUuid(),logKey.substring(0,8),logKey.substring(8,14),"","","");
            buttonConnection.removeEventListener(buttonListener);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service start-only; clients cannot bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification();
        new AlertSender().send("flicservice onCreate",logKey.substring(0,8),logKey.substring(8,14),"","","");
        // Initialize the button library with the app credentials
        FlicManager.init(getApplicationContext(), FeatureFlags.buttonAppId, FeatureFlags.buttonAppSecret);
        setupButtonListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only on a non-stop start command, so a service stopped
        // without one skips this.
        if (alarmFinishedReceiverRegistered) {
            unregisterReceiver(alarmFinishedReceiver);
            alarmFinishedReceiverRegistered = false;
        }
        // The listener is removed from the buttons, but the buttons are not disconnected here.
        unregisterButtonListener();
        // Takes only the listening text out of the shared notification, leaving any other text in
        // it.
        this.notificationHelper.removeTextFromNotification(this.notificationBuilder, getString( R.string.button_listening ));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new AlertSender().send("flicservice onStartCommand",logKey.substring(0,8),logKey.substring(8,14),"","","");
        // After the system restarts a START_STICKY service, onStartCommand gets a null intent;
        // that path only logs, so no listener is attached until another start command arrives.
        if (intent != null) {
            if ((intent.getAction() != null) && intent.getAction().equals(AlarmConstants.ACTION_STOP_SERVICE)) {
                new AlertSender().send("flicservice onStartcommando stop fore",logKey.substring(0,8),logKey.substring(8,14),"","","");
                // The application's blocked flag mirrors the service state: false on the stop
                // action, true after the listener has been registered.
                RenvaTroApplication.getInstance().setBtButtonServiceBlocked(false);
                stopForeground(true);
                stopSelf();

            } else {
                new AlertSender().send("flicservice onstart unregister",logKey.substring(0,8),logKey.substring(8,14),"","","");
                unregisterButtonListener();
                registerButtonListener();
                ReceiverRegistrar id = ReceiverRegistrar.INSTANCE;
                id.register( this, this.alarmFinishedReceiver, createAlarmFinishedFilter(), false);
                // Recorded so onDestroy knows to unregister; a second start command registers the
                // receiver again and sets this once more.
                alarmFinishedReceiverRegistered = true;
                RenvaTroApplication.getInstance().setBtButtonServiceBlocked(true);
            }
        } else {
            new AlertSender().send("flicservice intentnull",logKey.substring(0,8),logKey.substring(8,14),"","","");
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // null-intent case above.
        return Service.START_STICKY;
    }

    /**
     * Starts the service only when the button feature is enabled and a default Bluetooth adapter
     * exists and is on; it does nothing otherwise.
     */
    public static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppState.isButtonEnabled()) {
                BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
                if (defaultAdapter != null && defaultAdapter.isEnabled()) {
                    // API 26 and later forbid a plain startService from the background, so
                    // startForegroundService is used, and onCreate's startForeground call
                    // satisfies it.
                    if (Build.VERSION.SDK_INT >= 26) {
                        context.startForegroundService(new Intent(context, FlicButtonService.class));
                        return;
                    }
                    context.startService(new Intent(context, FlicButtonService.class));
                }
            }
        }
    }
}
