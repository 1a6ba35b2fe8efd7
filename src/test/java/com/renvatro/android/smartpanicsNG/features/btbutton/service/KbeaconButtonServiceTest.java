/*
 * Drives a KBeacon panic button end to end against the test server. A simulated beacon is
 * advertised first, so the scan that Settings' panic-button row starts finds it. The test then
 * checks the stored button identity and the server's record of it. Finally it drops the link and
 * presses until an alarm starts. Setup and cleanup run around every test, not once per class,
 * through the server helpers of MapAlarmsActivityTest.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kkmcn.kbeaconlib2.KBeaconsMgr;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import state.AppState;
import support.AppRun;

/** The KBeacon button (type 4): set up from Settings, kept connected, and pressed. */
@RunWith(RobolectricTestRunner.class)
public class KbeaconButtonServiceTest {

    /**
     * The test passes this same address to simulateBeacon, simulateDrop and simulatePress, expects
     * it as the stored button uuid, and looks for it in the server's remote-button list.
     */
    private static final String MAC = "DD:33:0A:11:22:33";

    @Before
    public void server() throws Exception {
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /**
     * Settings' panic-button row starts the scan; the "KBPro" button in range is connected, its trigger
     * enabled, and the chosen action registered; the link drops and the service reconnects it; a press sends the SOS.
     */
    @Test
    public void scannedKbproButtonIsConnectedReconnectedAfterADropAndItsPressSendsTheAlarm() throws Exception {
        HomeActivity home = AppRun.loginAs("Gema Prueba", "5550007");
        // The beacon must be in range before the row is opened, or the scan it starts finds
        // nothing to connect.
        KBeaconsMgr.simulateBeacon(MAC, "KBPro_112233");
        ButtonSetup.openPanicButtonRow(home);
        ButtonSetup.started(KbeaconButtonService.class);
        ButtonSetup.chooseFirstAction(home);
        assertEquals(MAC, AppState.getButtonUuid());
        assertEquals("KBPro_112233", AppState.getButtonName());
        // The MAC in the server's remote-button search proves that registration reached the
        // backend, not only local state.
        assertTrue(AppRun.get("/rest/search/p_SpRemoteBtn").contains(MAC));

        KBeaconsMgr.simulateDrop(MAC);
        // The service retries every 5 s; a press reaches the app only once the link and its trigger are back.
        MapAlarmsActivityTest.waitLong(() -> {
            // The press is repeated on every poll, because presses made before the reconnect and
            // trigger setup are lost.
            KBeaconsMgr.simulatePress(MAC);
            return ButtonSetup.alarmStarted();
        });
        ButtonSetup.sosReachesTheServer();
    }
}
