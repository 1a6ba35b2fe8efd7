/*
 * Checks what a BOOT_COMPLETED broadcast restarts, against a local stub server started once for
 * the class. The server's seed file has tracking mode 2, and one geofence is posted for the test
 * IMEI. Before each test the phone's ANDROID_ID is set to that IMEI and LicenseManager's cached
 * prefs are dropped. Each test builds an app state (logged in with geofences, or stopped at the
 * terms screen) and then calls reboot. Results are read from the shadow list of started services
 * and, through heartBeatScheduled, from the shadow alarm list.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.IMEI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.service.impl.HeartBeatService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import license.LicenseManager;
import permissions.DeviceInfo;
import support.AppRun;

/** BOOT_COMPLETED: what the app starts again after a reboot, with its licence accepted or not. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedTest {

    @BeforeClass
    public static void server() throws Exception {
        // Ana's account has tracking on (mode 2); her phone has one geofence.
        Path seed = Files.createTempFile("seed", ".json");
        // The seed is copied to a temp file so the shared stubs/server/seed.json is never edited.
        // The replace only takes effect if the file holds exactly "trackingMode": 0; otherwise the
        // seed passes through unchanged.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json")).replace("\"trackingMode\": 0", "\"trackingMode\": 2"));
        // A JVM-wide property, set before the server starts and cleared in stop so it does not
        // carry over into other test classes run in the same JVM.
        System.setProperty("monitoring.seed", seed.toString());
        AppRun.startServer();
        // The sibling class's POST reads AppRun.server.port(), so it must run after startServer.
        SystemReceiversTest.postGeofence();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
        System.clearProperty("monitoring.seed");
    }

    @Before
    public void thisPhoneIsAnas() {
        // DeviceInfo.refresh follows so the app reads the new ANDROID_ID. The value must equal the
        // IMEI in the posted geofence, or this phone has no geofence on the server.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        DeviceInfo.refresh();
        // A new process: the licence state is read from this run's preferences, not kept from an earlier run.
        ReflectionHelpers.setStaticField(LicenseManager.class, "prefs", null);
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A reboot ends the app's services and alarms; then the system sends BOOT_COMPLETED. */
    static void reboot() {
        // Clearing the tracking flag, the recorded started services and every scheduled alarm
        // stands for what a reboot loses. Anything found afterwards was therefore started by the
        // boot broadcast.
        RenvaTroApplication.getInstance().setTrackingServiceStatus(false);
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Each alarm is cancelled through its own PendingIntent, which is how AlarmManager
        // identifies it.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcast receivers run on the main looper; idle delivers the broadcast before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean heartBeatScheduled() {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // Each alarm is matched by the component class of its PendingIntent's saved intent. Alarms
        // whose intent has no explicit component are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && HeartBeatService.class.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void bootRestartsTrackingGeofencesAndTheHeartbeat() throws Exception {
        SystemReceiversTest.homeWithGeofences();
        // The sleep and idle let the login's background and posted main-thread work settle, so
        // reboot wipes a finished state.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        reboot();
        // The geofence start may arrive after the broadcast returns, so it is polled. The plain
        // tracking start must come first in the recorded order.
        AppRun.waitFor(() -> SystemReceiversTest.trackingActions().contains("com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE"));
        assertEquals("com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE", SystemReceiversTest.trackingActions().get(0));
        assertTrue(heartBeatScheduled());
    }

    @Test
    public void bootWithTheLicenceRejectedRestartsNothing() throws Exception {
        // Logged in, but the terms are not accepted yet.
        ConnectionFirstStepActivity first = AppRun.connect();
        // Waits until the first step's loading view is gone before choosing a panel.
        AppRun.waitFor(() -> first.findViewById(R.id.linear_b).getVisibility() == View.GONE);
        first.findViewById(R.id.panel_card6).performClick();
        ConnectionSecondStepActivity second = AppRun.next(first);
        ((EditText) second.findViewById(R.id.secondStepName)).setText("Ana Prueba");
        ((EditText) second.findViewById(R.id.secondStepPhone)).setText("5550001");
        second.findViewById(R.id.secondStepLogin).performClick();
        // Logging in without accepted terms lands on TermsActivity, which is the licence-rejected
        // state this test needs.
        Activity terms = AppRun.next(second);
        assertTrue(terms instanceof TermsActivity);
        reboot();
        // A null from peekNextStartedService means the boot broadcast started no service of any
        // kind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        assertFalse(heartBeatScheduled());
    }
}
