/*
 * Finds and pairs a V.ALRT button from a list. A Bluetooth LE scan fills two parallel lists,
 * devices and the adapter's display lines, in the same order, so a tapped row's position picks the
 * device to pair. A 30-second timer on the main-thread handler ends the scan. stopScan both
 * cancels that timer and stops the scanner, so the timer, pairing and onDestroy can all call it.
 * The scan starts only once Bluetooth permissions are held, either at once or after the request
 * result.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.ArrayList;
import java.util.List;

import alerts.AlertSender;

import base.BaseActivity;

import permissions.DeviceInfo;
import permissions.PermissionUtil;

import state.AppState;

/**
 * Set-up of a V.ALRT button: scans 30 s for Bluetooth LE devices named "V.ALRT ..." and lists them. Picking one saves it
 * as the paired button (its address is its uuid), starts ValrtService and opens SelectActionBtActivity to choose its
 * action.
 */
@SuppressLint("MissingPermission")
public class ValrtScanActivity extends BaseActivity {

    /** Log key (yyyyMMddHHmmss): log lines send its first 8 and its next 6 characters. */
    public static String date = DeviceInfo.currentTimestamp();

    private static final String DEVICE_NAME = "V.ALRT";
    private static final long SCAN_PERIOD = 30 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private ArrayAdapter<String> deviceNames;
    private TextView statusText;
    private BluetoothLeScanner scanner;

    /**
     * The same device shows up in many scan results; devices.contains drops the repeats, since
     * BluetoothDevice equality compares addresses. Unnamed devices and names not starting with
     * V.ALRT are ignored.
     */
    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            if (name == null || !name.startsWith(DEVICE_NAME) || devices.contains(device)) {
                return;
            }
            devices.add(device);
            deviceNames.add(name + "\n" + device.getAddress());
        }
    };

    /**
     * Runs after SCAN_PERIOD; devices already found stay listed for picking, and only an empty
     * list changes the status.
     */
    private final Runnable scanEnd = () -> {
        stopScan();
        if (devices.isEmpty()) {
            statusText.setText(R.string.no_button_found);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valrt_scan);
        initBaseViews();
        statusText = findViewById(R.id.statusTextView);
        findViewById(R.id.btnCerrar).setOnClickListener(v -> finish());
        deviceNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.listDevices);
        list.setAdapter(deviceNames);
        list.setOnItemClickListener((parent, view, position, id) -> pair(devices.get(position)));
        // Request code 2 ties this request to the check in onRequestPermissionsResult; a true
        // result starts scanning at once.
        if (PermissionUtil.requestBluetoothPermissions(this, 2)) {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // An empty result array means the request was interrupted, so no scan starts; a single
            // denied permission also stops here.
            if (grantResults.length == 0) {
                return;
            }
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startScan();
        }
    }

    private void startScan() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // A missing manager or adapter, Bluetooth turned off, or no LE scanner all show the
        // enable-Bluetooth message and leave scanning off.
        if (adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            statusText.setText(R.string.bluetooth_enable);
            return;
        }
        statusText.setText(R.string.press_to_pairing);
        // Kept in a field so stopScan stops this same scanner; null marks that no scan is running.
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(scanCallback);
        handler.postDelayed(scanEnd, SCAN_PERIOD);
    }

    private void stopScan() {
        handler.removeCallbacks(scanEnd);
        // The null check makes a second call, such as onDestroy after pair, do nothing beyond
        // removing the timer.
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private void pair(BluetoothDevice device) {
        // The scan stops first, so no later result changes the lists while the chosen device is
        // saved.
        stopScan();
        new AlertSender().send("V pair " + device.getAddress(), date.substring(0, 8), date.substring(8, 14), "", "", "");
        AppState.setButtonUuid(device.getAddress());
        AppState.setButtonName(device.getName());
        AppState.setButtonPaired(true);
        // A null action reaches the connect branch of ValrtService.onStartCommand, which reads the
        // address saved just above.
        RenvaTroApplication.getInstance().startBluetoothService(ValrtService.class, null);
        startActivity(new Intent(this, SelectActionBtActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        stopScan();
        super.onDestroy();
    }
}
