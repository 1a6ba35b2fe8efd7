/*
 * Tests the app's reactions to system broadcasts (geofence transitions and location provider
 * changes) against the local stub server. The server is seeded with tracking off and the location
 * alert enabled with code SPSG. The class starts the server and posts one circular geofence for
 * the test IMEI. Each test logs in through homeWithGeofences, which waits until geofences are
 * stored and CONFIGURE_GEOFENCE is cleared. Alarms are counted on the server with
 * TrackingJobsTest's rows and text. postGeofence, homeWithGeofences and trackingActions are also
 * used by BootCompletedTest.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.IMEI;
import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.fix;
import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.nextStart;
import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.tasks.GeofenceTask;
import license.LicenseManager;
import permissions.DeviceInfo;
import support.AppRun;

/** Geofence alarms and GPS switched off and back: the system's broadcasts to the app, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {

    @BeforeClass
    public static void server() throws Exception {
        // Ana's account asks for the GPS-off alarm; her phone's tracking is off.
        Path seed = Files.createTempFile("seed", ".json");
        // The replace keeps "trackingMode": 0 and appends the two alert keys after it in the same
        // object. It has no effect if the exact text is absent.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replace("\"trackingMode\": 0", "\"trackingMode\": 0, \"locationAlertCode\": \"SPSG\", \"locationAlertEnabled\": 1"));
        System.setProperty("monitoring.seed", seed.toString());
        AppRun.startServer();
        postGeofence();
    }

    /** The server keeps one geofence for this phone, 200 m round Ana's home, as the monitoring centre sets it. */
    public static void postGeofence() throws Exception {
        // Requires the server to be running, because the URL takes its port from AppRun.server.
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.server.port() + "/rest/smarttrackgeofense/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Radius 200 m around (-34.6037, -58.3816). The tests later fix at 0.0003° south
            // (about 33 m, inside) and 0.01° south (about 1.1 km, outside).
            out.write(("{\"Nombre\":\"Casa\",\"Latitud\":-34.6037,\"Longitud\":-58.3816,\"Radio\":200,\"Habilitado\":1,"
                    + "\"TipoGeo\":\"X\",\"Imei\":\"" + IMEI + "\",\"Tipo\":\"circle\"}").getBytes(StandardCharsets.UTF_8));
        }
        // Setup fails here if the server rejected the geofence, so no test runs without it.
        assertEquals(200, post.getResponseCode());
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
        System.clearProperty("monitoring.seed");
    }

    @Before
    public void thisPhoneIsAnas() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, IMEI);
        DeviceInfo.refresh();
        // A new process: the licence state is read from this run's preferences, not kept from an earlier run.
        ReflectionHelpers.setStaticField(LicenseManager.class, "prefs", null);
    }

    /** The GPS-off alarm names the user, not the phone. */
    static int gpsOffAlarms() {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences. Two GPS_OFF entries give three pieces and a result of 2; none
        // gives one piece and 0.
        return TrackingJobsTest.text("/rest/search/alarms").split("\"GPS_OFF\"", -1).length - 1;
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Home's start loads this phone's geofences from the server, stores them and registers them with the OS. */
    public static HomeActivity homeWithGeofences() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // Both conditions are needed: the geofence list is filled and CONFIGURE_GEOFENCE is false.
        // Because the read defaults to true, a missing flag counts as not yet configured.
        AppRun.waitFor(() -> !RenvaTroApplication.getInstance().getGeocercas().isEmpty()
                && !app().getSharedPreferences("CONFIG", 0).getBoolean("CONFIGURE_GEOFENCE", true));
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Providers switched as in the system settings; the OS then broadcasts the change. */
    static void providers(boolean gps, boolean network) {
        // Both providers are set before the broadcast, so the receiver reads their final state in
        // one pass.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        app().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The actions of the app's start requests to the tracking service so far. */
    public static List<String> trackingActions() {
        List<String> actions = new ArrayList<>();
        // Keeps the recorded order of starts, so callers can check which action came first.
        for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (TrackingNewService.class.getName().equals(start.getComponent().getClassName())) actions.add(start.getAction());
        }
        return actions;
    }

    @Test
    public void enteringAndLeavingAStoredGeofenceSendTheirAlarmsOnce() throws Exception {
        homeWithGeofences();
        // A fix about 33 m south of the centre, inside the 200 m circle.
        fix(-34.6040, -58.3816, 0);
        // Moves the main looper's clock 11 s so that tasks posted with a delay after the fix run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppRun.waitFor(() -> rows("alarms", "GEOFENCE_ENTER") == 1);
        // A fix 0.01° south, about 1.1 km away, outside the circle.
        fix(-34.6137, -58.3816, 0);
        AppRun.waitFor(() -> rows("alarms", "GEOFENCE_EXIT") == 1);
        // The exit must also produce one SPGE row carrying the exit fix's latitude.
        assertTrue(rows("alarms", "SPGE") == 1 && TrackingJobsTest.text("/rest/search/alarms").contains("-34.6137"));
        // The stored geofence records "E" as its last received value after the exit.
        assertEquals("E", RenvaTroApplication.getInstance().getGeocercas().get(0).getUltimoRecibido());
        // Registered again while outside (as each start of Home does): the OS reports the exit again; it is not sent twice.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new GeofenceTask().execute(null);
        AppRun.waitFor(() -> trackingActions().contains("com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE"));
        // A short pause gives a second exit alarm time to reach the server before the count is
        // checked.
        Thread.sleep(300);
        assertEquals(1, rows("alarms", "GEOFENCE_EXIT"));
    }

    @Test
    public void gpsOffSendsGpsOffAndProvidersBackRegisterTheGeofencesAgain() throws Exception {
        homeWithGeofences();
        // Both providers off: exactly one GPS_OFF alarm is expected.
        providers(false, false);
        AppRun.waitFor(() -> gpsOffAlarms() == 1);
        // A second identical off broadcast must not add another GPS_OFF alarm.
        providers(false, false);
        Thread.sleep(300);
        assertEquals(1, gpsOffAlarms());
        providers(true, true);
        // The RestartPlayServicesService start that the providers-back broadcast requested is run
        // by hand with its recorded intent.
        ServiceController<RestartPlayServicesService> restart =
                Robolectric.buildService(RestartPlayServicesService.class, nextStart(RestartPlayServicesService.class)).create().startCommand(0, 1);
        // The service ends itself once its start command completes.
        assertTrue(shadowOf(restart.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idle();
        // CONFIGURE_GEOFENCE is false again, meaning the geofences were registered once more after
        // the restart.
        assertFalse(app().getSharedPreferences("CONFIG", 0).getBoolean("CONFIGURE_GEOFENCE", true));
    }
}
