/*
 * Drives the app under Robolectric from a launch to Home, against the server that AppRun starts
 * once per class and stops after it. Each test chains AppRun.next calls to step from one started
 * activity to the next. It reads the server back through AppRun.get to see what the app sent.
 * secondStep and loginToTerms share the connection form sequence, and they need a first-step
 * activity whose address form has already been sent. App state such as the chosen language, the
 * license rejection and the saved login carries over from one step to the next within a test.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import license.LicenseManager;

import support.AppRun;

/** From the launcher of a fresh install to Home, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Runs once before any test in the class, so the server is up before the first activity
     * launches; every test here talks to it.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Pairs with server() and runs only after every test in the class has finished.
     */
    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void manualConnectionLogsInAndReachesHome() throws Exception {
        // loginAs returns the Home reached after logging in; the server's alarm search must then
        // answer with a non-empty body.
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        assertTrue(AppRun.get("/rest/search/alarms").length() > 0);
        // vp1 is Home's tab pager, and it being shown means Home finished laying out.
        assertTrue(home.findViewById(com.renvatro.android.smartpanicsNG.R.id.vp1).isShown());
    }

    @Test
    public void firstLaunchAsksLanguageThenPermissionsThenConnectionType() throws Exception {
        // launch(null) starts the launcher with no extras, as on a fresh install; the activity it
        // starts must be the language choice.
        ConfigLanguageActivity language = AppRun.next(AppRun.launch(null));
        assertTrue(language.findViewById(R.id.buttonSpanish).isShown());
        // English is chosen and confirmed, and the app language is checked as en-us only after the
        // screens have moved on.
        language.findViewById(R.id.buttonEnglish).performClick();
        language.findViewById(R.id.card_confirm).performClick();
        // Two started activities lie between the language screen and the first connection step.
        ConnectionFirstStepActivity first = AppRun.next(AppRun.next(language));
        assertEquals("en-us", RenvaTroApplication.getInstance().getAppLanguage().getCode());
        View start = first.findViewById(R.id.card_one);
        // The first click only asks for permissions; after the last requested set is granted, a
        // second click moves the step on.
        start.performClick();
        shadowOf(first.getApplication()).grantPermissions(shadowOf(first).getLastRequestedPermission().requestedPermissions);
        start.performClick();
        // After the second click card_one hides while card_two and panel_card5 show.
        assertFalse(start.isShown());
        assertTrue(first.findViewById(R.id.card_two).isShown());
        assertTrue(first.findViewById(R.id.panel_card5).isShown());
    }

    /** From the first step with the address sent: the second step, with a name and phone sent. */
    private static ConnectionSecondStepActivity secondStep(ConnectionFirstStepActivity first, String name, String phone) throws Exception {
        // linear_b is the address form, which goes GONE once the address answer has arrived;
        // waiting for that first avoids clicking panel_card6 too early.
        View form = first.findViewById(R.id.linear_b);
        AppRun.waitFor(() -> form.getVisibility() == View.GONE);
        first.findViewById(R.id.panel_card6).performClick();
        // The second step gets the name and phone; the outcome of the login click is left for the
        // caller to check.
        ConnectionSecondStepActivity second = AppRun.next(first);
        ((EditText) second.findViewById(R.id.secondStepName)).setText(name);
        ((EditText) second.findViewById(R.id.secondStepPhone)).setText(phone);
        second.findViewById(R.id.secondStepLogin).performClick();
        return second;
    }

    /** The login of a user whose terms are not blank. */
    private static TermsActivity loginToTerms(ConnectionFirstStepActivity first) throws Exception {
        // The server answers this helper's user with terms, so the activity after the second step
        // is TermsActivity.
        return AppRun.next(secondStep(first, "Bruno Prueba", "5550002"));
    }

    @Test
    public void unknownUserIsRefusedAndStaysOnTheStep() throws Exception {
        // For an unknown user the refusal shows as the invalid-credentials toast; it is polled for
        // because the login answer arrives asynchronously.
        ConnectionSecondStepActivity second = secondStep(AppRun.connect(), "Nadie Sabe", "5550999");
        AppRun.waitFor(() -> second.getString(R.string.credencialesInvalidas).equals(ShadowToast.getTextOfLatestToast()));
        // Staying on the step means the activity is not finishing and has started nothing.
        assertFalse(second.isFinishing());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void declinedTermsSendThePacketStartOverAndStayRequired() throws Exception {
        TermsActivity terms = loginToTerms(AppRun.connect());
        // Declining opens a confirm dialog, and its positive button confirms the decline.
        terms.findViewById(R.id.termsDecline).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Two started activities later the app is back at the language screen, so the first-launch
        // flow starts again.
        Activity start = AppRun.next(AppRun.next(terms));
        assertTrue(start instanceof ConfigLanguageActivity);
        // The server's alarm log holds the declined-terms entry, and LicenseManager records the
        // rejection on the device.
        assertTrue(AppRun.get("/rest/search/alarms").contains("TERMS DECLINED"));
        assertTrue(LicenseManager.isLicenseRejected());
        // the next login's terms are pending: a later launch goes back to them
        start.findViewById(R.id.buttonSpanish).performClick();
        start.findViewById(R.id.card_confirm).performClick();
        // This is the same two-step walk from the language screen as in the first-launch test.
        ConnectionFirstStepActivity first = AppRun.next(AppRun.next(start));
        ((EditText) first.findViewById(R.id.panel_input_title)).setText("127.0.0.1");
        ((EditText) first.findViewById(R.id.panel_input_name)).setText(String.valueOf(AppRun.server.port()));
        // The address is filled by hand with the local server's host and port and then sent;
        // loginToTerms waits for the form to go away.
        first.findViewById(R.id.panel_card6).performClick();
        loginToTerms(first);
        // A fresh launch with no extras now lands on TermsActivity instead of the language screen.
        assertTrue(AppRun.next(AppRun.launch(null)) instanceof TermsActivity);
    }

    @Test
    public void configuredLaunchGoesHomeAndHandsOnTheWidgetAlarm() throws Exception {
        // Logging in first makes the next launch a configured one.
        AppRun.loginAs("Ana Prueba", "5550001");
        // The extras are those of the widget's alarm: the alarm name, plus no_countdown so that no
        // countdown comes between.
        Activity home = AppRun.next(AppRun.launch(new Intent().putExtra("alarm_to_send", "SOS").putExtra("no_countdown", true)));
        assertTrue(home instanceof HomeActivity);
        // Home may start other activities before the alarm map, so the started intents are drained
        // in order until one targets MapAlarmsActivity.
        Intent map = shadowOf(home).getNextStartedActivity();
        while (!MapAlarmsActivity.class.getName().equals(map.getComponent().getClassName())) map = shadowOf(home).getNextStartedActivity();
        // The alarm name reaches the map unchanged, as its alarm extra.
        assertEquals("SOS", map.getStringExtra("alarm"));
    }
}
