/*
 * Drives Flic pairing through the Settings panic-button wizard against the test server, and
 * provides the helpers the other Flic tests call. The helpers log in, open the panic-button
 * screen, open the wizard's scan page, simulate a button so pairing completes, and pick an action.
 * They depend on one another in that order: pair needs the wizard open so a scan is running, and
 * choose needs the action screen that pair returns. The test itself shows two cases: a button the
 * server rejects is forgotten with a toast, and a button it accepts next is paired and opens the
 * action screen.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;
import com.squareup.picasso.PicassoProvider;

import io.flic.poiclib.FlicManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import state.AppState;
import support.AppRun;

/** Pairing a Flic button from Settings, checked by the server against this phone's IMEI and the button's uuid. */
@RunWith(RobolectricTestRunner.class)
public class FlicPairingTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** Fabio (button type 1) logs in with Picasso's provider up, as Android creates it first. */
    public static HomeActivity loginFabio() throws Exception {
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        return AppRun.loginAs("Fabio Prueba", "5550006");
    }

    /** Settings, Panic button: the wizard (no button paired) or the paired button's screen. */
    public static Fragment openPanicButton(HomeActivity home) {
        // Grants BLUETOOTH_ADVERTISE before the panic-button screen opens, so its permission check
        // passes.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE);
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        // Clicks the Settings entry only when Settings is not already in the function frame, so
        // later calls in one test work from whichever screen is showing.
        if (!(shown instanceof SettingsFragment)) home.findViewById(R.id.llConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        // The panic-button row replaces Settings in the same frame; after idling it holds either
        // the wizard or the paired-button screen, depending on whether a button is paired.
        settings.requireView().findViewById(R.id.viewPanicBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
    }

    /** The wizard moved to its scan page, where both scans run. */
    public static ConfigurationActivity openWizard(HomeActivity home) throws Exception {
        ConfigurationActivity wizard = (ConfigurationActivity) openPanicButton(home);
        // Next moves the pager to page 1, the scan page; the page change is awaited rather than
        // assumed.
        wizard.requireView().findViewById(R.id.next_button).performClick();
        ViewPager pager = wizard.requireView().findViewById(R.id.pager);
        AppRun.waitFor(() -> pager.getCurrentItem() == 1);
        return wizard;
    }

    /** A new Flic 1 button pressed during the scan and accepted by the server: the action screen it opens. */
    public static SelectActionBtActivity pair(HomeActivity home, String bdAddr, String uuid) throws Exception {
        openWizard(home);
        // simulateButton gives null when no scan is running, which the assertion message reports.
        assertNotNull("no scan runs", FlicManager.simulateButton(bdAddr, uuid, "Flic de Fabio"));
        // AppRun.next yields the next activity started from home, here the action screen the app
        // opens once the server accepts the button.
        return AppRun.next(home);
    }

    /** Picks the action at this spinner position (0 SOS, 1 fire, 2 assistance) and finishes; the screen closes. */
    public static void choose(SelectActionBtActivity screen, int position) throws Exception {
        ((Spinner) screen.findViewById(R.id.sAlarmas)).setSelection(position);
        screen.findViewById(R.id.btnFinish).performClick();
        // Finishing waits on the server registration, so the result code is read only after the
        // screen is finishing.
        AppRun.waitFor(screen::isFinishing);
        // 201 is the result code the action screen sets when it finishes after a choice.
        assertEquals(201, shadowOf(screen).getResultCode());
    }

    @Test
    public void buttonOfAnotherPhoneIsForgottenAndAFreeOneIsPairedAndAsksForItsAction() throws Exception {
        HomeActivity home = loginFabio();
        openWizard(home);
        // Resets the toast record so the wait below can only be satisfied by a toast about this
        // button.
        ShadowToast.reset();
        // The server does not know this uuid for this phone, so the app removes the button and
        // shows the removal toast.
        assertNotNull("no scan runs", FlicManager.simulateButton("80:E4:DA:70:00:09", "flic-de-otro-equipo", "Flic ajeno"));
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.button_has_been_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(FlicManager.getManager().getKnownButtons().isEmpty());
        assertFalse(AppState.isButtonPaired());

        // A second wizard run shows that the rejected button leaves the app able to pair again.
        openWizard(home);
        assertNotNull("no scan runs", FlicManager.simulateButton("80:E4:DA:70:00:01", "flic-fabio-1", "Flic de Fabio"));
        // Peeking waits without consuming the intent; getNextStartedActivity then takes it.
        AppRun.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectActionBtActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppState.isButtonPaired());
        assertEquals("flic-fabio-1", AppState.getButtonUuid());
        assertEquals("Flic de Fabio", AppState.getButtonName());
        // Exactly one known button shows the rejected one was not kept alongside the accepted one.
        assertEquals(1, FlicManager.getManager().getKnownButtons().size());
    }
}
