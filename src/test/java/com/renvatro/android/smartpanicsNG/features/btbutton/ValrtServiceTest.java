/*
 * Runs the V.ALRT button (type 2) end to end. The test sets the stored button type, creates a
 * simulated BLE device with the GATT service built by valrt, opens the scan screen and advertises
 * the device, then picks it from the list. It runs the ValrtService the app started and registers
 * the SOS action on the server. Finally it delivers a key notification on the phone's link and
 * checks the acknowledge write, the alarm service start and the SPSO alarm on the server, using
 * ButtonSetup's steps in that order.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.widget.ListView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonSetup;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import appprefs.AppPrefs;
import state.AppState;
import support.AppRun;

/** The V.ALRT button (type 2): found by its scan screen, set up by ValrtService, and pressed. */
@RunWith(RobolectricTestRunner.class)
public class ValrtServiceTest {

    /**
     * The same address is advertised, stored in AppState and searched for in the server's table.
     */
    private static final String ADDRESS = "C0:11:22:33:44:55";

    @Before
    public void server() throws Exception {
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /** The V.ALRT GATT service: verification, detection and acknowledge written, key press notified. */
    private static BluetoothGattService valrt() {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("fffffff0-00f7-4000-b000-000000000000"), 0);
        // These three writable characteristics share the service's base UUID and differ only in
        // their first eight hex digits.
        for (String id : new String[]{"fffffff2", "fffffff3", "fffffff5"}) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(id + "-00f7-4000-b000-000000000000"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic key = new BluetoothGattCharacteristic(UUID.fromString("fffffff4-00f7-4000-b000-000000000000"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The standard client characteristic configuration descriptor that a notification
        // subscription writes to; without it the key could not be subscribed.
        key.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(key);
        return service;
    }

    /**
     * V.ALRT: the scan screen lists the button; picking it starts ValrtService, which verifies the button
     * and subscribes to its key; the action is registered; a key press is acknowledged and sends the SOS.
     */
    @Test
    public void pickedValrtButtonIsSetUpAndItsKeyPressSendsTheAlarm() throws Exception {
        HomeActivity home = AppRun.loginAs("Gema Prueba", "5550007");
        // The button type the login saves, here V.ALRT.
        AppPrefs.setBtButtonType(2);
        // Set both in preferences and in the in-memory config, so whichever one the app reads
        // gives type 2.
        RenvaTroApplication.mAppConfigData.setBtButtonType(2);
        // Every link the app opens to this device will discover the valrt service and report a
        // connection.
        BluetoothDevice device = ButtonSetup.bleButton(ADDRESS, "V.ALRT 4455", valrt());
        ButtonSetup.openPanicButtonRow(home);
        // For type 2 the panic-button row starts ValrtScanActivity as an activity, which
        // AppRun.next returns.
        ValrtScanActivity scan = AppRun.next(home);
        // Must follow the scan screen's start, because advertise requires exactly one LE scan to
        // be running.
        ButtonSetup.advertise(device);
        ListView list = scan.findViewById(R.id.listDevices);
        // Clicks the first list row, the only device advertised.
        list.performItemClick(null, 0, 0);
        assertEquals(ADDRESS, AppState.getAddress());
        // Runs ValrtService from the intent the pick recorded, so it can link to the button and
        // subscribe.
        ButtonSetup.started(ValrtService.class);
        ButtonSetup.chooseFirstAction(scan);
        // A plain text search of the table's response; it only proves the address appears
        // somewhere in it.
        assertTrue(AppRun.get("/rest/search/p_SpRemoteBtn").contains(ADDRESS));

        BluetoothGatt link = ButtonSetup.link(device);
        // The connection is posted to the main looper by bleButton's interceptor, so it is
        // awaited.
        AppRun.waitFor(() -> shadowOf(link).isConnected());
        // valrt() builds a fresh object only for its UUID; the characteristic is taken from the
        // live link.
        BluetoothGattCharacteristic key = link.getService(valrt().getUuid()).getCharacteristic(UUID.fromString("fffffff4-00f7-4000-b000-000000000000"));
        // Simulates the key press as a notification carrying the byte 1.
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, key, new byte[]{1});
        // The service acknowledges the press by writing the same byte back.
        assertArrayEquals(new byte[]{1}, shadowOf(link).getLatestWrittenBytes());
        assertTrue(ButtonSetup.alarmStarted());
        ButtonSetup.sosReachesTheServer();
    }
}
