/*
 * Runs the Garnet button (type 3) end to end. The test sets the stored button type and builds a
 * service whose only characteristic notifies, with random UUIDs. Opening the panic-button row
 * starts GarnetButtonService, which is run before the device is advertised so its scan can see it.
 * After the SOS action is registered, a notification delivered straight to the service's link
 * stands for the press, which must start the alarm service and reach the server as an SPSO alarm.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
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

/** The Garnet button (type 3): found by GarnetButtonService's scan, connected, and pressed. */
@RunWith(RobolectricTestRunner.class)
public class GarnetButtonServiceTest {

    /**
     * The same address is advertised, stored as the button uuid and searched for on the server.
     */
    private static final String ADDRESS = "E4:22:33:44:55:66";

    @Before
    public void server() throws Exception {
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /**
     * Garnet: Settings' panic-button row starts the service's scan; the nearby "Garnet" button is connected and
     * its notifying characteristic subscribed; the action is registered; a notification (the press) sends the SOS.
     */
    @Test
    public void scannedGarnetButtonIsConnectedAndItsPressSendsTheAlarm() throws Exception {
        HomeActivity home = AppRun.loginAs("Gema Prueba", "5550007");
        // The button type the login saves, here Garnet.
        AppPrefs.setBtButtonType(3);
        // Set both in preferences and in the in-memory config, so whichever one the app reads
        // gives type 3.
        RenvaTroApplication.mAppConfigData.setBtButtonType(3);
        // Random UUIDs mean the connection and subscription in this test cannot depend on fixed
        // service or characteristic ids.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        BluetoothGattCharacteristic press = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The standard client characteristic configuration descriptor, which subscribing to the
        // notifying characteristic writes.
        press.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(press);
        // The device name starts with "Garnet"; the service's scan finds the nearby button by that
        // name.
        BluetoothDevice device = ButtonSetup.bleButton(ADDRESS, "Garnet 5566", service);
        ButtonSetup.openPanicButtonRow(home);
        // For this type the row starts the service rather than a scan screen, and the service must
        // run before advertising so its LE scan exists.
        ButtonSetup.started(GarnetButtonService.class);
        ButtonSetup.advertise(device);
        // The action screen is started from home here, not from a scan activity as with V.ALRT.
        ButtonSetup.chooseFirstAction(home);
        // For Garnet the button's address is stored as its uuid.
        assertEquals(ADDRESS, AppState.getButtonUuid());
        assertTrue(AppRun.get("/rest/search/p_SpRemoteBtn").contains(ADDRESS));

        BluetoothGatt link = ButtonSetup.link(device);
        // The press is delivered straight to the link's callback, using the same characteristic
        // object the device exposes.
        shadowOf(link).getGattCallback().onCharacteristicChanged(link, press, new byte[]{1});
        assertTrue(ButtonSetup.alarmStarted());
        ButtonSetup.sosReachesTheServer();
    }
}
