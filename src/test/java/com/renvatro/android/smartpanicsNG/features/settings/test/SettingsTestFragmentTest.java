/*
 * Tests the connectivity-test screen that the settings menu opens: pressing its button sends a
 * "TEST" alarm, which is then read back from the server's alarms list. Battery and GPS are
 * prepared first with a sticky broadcast and the shadow LocationManager, so the packet carries
 * known values. One test sends, checks the packet and the success toast, and then retries with the
 * server stopped. The other test logs in with a user that has no test user name and expects the
 * send to fail at once, with nothing sent.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.openSettings;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.shown;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;

import support.AppRun;

/** Settings, connectivity test: the login chain, then an unencrypted "TEST" packet with position and battery. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTestFragmentTest {

    /**
     * One server for the class; the retry in the first test stops it and starts it again.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** The last packet of the server replacement whose alarm is "TEST", or null. */
    private static JsonObject testPacket() {
        // Walks every row of the alarms list and keeps the last "TEST" match, so the newest packet
        // wins over older ones. The IOException is wrapped so that the method can be called from
        // waitFor lambdas.
        try {
            JsonObject last = null;
            for (JsonElement row : JsonParser.parseString(AppRun.get("/rest/search/alarms")).getAsJsonObject().getAsJsonArray("rows")) {
                if ("TEST".equals(row.getAsJsonObject().get("alarm").getAsString())) last = row.getAsJsonObject();
            }
            return last;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void testSendsAPacketWithPositionAndBatteryAndCanBeRetried() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        Context app = RuntimeEnvironment.getApplication();
        // A sticky intent stays available to later readers; level 80 on scale 100 gives the 80
        // checked in the packet.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen opens, so the screen finds an active provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        openSettings(home);
        View button = tap(home, R.id.viewTest).requireView().findViewById(R.id.btnTest);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6037);
        here.setLongitude(-58.3816);
        here.setAccuracy(8f);
        // The fix is stamped with both of the device's current clocks, so it counts as a fresh
        // position rather than an old one.
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(here);
        // Idling delivers the simulated fix to the listeners on the main thread before the button
        // is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        button.performClick();
        // The button is disabled while the send runs, so a second press cannot start a second
        // send.
        assertFalse(button.isEnabled());
        AppRun.waitFor(() -> testPacket() != null);
        JsonObject packet = testPacket();
        assertEquals("SPTE", packet.get("code").getAsString());
        assertEquals("-34.6037", packet.get("latitude").getAsString());
        assertEquals("-58.3816", packet.get("longitude").getAsString());
        assertEquals(80, packet.get("battery").getAsInt());
        // The packet's code and position are not written to the system log.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("SettingsTestFragment")) assertFalse(line.msg, line.msg.contains("-34.6037"));
        // After a successful send the screen closes back to settings; the toast is read only after
        // that.
        AppRun.waitFor(() -> shown(home) instanceof SettingsFragment);
        assertEquals(home.getString(R.string.test_success), ShadowToast.getTextOfLatestToast());

        // A new copy of the test screen is opened, and the server is stopped before the press, so
        // this send must fail.
        View again = tap(home, R.id.viewTest).requireView().findViewById(R.id.btnTest);
        AppRun.stopServer();
        again.performClick();
        assertFalse(again.isEnabled());
        // The button is enabled again only once the failure has been handled, so this wait also
        // ends the send.
        AppRun.waitFor(again::isEnabled);
        assertEquals(home.getString(R.string.communication_failed), ShadowToast.getTextOfLatestToast());
        // Restarted for the other test in this class, which uses the same server.
        AppRun.startServer();
    }

    @Test
    public void withoutATestUserNameNothingIsSent() throws Exception {
        HomeActivity home = AppRun.loginAs("Elsa Prueba", "5550005");
        openSettings(home);
        View button = tap(home, R.id.viewTest).requireView().findViewById(R.id.btnTest);
        button.performClick();
        // The button stays enabled and the failure toast appears at once, so the send ends before
        // any request is made.
        assertTrue(button.isEnabled());
        assertEquals(home.getString(R.string.communication_failed), ShadowToast.getTextOfLatestToast());
        // The pause and idle give any stray request time to land before the test checks that no
        // packet exists.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(testPacket());
    }
}
