/*
 * Simulates the user and the BLE hardware for the Bluetooth button tests. It opens Settings'
 * panic-button row with Bluetooth ready, runs a service the app started, keeps the default action
 * on the action screen and checks for the alarm service and the SOS on the server. It also builds
 * a BLE device that answers connections with a given GATT service, feeds it to the running LE scan
 * and returns its latest link. Callers build the device before opening the row and advertise only
 * once a scan is running. The alarm checks rely on MapAlarmsActivityTest's server having been
 * started.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Spinner;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.btbutton.SelectActionBtActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import support.AppRun;

/** The user's and the buttons' side of the Bluetooth button jobs. */
public final class ButtonSetup {

    /**
     * Only static helpers, so no instances are made.
     */
    private ButtonSetup() {
    }

    /** Bluetooth ready; Settings, panic-button row: the screen (or activity) that row opens for the button type. */
    public static void openPanicButtonRow(HomeActivity home) {
        bluetoothReady();
        // Drops earlier recorded activity starts so AppRun.next sees only what this row opens.
        shadowOf(home).clearNextStartedActivities();
        // Clicks the Settings entry unconditionally, unlike FlicPairingTest.openPanicButton, so
        // callers start from the home screen.
        home.findViewById(R.id.llConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.viewPanicBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Bluetooth on, its permissions and no battery optimisation granted. */
    public static void bluetoothReady() {
        Context app = RuntimeEnvironment.getApplication();
        // The adapter reports on so the app's Bluetooth check passes without a real radio.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(BluetoothAdapter.STATE_ON);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        // Marks the app as exempt from battery optimisation so no exemption prompt appears.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /** The service of this type that the app started, created and started as Android would. */
    public static <T extends Service> ServiceController<T> started(Class<T> type) {
        Intent intent;
        // Consumes recorded service starts one by one and discards other services until this
        // type's start appears; it fails once none are left, and a consumed intent is not seen
        // again.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull(type.getSimpleName() + " was not started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        ServiceController<T> controller = Robolectric.buildService(type, intent);
        // Runs onCreate and then onStartCommand with flags 0 and start id 1, as the system would
        // for a first start.
        controller.create().startCommand(0, 1);
        return controller;
    }

    /** Keeps the action screen's first choice (SOS) and finishes: the server registers the button with it. */
    public static void chooseFirstAction(Activity from) throws Exception {
        SelectActionBtActivity select = AppRun.next(from);
        // Checks the spinner still sits on its default position 0, so the action registered is
        // SOS.
        assertEquals(0, ((Spinner) select.findViewById(R.id.sAlarmas)).getSelectedItemPosition());
        select.findViewById(R.id.btnFinish).performClick();
        // Finishing waits on the server registration, so the wait comes before any server check.
        AppRun.waitFor(select::isFinishing);
    }

    /** Whether the app has started its alarm service (what a press does when it reaches the app). */
    public static boolean alarmStarted() {
        // Looks at every start recorded since the last clear, so an earlier start of the alarm
        // service also counts.
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> AlarmBackgroundService.class.getName().equals(i.getComponent().getClassName()));
    }

    /** The alarm service the press started sends the SOS packet with the phone's position. */
    public static void sosReachesTheServer() throws Exception {
        MapAlarmsActivityTest.service = MapAlarmsActivityTest.alarmService();
        MapAlarmsActivityTest.feedPosition(-34.6087, -58.3719);
        // Requires exactly one SPSO alarm, while FlicPressTest accepts at least one.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPSO").size() == 1);
        assertEquals("SOS", MapAlarmsActivityTest.alarms("SPSO").get(0).get("alarm").getAsString());
    }

    /** A BLE button in range: it has this name and GATT service, and each link the phone opens to it comes up. */
    public static BluetoothDevice bleButton(String address, String name, BluetoothGattService service) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        // Runs on each connection the app opens: the service is made discoverable, and the
        // connection is posted so the app's callback fires after its connect call returns.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(service);
            new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(address));
        });
        return device;
    }

    /** The button is seen by the running LE scans, at -50 dBm. */
    public static void advertise(BluetoothDevice device) {
        // The callbacks are copied into a list; exactly one LE scan must be running, and it alone
        // receives the result.
        List<ScanCallback> scans = new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks());
        assertEquals("LE scans running", 1, scans.size());
        // The result has RSSI -50, no scan record and timestamp 0.
        scans.get(0).onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
    }

    /** The phone's last link to the button. */
    public static BluetoothGatt link(BluetoothDevice device) {
        List<BluetoothGatt> links = shadowOf(device).getBluetoothGatts();
        // At least one link must exist; with none the helper fails instead of indexing an empty
        // list.
        assertEquals(false, links.isEmpty());
        // The newest link is taken, since each connection the app opens adds another.
        return links.get(links.size() - 1);
    }
}
