// A stand-in for the KBeacon SDK's KBeaconsMgr (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here: a scan
// reports the beacons that simulateBeacon puts in range; simulatePress and simulateDrop act on a connected beacon.
package com.kkmcn.kbeaconlib2;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KBeaconsMgr {
    public static final int SCAN_ERROR_BLE_NOT_ENABLE = 2;

    /** Simulation: mac -> name of the beacons in range. */
    static final Map<String, String> IN_RANGE = new ConcurrentHashMap<>();
    private static KBeaconsMgr sharedBeaconManager;

    private final Context context;
    private boolean scanning;
    private int minRssi = -100;

    public KBeaconMgrDelegate delegate;

    public interface KBeaconMgrDelegate {
        void onBeaconDiscovered(KBeacon[] beacons);

        void onCentralBleStateChang(int nNewState);

        void onScanFailed(int errorCode);
    }

    private KBeaconsMgr(Context context) {
        this.context = context;
    }

    public static KBeaconsMgr sharedBeaconManager(Context context) {
        if (sharedBeaconManager == null) sharedBeaconManager = new KBeaconsMgr(context.getApplicationContext());
        return sharedBeaconManager;
    }

    /**
     * The scan mode is ignored here, while the KBeacon SDK applies it to its scan.
     */
    public void setScanMode(int nScanMode) {
    }

    public void setScanMinRssiFilter(Integer nMinRssiFilter) {
        minRssi = nMinRssiFilter;
    }

    /** 0 when the scan started. The beacons already in range are reported at once. */
    public int startScanning() {
        // Scanning always starts here and the result is always 0, while the SDK can return an
        // error code such as SCAN_ERROR_BLE_NOT_ENABLE.
        scanning = true;
        for (Map.Entry<String, String> beacon : IN_RANGE.entrySet()) report(beacon.getKey(), beacon.getValue());
        return 0;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void stopScanning() {
        scanning = false;
    }

    /** Disconnects the beacons found by the scans. */
    public void clearBeacons() {
        for (KBeacon beacon : KBeacon.CONNECTED) beacon.disconnect();
    }

    private void report(String mac, String name) {
        // Every beacon is tested at the fixed SIMULATED_RSSI, while the SDK filters on each
        // beacon's measured signal.
        if (scanning && delegate != null && KBeacon.SIMULATED_RSSI >= minRssi) {
            delegate.onBeaconDiscovered(new KBeacon[]{new KBeacon(mac, name, context)});
        }
    }

    /** Simulation: a beacon with this mac and name comes in range; a running scan reports it. */
    public static void simulateBeacon(String mac, String name) {
        IN_RANGE.put(mac, name);
        if (sharedBeaconManager != null) sharedBeaconManager.report(mac, name);
    }

    /** Simulation: the button of the connected beacon with this mac is pressed. */
    public static void simulatePress(String mac) {
        for (KBeacon beacon : KBeacon.CONNECTED) if (beacon.getMac().equals(mac)) beacon.press();
    }

    /** Simulation: the link to the connected beacon with this mac drops (it stays in range). */
    public static void simulateDrop(String mac) {
        for (KBeacon beacon : KBeacon.CONNECTED) if (beacon.getMac().equals(mac)) beacon.drop();
    }
}
