/*
 * Pairs one Garnet button and keeps it connected over GATT, with timers on the main-thread
 * handler. A start command that the application-wide flag does not block either connects the saved
 * address directly or scans. A scan result, a scan failure or the 30-second timeout each end the
 * scan. After a connection, service discovery enables notifications on the first notifying
 * characteristic. Only a successful descriptor write counts as configured, saves the button and
 * reports success.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.UUID;

import alerts.AlertSender;

import state.AppState;

/**
 * The Garnet Bluetooth LE panic button. START_SCAN connects the paired button by its address, or else scans for the
 * nearest one (name containing "Garnet", RSSI at least -60) for 30 s. Once connected, notifications are turned on for
 * the button's notifying characteristic and the button is saved; a notification is a press: a test press in test mode
 * (BT_TEST_CLICKED), otherwise the button's alarm. A paired button that drops is reconnected every 5 s.
 * STOP_SERVICE stops it.
 */
@SuppressLint("MissingPermission")
public class GarnetButtonService extends BluetoothButtonService {

    /** The intent actions this service takes. */
    public enum GarnetServiceCommand {
        START_SCAN,
        STOP_SERVICE
    }

    private static final String TAG = "GarnetButtonService";
    private static final String DEVICE_NAME = "Garnet";
    /**
     * A weaker signal such as -72 is below this limit and skipped, while -55 is accepted, so only
     * a button held close to the phone pairs.
     */
    private static final int MIN_RSSI = -60;
    private static final long SCAN_TIMEOUT = 30 * 1000L;
    private static final long RECONNECT_DELAY = 5000L;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    /**
     * True only while a scan runs; it stops startScan from starting a second scan and stopScan
     * from stopping one that never started.
     */
    private boolean scanning;
    /**
     * True once the descriptor write has succeeded; a disconnect before that point counts as a
     * failed set-up.
     */
    private boolean configured;
    /**
     * Set on shutdown; checked before any reconnect is scheduled.
     */
    private boolean stopped;

    private static void log(String text) {
        new AlertSender().send(TAG, text);
    }

    private final Runnable scanTimeout = () -> {
        log("Scan timeout");
        stopScan();
        notifySyncFailed();
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String name = result.getDevice().getName();
            if (name == null || !name.contains(DEVICE_NAME) || result.getRssi() < MIN_RSSI) {
                return;
            }
            // The first named device at or above MIN_RSSI wins; the scan stops before connecting,
            // so no second result starts another connection.
            stopScan();
            connect(result.getDevice());
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("onScanFailed " + errorCode);
            stopScan();
            notifySyncFailed();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Service discovery starts the configuration; success is reported only later, from
                // onDescriptorWrite.
                link.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                log("Disconnected " + status);
                if (!configured) {
                    notifySyncFailed();
                }
                configured = false;
                // Only a saved button is reconnected; a failed first connection ends the set-up.
                if (!stopped && !getButtonUuid().isEmpty()) {
                    // The reconnect reuses the same link object after RECONNECT_DELAY and repeats
                    // after each further disconnect while the service runs.
                    handler.postDelayed(link::connect, RECONNECT_DELAY);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            for (BluetoothGattService service : link.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Only the first characteristic that both notifies and has the CLIENT_CONFIG
                    // descriptor is used; the return keeps to a single descriptor write.
                    BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && config != null) {
                        link.setCharacteristicNotification(characteristic, true);
                        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        link.writeDescriptor(config);
                        return;
                    }
                }
            }
            log("No notifying characteristic");
            // Disconnecting leads to onConnectionStateChange with configured still false, which
            // reports the set-up failure.
            link.disconnect();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            // A failed write disconnects, and the disconnect path reports the failure because
            // configured stays false.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                link.disconnect();
                return;
            }
            BluetoothDevice device = link.getDevice();
            configured = true;
            setSynced(true);
            setButton(device.getAddress(), device.getName() != null ? device.getName() : "");
            notifyConnected();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            log("Signal from button received");
            RenvaTroApplication app = RenvaTroApplication.getInstance();
            boolean testMode = RenvaTroApplication.mAppGlobalData.isBatteryFlagSet();
            // In test mode a paired button broadcasts a test press and an unpaired one does
            // nothing; while an alarm runs, no press acts.
            if (AppState.isButtonPaired() && testMode && !app.isAlarmRunning()) {
                LocalBroadcastManager.getInstance(GarnetButtonService.this).sendBroadcast(new Intent("BT_TEST_CLICKED"));
            } else if (!testMode && !app.isAlarmRunning()) {
                startAlertService();
            }
        }
    };

    private void startScan() {
        // Refreshes the saved address from AppState on every start, so the connect-or-scan choice
        // below uses the current pairing.
        setButtonUuid(AppState.getPairedButtonUuid());
        if (!checkBluetoothEnabled() || !checkPermissions()) {
            return;
        }
        // A paired button with a saved address is connected by address without scanning, so no
        // RSSI limit applies to it.
        if (AppState.isButtonPaired() && !getButtonUuid().isEmpty()) {
            connect(getBluetoothAdapter().getRemoteDevice(getButtonUuid()));
            return;
        }
        BluetoothLeScanner scanner = getBluetoothAdapter().getBluetoothLeScanner();
        if (scanning || scanner == null) {
            return;
        }
        log("startScan");
        scanning = true;
        // The timeout is posted before the scan starts; stopScan removes it on every other way the
        // scan ends.
        handler.postDelayed(scanTimeout, SCAN_TIMEOUT);
        scanner.startScan(scanCallback);
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        BluetoothLeScanner scanner = getBluetoothAdapter() != null ? getBluetoothAdapter().getBluetoothLeScanner() : null;
        if (scanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        scanning = false;
    }

    private void connect(BluetoothDevice device) {
        // Closing the previous link first keeps at most one GATT client open.
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(this, false, gattCallback);
    }

    private void stopServiceNow() {
        stopped = true;
        RenvaTroApplication.getInstance().setBtButtonServiceBlocked(false);
        stopSelf();
        stopForeground(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        log("onStartCommand, action: " + action);
        if (GarnetServiceCommand.STOP_SERVICE.name().equals(action)) {
            stopServiceNow();
            return START_STICKY;
        }
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // While an earlier start holds the block flag, further start commands do nothing; only a
        // stop or the service's destruction clears the flag.
        if (app.getBtButtonServiceBlocked()) {
            return START_STICKY;
        }
        app.setBtButtonServiceBlocked(true);
        startScan();
        return START_STICKY;
    }

    @Override
    protected void onBluetoothStateChanged(int state) {
        // Bluetooth turning on reconnects only a paired button; an unpaired set-up is not resumed.
        if (state == BluetoothAdapter.STATE_ON && AppState.isButtonPaired()) {
            startScan();
        }
    }

    @Override
    public void onDestroy() {
        // Pending reconnects and the scan timeout are dropped, and stopped is set first so the
        // disconnect below does not queue another reconnect.
        stopped = true;
        stopScan();
        handler.removeCallbacksAndMessages(null);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        RenvaTroApplication.getInstance().setBtButtonServiceBlocked(false);
        super.onDestroy();
    }
}
