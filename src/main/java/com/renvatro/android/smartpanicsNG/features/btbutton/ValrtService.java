/*
 * Runs the V.ALRT button as a sticky service built around the shared BluetoothLeHelper. The
 * service registers itself as the helper's listener on creation and removes itself on destruction.
 * The helper reports connection changes and presses back through the Listener methods. Every start
 * without the stop action, and every switch of Bluetooth to on, tries a connection to the address
 * held in AppState.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.BluetoothButtonService;

import alerts.AlertSender;

import ble.BluetoothLeHelper;

import permissions.AlarmConstants;

import state.AppState;

/**
 * Keeps the paired V.ALRT button (its address saved by ValrtScanActivity) connected through BluetoothLeHelper and turns
 * a key press into the button's alarm; in test mode (the battery flag TestButtonActivity sets) a press only broadcasts
 * VALRT_TEST_CLICKED locally. A dropped link is retried by BTAlarmReceiver while isRunning holds. STOP_SERVICE
 * disconnects the button and stops the service.
 */
public class ValrtService extends BluetoothButtonService implements BluetoothLeHelper.Listener {

    private static final String TAG = "ValrtService";

    /** True from the service's creation to its end. */
    public static boolean isRunning = false;

    /** True while the test screen shows a V.ALRT test press (set and cleared by TestButtonActivity). */
    public static boolean activo = false;

    private BluetoothLeHelper bluetoothLeHelper;

    private void connectButton() {
        String address = AppState.getAddress();
        // The checks run in order: no saved address skips everything, missing permissions skip the
        // attempt, and only a connect call that returns false is logged.
        if (!address.isEmpty() && checkPermissions() && !bluetoothLeHelper.connect(address)) {
            new AlertSender().send(TAG, "connect failed " + address);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        bluetoothLeHelper = BluetoothLeHelper.getInstance(this);
        bluetoothLeHelper.setListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && AlarmConstants.ACTION_STOP_SERVICE.equals(intent.getAction())) {
            // START_STICKY below also covers this branch; a service stopped with stopSelf is not
            // restarted by the system.
            bluetoothLeHelper.disconnect(AppState.getAddress());
            stopForeground(true);
            stopSelf();
        } else {
            connectButton();
        }
        return START_STICKY;
    }

    @Override
    protected void onBluetoothStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            connectButton();
        }
    }

    @Override
    public void onConnected(String address) {
        new AlertSender().send(TAG, "connected " + address);
        // setSynced comes before notifyConnected, so the state is recorded before the connection
        // is announced.
        setSynced(true);
        notifyConnected();
    }

    @Override
    public void onDisconnected(String address) {
        new AlertSender().send(TAG, "disconnected " + address);
    }

    @Override
    public void onKeyPressed(String address) {
        // Test mode takes every press, even during an alarm; outside test mode a press while an
        // alarm runs is dropped.
        if (RenvaTroApplication.mAppGlobalData.isBatteryFlagSet()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("VALRT_TEST_CLICKED"));
        } else if (!RenvaTroApplication.getInstance().isAlarmRunning()) {
            startAlertService();
        }
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        // Removes this service as listener, so the helper obtained from getInstance holds no
        // callback into a destroyed service.
        bluetoothLeHelper.setListener(null);
        super.onDestroy();
    }
}
