/*
 * Checks that Bluetooth events start and stop the button services. With button type 2 stored, the
 * adapter's STATE_ON broadcast starts ValrtService and STATE_OFF stops it. The app's
 * START_BLUETOOTH_SERVICE broadcast starts GarnetButtonService with START_SCAN, which leaves one
 * LE scan callback registered. Each test starts its own server, logs in and readies Bluetooth, and
 * cleans up after itself.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonSetup;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import appprefs.AppPrefs;
import support.AppRun;

/** The Bluetooth adapter's state and the app's START_BLUETOOTH_SERVICE broadcast drive the button services. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothReceiversTest {

    /**
     * Unlike the class-wide servers elsewhere, this setup runs before every test, so each test
     * starts from a fresh login and Bluetooth state.
     */
    @Before
    public void server() throws Exception {
        MapAlarmsActivityTest.startServer();
        AppRun.loginAs("Gema Prueba", "5550007");
        ButtonSetup.bluetoothReady();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /** With a V.ALRT button (type 2) enabled, Bluetooth turned on starts ValrtService and turned off stops it. */
    @Test
    public void bluetoothOnStartsAndOffStopsTheServiceOfTheButtonType() throws Exception {
        // The button type the login saves, here V.ALRT.
        AppPrefs.setBtButtonType(2);
        // The type is set both in stored prefs and in the running app config, so either one the
        // receiver reads gives 2.
        RenvaTroApplication.mAppConfigData.setBtButtonType(2);
        Application app = RuntimeEnvironment.getApplication();
        // Clearing the earlier starts means only services started by the broadcast are counted.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(adapterState(BluetoothAdapter.STATE_ON));
        // Idling the main looper delivers the broadcast to its receivers before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(shadowOf(app)::getNextStartedService).contains(ValrtService.class.getName()));
        app.sendBroadcast(adapterState(BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopped services are read from a separate queue, so the earlier start does not affect
        // this check.
        assertTrue(names(shadowOf(app)::getNextStoppedService).contains(ValrtService.class.getName()));
    }

    /** START_BLUETOOTH_SERVICE starts GarnetButtonService with START_SCAN, which starts a Bluetooth LE scan. */
    @Test
    public void startBluetoothServiceBroadcastStartsTheGarnetScan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the package keeps the broadcast within the app, where its receiver is
        // registered.
        app.sendBroadcast(new Intent("com.renvatro.android.smartpanicsNG.START_BLUETOOTH_SERVICE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> GarnetButtonService.class.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null);
        // When no GarnetButtonService was started, the expected value is compared with a message
        // instead of null, so the failure says what went wrong.
        assertEquals("START_SCAN", start != null ? start.getAction() : "GarnetButtonService not started");
        ButtonSetup.started(GarnetButtonService.class);
        // The scan is started on the default adapter's LE scanner, and exactly one callback must
        // be registered there.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }

    /** The services named by the intents this source hands out, until it has none. */
    private static List<String> names(Supplier<Intent> next) {
        List<String> names = new ArrayList<>();
        // Each get() takes the next intent from the shadow's queue, so the loop drains it. A
        // second call right after would return an empty list.
        for (Intent i = next.get(); i != null; i = next.get()) names.add(i.getComponent().getClassName());
        return names;
    }

    private static Intent adapterState(int state) {
        // A state-change intent as the adapter sends it, with the new state in EXTRA_STATE.
        return new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state);
    }
}
