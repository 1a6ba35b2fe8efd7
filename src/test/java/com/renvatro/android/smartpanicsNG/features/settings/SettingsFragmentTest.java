/*
 * Robolectric tests that log in through AppRun against a local server, open Home's settings screen
 * and drive its rows. The static helpers openSettings, shown and tap are also imported by other
 * test classes. Each helper idles the main looper so that pending fragment transactions have
 * committed before the function area flFunciones is read. The tests check which rows a login sees
 * and which screen each row opens. They also check that security options depend on a secure
 * keyguard, that a suggested client is mailed only when its form is complete, that a language
 * choice is stored, and that log-off clears the saved state and returns to the splash screen.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.squareup.picasso.PicassoProvider;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsFragment;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.fragments.LanguageFragment;
import app.fragments.TermsFragment;
import app.fragments.VersionFragment;
import db.DatabaseHelper;
import support.AppRun;

/** The settings menu of Home and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Runs once for the class: every test logs in against this one server, so records written by
     * one test are still there for the next.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Must finish before any test calls AppRun.loginAs, which talks to this server.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        // Runs after the last test of the class, so tests that read server lists look for their
        // own values rather than counting rows.
        AppRun.stopServer();
    }

    /** Android creates the manifest's content providers (Picasso's among them) before the app; Robolectric tests don't. */
    @Before
    public void providers() {
        // Runs before every test, because Robolectric builds a new application for each test and
        // the provider has to be created again each time.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    /** Home's menu entry "Settings": the screen shown in the function area. */
    public static Fragment openSettings(HomeActivity home) {
        // Clicking the entry only queues the fragment change; the idle that follows lets it commit
        // before the function area is read.
        home.findViewById(R.id.llConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(home);
    }

    /**
     * Idles first so that a click made just before has taken effect; returns null when the
     * function area holds no fragment.
     */
    public static Fragment shown(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
    }

    /** Taps a row of the settings screen and returns what the function area shows then. */
    public static Fragment tap(HomeActivity home, int row) {
        // row is a view id inside the currently shown screen, not a position; requireView throws
        // when the shown fragment has no view, so a tap made with nothing shown fails at once.
        shown(home).requireView().findViewById(row).performClick();
        return shown(home);
    }

    @Test
    public void rowsFollowTheLoginAndEachOpensItsScreen() throws Exception {
        HomeActivity home = AppRun.loginAs("Bruno Prueba", "5550002");
        View settings = openSettings(home).requireView();
        // For this login the connection, suggest-client and panic-button rows are hidden, while
        // the six rows listed below must still be visible.
        assertEquals(View.GONE, settings.findViewById(R.id.viewConexion).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.viewSuggestClient).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.viewPanicBtn).getVisibility());
        // Each pair holds a row id and the class of the fragment that tapping the row must put in
        // the function area.
        Object[][] rows = {{R.id.viewLenguaje, LanguageFragment.class}, {R.id.viewAlarms, SettingsMyAlarmsFragment.class},
                {R.id.viewTest, SettingsTestFragment.class}, {R.id.viewSeguridad, SeguridadFragment.class},
                {R.id.viewTerms, TermsFragment.class}, {R.id.viewVersion, VersionFragment.class}};
        for (Object[] row : rows) {
            // isShown also requires every ancestor to be visible, so a row that sits inside a
            // hidden section fails here even if the row itself is VISIBLE.
            assertTrue(shown(home).requireView().findViewById((Integer) row[0]).isShown());
            assertEquals(row[1], tap(home, (Integer) row[0]).getClass());
            // Back must pop the row's screen and show settings again, otherwise the next iteration
            // would look for its row in the wrong view.
            home.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(shown(home) instanceof SettingsFragment);
        }
        // The log row starts an activity instead of swapping fragments; getNextStartedActivity
        // returns that intent and removes it from the shadow's queue.
        tap(home, R.id.viewLog);
        assertEquals(LogActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void securityOptionsNeedALockScreenAndThenGuardTheSettings() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openSettings(home);
        View security = tap(home, R.id.viewSeguridad).requireView();
        // With no secure lock screen, the biometric switch is disabled and the accept button is
        // hidden, so nothing can be turned on.
        assertFalse(security.findViewById(R.id.scBiometria).isEnabled());
        assertEquals(View.GONE, security.findViewById(R.id.btnAccept).getVisibility());
        home.getOnBackPressedDispatcher().onBackPressed();
        KeyguardManager keyguard = (KeyguardManager) home.getSystemService(Context.KEYGUARD_SERVICE);
        // Both flags are set because the screen may check either of them; the screen is opened
        // again below so that it reads the new state.
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        security = tap(home, R.id.viewSeguridad).requireView();
        security.findViewById(R.id.scBiometria).performClick();
        security.findViewById(R.id.checkConfiguration).performClick();
        security.findViewById(R.id.btnAccept).performClick();
        Fragment settings = shown(home);
        assertTrue(settings instanceof SettingsFragment);
        // The PIN field holds the string "true", not a code, once biometrics are accepted.
        assertEquals("true", RenvaTroApplication.mAppGlobalData.getPin());
        assertEquals(1, home.getSharedPreferences("SECURITY", 0).getInt("CONFIGURATION", 0));
        // Opening settings again leaves the same instance shown and adds the biometric fragment by
        // its tag, so the settings now sit behind a biometric prompt.
        openSettings(home);
        assertSame(settings, shown(home));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    @Test
    public void suggestedClientIsMailedOnceAllFourFieldsAreFilled() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openSettings(home);
        View form = tap(home, R.id.viewSuggestClient).requireView();
        // A snapshot of the mail list; its equality with the list read after the incomplete send
        // proves that nothing was posted.
        String before = AppRun.get("/rest/search/smartmailprogram");
        form.findViewById(R.id.btn_send).performClick();
        assertEquals(home.getString(R.string.complete_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppRun.get("/rest/search/smartmailprogram"));
        ((EditText) form.findViewById(R.id.edt_name)).setText("Carla Cliente");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("5550099");
        ((EditText) form.findViewById(R.id.edt_address)).setText("Calle 1");
        ((EditText) form.findViewById(R.id.edt_email)).setText("carla@example.com");
        form.findViewById(R.id.btn_send).performClick();
        // Sending runs in the background; the form closes back to settings only after the reply,
        // so the test polls for that.
        AppRun.waitFor(() -> shown(home) instanceof SettingsFragment);
        String mails = AppRun.get("/rest/search/smartmailprogram");
        // The mail text is used as the failure message, so a failing run shows what was actually
        // stored.
        assertTrue(mails, mails.contains("Carla Cliente") && mails.contains(home.getString(R.string.recommend_client)));
        assertEquals(home.getString(R.string.recommend_submit), ShadowToast.getTextOfLatestToast());

        // Sent and left at once with Back: the answer that comes later finds no screen to update.
        form = tap(home, R.id.viewSuggestClient).requireView();
        ((EditText) form.findViewById(R.id.edt_name)).setText("Dora Cliente");
        ((EditText) form.findViewById(R.id.edt_phone)).setText("5550098");
        ((EditText) form.findViewById(R.id.edt_address)).setText("Calle 2");
        ((EditText) form.findViewById(R.id.edt_email)).setText("dora@example.com");
        form.findViewById(R.id.btn_send).performClick();
        // Back is pressed before the reply arrives, so the reply's callback runs with the form
        // already gone.
        home.getOnBackPressedDispatcher().onBackPressed();
        AppRun.waitFor(() -> {
            // The IOException is wrapped unchecked so that it can escape the lambda passed to
            // waitFor.
            try {
                return AppRun.get("/rest/search/smartmailprogram").contains("Dora Cliente");
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        });
        // The pause gives the reply time to post its callback, and the idle runs it; the test
        // passes only if that callback neither crashes nor changes the screen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof SettingsFragment);
    }

    @Test
    public void chosenLanguageIsStoredAndTheSettingsComeBack() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openSettings(home);
        View languages = tap(home, R.id.viewLenguaje).requireView();
        languages.findViewById(R.id.buttonEnglish).performClick();
        // Confirming closes the language screen, and the assertions below check both the in-memory
        // language and the stored row.
        languages.findViewById(R.id.card_confirm).performClick();
        assertTrue(shown(home) instanceof SettingsFragment);
        assertEquals("en-us", RenvaTroApplication.getInstance().getAppLanguage().getCode());
        Cursor stored = new DatabaseHelper(home).select("language", null, null);
        // moveToFirst returns false on an empty table, so this fails when nothing was stored.
        assertTrue(stored.moveToFirst());
        assertEquals("en-us", stored.getString(stored.getColumnIndexOrThrow("code")));
    }

    @Test
    public void logOffReleasesTheDeviceAndStartsOver() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // Read before log-off, because log-off clears the app's data and the id is needed to find
        // the server's release record.
        String device = RenvaTroApplication.getInstance().getDeviceIdentifier();
        openSettings(home);
        tap(home, R.id.llLogOff);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        // Log-off is asynchronous; Home finishing marks its end.
        AppRun.waitFor(home::isFinishing);
        assertTrue(AppRun.get("/rest/search/smartpanic").contains("\"Imei\":\"" + device + "\""));
        Intent splash = shadowOf(home).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // Exactly these two flags and no others, so the old task, Home included, is cleared and
        // the splash screen starts a new one.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(RenvaTroApplication.getInstance().getGeocercas().isEmpty());
        assertTrue(home.getSharedPreferences("SECURITY", 0).getAll().isEmpty());
        Map<String, ?> config = home.getSharedPreferences("CONFIG", 0).getAll();
        // remove returns the stored value and deletes the key: for {CONFIGURE_GEOFENCE=false} it
        // returns false and leaves the map empty, so this key must be the only one left.
        assertEquals(false, config.remove("CONFIGURE_GEOFENCE"));
        assertTrue(config.toString(), config.isEmpty());
        assertNull(RenvaTroApplication.mAppServerData.getIp());
    }
}
