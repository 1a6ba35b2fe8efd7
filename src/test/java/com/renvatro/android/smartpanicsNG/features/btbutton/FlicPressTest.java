/*
 * Pairs a Flic button with the SOS action, then builds and starts its FlicButtonService from the
 * intent the app recorded. It then simulates holding the button twice. On the test screen the hold
 * should only show the success image and start no alarm service. After that screen is closed, the
 * hold must make the alarm service deliver an SPSO alarm to the server. The server comes from
 * MapAlarmsActivityTest, is set up before each test and is cleaned up after it.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;

import io.flic.poiclib.FlicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;

/** Holding the paired button sends its alarm; on the test screen it only shows success. */
@RunWith(RobolectricTestRunner.class)
public class FlicPressTest {

    /**
     * The same address is used for pairing and for the simulated presses, so the presses reach the
     * paired button.
     */
    private static final String ADDRESS = "80:E4:DA:70:00:03";

    @Before
    public void server() throws Exception {
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    @Test
    public void holdOnTheTestScreenShowsSuccessAndOtherwiseSendsTheChosenAlarm() throws Exception {
        HomeActivity home = FlicPairingTest.loginFabio();
        FlicPairingTest.choose(FlicPairingTest.pair(home, ADDRESS, "flic-fabio-3"), 0);
        Intent started = null;
        // Keeps the last recorded start whose component is FlicButtonService.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (FlicButtonService.class.getName().equals(i.getComponent().getClassName())) started = i;
        }
        // Robolectric only records service starts, so the service is built and run from that
        // intent to make it listen for presses.
        Robolectric.buildService(FlicButtonService.class, started).create().startCommand(0, 1);

        BtButtonHomeFragment buttonHome = (BtButtonHomeFragment) FlicPairingTest.openPanicButton(home);
        AppRun.waitFor(() -> !buttonHome.requireView().findViewById(R.id.relativeloading_loadbatteryinfo).isShown());
        // The try card puts TestButtonActivity into the function frame, which the next assertion
        // checks.
        buttonHome.requireView().findViewById(R.id.cardViewTry).performClick();
        MapAlarmsActivityTest.step();
        Fragment test = home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        assertTrue(test instanceof TestButtonActivity);
        // Cleared so the noneMatch check below sees only starts caused by this press.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        FlicManager.simulatePress(ADDRESS, true);
        MapAlarmsActivityTest.step();
        ImageView image = test.requireView().findViewById(R.id.buttonSimulacion);
        // The success image is identified by its raw resource id, so this literal must match the
        // app's generated id.
        assertEquals(2131231235, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .noneMatch(i -> AlarmBackgroundService.class.getName().equals(i.getComponent().getClassName())));

        View close = test.requireView().findViewById(R.id.btnCerrar);
        // Requiring a positive width, as well as isShown, makes sure the control is laid out
        // before it is clicked.
        assertTrue("the close control shows", close.isShown() && close.getWidth() > 0);
        close.performClick();
        FlicManager.simulatePress(ADDRESS, true);
        // The alarm service started by the second hold is fetched and given a position, which it
        // sends with the alarm.
        MapAlarmsActivityTest.service = MapAlarmsActivityTest.alarmService();
        MapAlarmsActivityTest.feedPosition(-34.6087, -58.3719);
        // At least one SPSO alarm on the server means the hold outside the test screen sent the
        // alarm.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPSO").size() >= 1);
    }
}
