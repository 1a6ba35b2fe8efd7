/*
 * Covers two ways a paired Flic button is dropped: an explicit delete confirmed in a dialog, and
 * an automatic clear when the server has no record of a button the app holds as paired. Both check
 * that AppState loses the pairing and that a stop intent was sent to FlicButtonService. The first
 * also checks that the server row is gone, the Flic manager knows no buttons and the home screen
 * is back on Settings. The second checks that the button-type choice opens. The server lifecycle
 * is per class, as in the other Flic tests.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;

import io.flic.poiclib.FlicManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.widgets.ConfirmDialog;
import permissions.AlarmConstants;
import state.AppState;
import support.AppRun;

/** Deleting the paired Flic button removes the server's record, forgets the button and stops its service. */
@RunWith(RobolectricTestRunner.class)
public class FlicDeleteTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void confirmedDeleteClearsServerButtonAndState() throws Exception {
        HomeActivity home = FlicPairingTest.loginFabio();
        // Position 2 is assistance; the action itself does not matter here, only that a server row
        // exists to be deleted.
        FlicPairingTest.choose(FlicPairingTest.pair(home, "80:E4:DA:70:00:04", "flic-fabio-4"), 2);
        assertNotNull(FlicActionTest.serverRow("flic-fabio-4"));

        BtButtonHomeFragment buttonHome = (BtButtonHomeFragment) FlicPairingTest.openPanicButton(home);
        AppRun.waitFor(() -> !buttonHome.requireView().findViewById(R.id.relativeloading_loadbatteryinfo).isShown());
        // Clears the recorded service starts, so the stop intent checked below can only come from
        // the delete.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        buttonHome.requireView().findViewById(R.id.cardViewDelete).performClick();
        // Runs pending main-looper work so the confirmation dialog exists when it is fetched on
        // the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive_btn).performClick();

        // The delete completes asynchronously; the paired flag turning false is the signal that
        // the other checks can run.
        AppRun.waitFor(() -> !AppState.isButtonPaired());
        assertEquals(null, FlicActionTest.serverRow("flic-fabio-4"));
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
        // After a delete the button id is the empty string, not null.
        assertEquals("", AppState.getButtonId());
        // The intent must match both the FlicButtonService component and ACTION_STOP_SERVICE, so a
        // plain start of the same service would not pass.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> FlicButtonService.class.getName().equals(i.getComponent().getClassName())
                        && AlarmConstants.ACTION_STOP_SERVICE.equals(i.getAction())));
        // After the delete the function frame shows Settings again and the Bluetooth icon is
        // hidden.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flFunciones) instanceof SettingsFragment);
        assertFalse(home.findViewById(R.id.ivBluetooth).isShown());
    }

    /** A paired button that the server holds no record of is forgotten and its service stopped. */
    @Test
    public void buttonWithoutServerRecordIsClearedAndTypeChoiceOpens() throws Exception {
        HomeActivity home = FlicPairingTest.loginFabio();
        // Finishing the action screen without choosing registers no action, so the server has no
        // row for this uuid while the app still counts the button as paired.
        FlicPairingTest.pair(home, "80:E4:DA:70:00:05", "flic-fabio-5").finish();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        // Opening the panic-button screen triggers the check that finds no server record.
        FlicPairingTest.openPanicButton(home);
        AppRun.waitFor(() -> !AppState.isButtonPaired());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(i -> FlicButtonService.class.getName().equals(i.getComponent().getClassName())
                        && AlarmConstants.ACTION_STOP_SERVICE.equals(i.getAction())));
        // Idles so the switch to BtButtonTypeFragment is committed before the frame is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.flFunciones) instanceof BtButtonTypeFragment);
    }
}
