package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import confirmdialog.TrackingSettingsFragment;
import license.LicenseManager;
import permissions.DeviceInfo;
import support.AppRun;
import tracking.TrackingConfig;

/** Tracking, the position worker, speed and battery alarms: from Home and its tracking settings through the services to the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrackingJobsTest {
    public static final String IMEI = "860000000000001";

    @BeforeClass
    public static void server() throws Exception {
        // Ana's account lets the user switch tracking (mode 1); her phone's tracking starts off.
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replace("\"trackingMode\": 0", "\"trackingMode\": 1")
                .replace("{\\\"trackingEnabled\\\":2,\\\"trackingDistance\\\":50", "{\\\"trackingEnabled\\\":1,\\\"trackingDistance\\\":50")
                // The dealer geofence: a square around -34.70,-58.50, far from the tracking tests' fixes.
                .replace("\"geofencesEnabled\": 1,", "\"geofencesEnabled\": 1, \"geocercaCoords\": \"-34.69,-58.51;-34.69,-58.49;-34.71,-58.49;-34.71,-58.51\","));
        System.setProperty("monitoring.seed", seed.toString());
        AppRun.startServer();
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

    /** Rows of a server table sent by this phone (and naming the word, when given). */
    public static int rows(String table, String... word) {
        int n = 0;
        for (JsonElement row : JsonParser.parseString(text("/rest/search/" + table)).getAsJsonObject().getAsJsonArray("rows")) {
            if (row.toString().contains(IMEI) && (word.length == 0 || row.toString().contains(word[0]))) n++;
        }
        return n;
    }

    /** The next start request for the given service (with the given action, when one is named) that the app makes. */
    public static Intent nextStart(Class<?> service, String... action) throws InterruptedException {
        Intent[] start = new Intent[1];
        AppRun.waitFor(() -> {
            Intent next;
            while (start[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service.getName().equals(next.getComponent().getClassName())
                        && (action.length == 0 || action[0].equals(next.getAction()))) start[0] = next;
            }
            return start[0] != null;
        });
        return start[0];
    }

    /** Switches tracking on in this phone's tracking settings, saves, and runs the service the app starts. */
    static ServiceController<TrackingNewService> trackingOn(HomeActivity home, int speedStep) throws Exception {
        openTrackingSettings(home);
        ((SwitchCompat) home.findViewById(R.id.scSeguimiento)).setChecked(true);
        ((SeekBar) home.findViewById(R.id.sbVelocidad)).setProgress(speedStep);
        home.findViewById(R.id.saveCard).performClick();
        return Robolectric.buildService(TrackingNewService.class, nextStart(TrackingNewService.class, "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE")).create().startCommand(0, 1);
    }

    public static String text(String path) {
        try {
            return AppRun.get(path);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static Location at(double lat, double lng, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** A GPS fix as the device reports it, ten seconds after the one before. */
    public static void fix(double lat, double lng, float speed) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(at(lat, lng, speed));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Home → settings → tracking: the form of this phone's account, loaded from the server. */
    public static TrackingSettingsFragment openTrackingSettings(HomeActivity home) throws Exception {
        home.findViewById(R.id.llConfig).performClick();
        AppRun.waitFor(() -> home.findViewById(R.id.viewSeguimiento) != null && home.findViewById(R.id.viewSeguimiento).isShown());
        home.findViewById(R.id.viewSeguimiento).performClick();
        AppRun.waitFor(() -> current(home) instanceof TrackingSettingsFragment
                && home.findViewById(R.id.rl_progress_layout).getVisibility() == View.GONE && home.findViewById(R.id.saveCard).isShown());
        return (TrackingSettingsFragment) current(home);
    }

    static Fragment current(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
    }

    /** The tracking settings recreated as after a rotation: a new form in its place, given the old one's saved state. */
    static void recreate(HomeActivity home) {
        FragmentManager fm = home.getSupportFragmentManager();
        Fragment old = current(home);
        Fragment again = new TrackingSettingsFragment();
        again.setArguments(old.getArguments());
        again.setInitialSavedState(fm.saveFragmentInstanceState(old));
        fm.beginTransaction().replace(R.id.flFunciones, again).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackingOnSendsFarPositionsAndOffStopsTheService() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ServiceController<TrackingNewService> service = trackingOn(home, 0);
        String text = shadowOf(service.get()).getLastForegroundNotification().extras.getString("android.text");
        assertTrue(text, text.contains(home.getString(R.string.trackingModeOption)));
        // Saved as "manual": 500 m or 5 minutes. The first fix and each one farther than 500 m are sent.
        int before = rows("p_posicionesSP");
        fix(-34.6037, -58.3816, 0);
        AppRun.waitFor(() -> rows("p_posicionesSP") == before + 1);
        fix(-34.6040, -58.3816, 0);
        fix(-34.6137, -58.3816, 0);
        AppRun.waitFor(() -> rows("p_posicionesSP") == before + 2);
        // Paused from Home's hide mode: far fixes are not sent.
        home.findViewById(R.id.btnHideMode).performClick();
        fix(-34.6237, -58.3816, 0);
        Thread.sleep(300);
        assertEquals(before + 2, rows("p_posicionesSP"));
        home.findViewById(R.id.btnHideMode).performClick();

        home.findViewById(R.id.scSeguimiento).performClick();
        home.findViewById(R.id.saveCard).performClick();
        AppRun.waitFor(() -> text("/rest/smartpanic/201").contains("trackingEnabled\\\":1"));
        AppRun.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        fix(-34.6337, -58.3816, 0);
        Thread.sleep(300);
        assertEquals(before + 2, rows("p_posicionesSP"));
    }

    @Test
    public void updatePositionSendsOnePositionThroughTheWorker() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        Context app = RuntimeEnvironment.getApplication();
        home.findViewById(R.id.btnUpdatePos).performClick();
        List<WorkInfo> queued = WorkManager.getInstance(app).getWorkInfosByTag(SendMyLocationService.class.getName()).get();
        assertEquals(WorkInfo.State.ENQUEUED, queued.get(queued.size() - 1).getState());
        // The queued work run as WorkManager runs it once a network is there, on a worker thread.
        Executor direct = Runnable::run;
        SendMyLocationService worker = new SendMyLocationService(app, new WorkerParameters(queued.get(queued.size() - 1).getId(),
                Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0, 0, direct, new WorkManagerTaskExecutor(direct),
                WorkerFactory.getDefaultWorkerFactory(), null, null));
        int before = rows("p_posicionesSP");
        Future<ListenableWorker.Result> result = Executors.newSingleThreadExecutor().submit(worker::doWork);
        while (!result.isDone()) fix(-34.6037, -58.3816, 0);
        assertEquals(ListenableWorker.Result.success(), result.get());
        AppRun.waitFor(() -> rows("p_posicionesSP") == before + 1);
        Thread.sleep(300);
        assertEquals(before + 1, rows("p_posicionesSP"));
    }

    @Test
    public void aFixOverTheSpeedLimitSendsTheSpeedAlarm() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        trackingOn(home, 6);
        // Recreated after the save (a rotation), the form keeps this phone's tracking as saved: on, at 60 km/h.
        recreate(home);
        assertEquals(2, TrackingConfig.getTrackingEnabled());
        assertEquals(60, TrackingConfig.speedLimit());
        fix(-34.6037, -58.3816, 25);
        AppRun.waitFor(() -> rows("alarms", "MAX_SPEED_EXCEEDED") == 1);
    }

    @Test
    public void lowBatterySendsOncePerEpisodeAndTheStopActionEndsTheService() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openTrackingSettings(home);
        ((SwitchCompat) home.findViewById(R.id.scCargaBateria)).setChecked(true);
        home.findViewById(R.id.saveCard).performClick();
        ServiceController<BatteryService> battery = Robolectric.buildService(BatteryService.class, nextStart(BatteryService.class)).create().startCommand(0, 1);
        Context app = RuntimeEnvironment.getApplication();
        fix(-34.70, -58.50, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        AppRun.waitFor(() -> rows("alarms", "LOW_BATTERY") == 1);
        Thread.sleep(300);
        assertEquals(1, rows("alarms", "LOW_BATTERY"));
        // The phone's last fix is inside the dealer geofence.
        assertEquals(1, rows("alarms", "\"geofence\":\"I\""));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_OKAY));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        AppRun.waitFor(() -> rows("alarms", "LOW_BATTERY") == 2);

        // The system lists the running service; switching battery control off and saving sends the stop action.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, BatteryService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));
        ((SwitchCompat) home.findViewById(R.id.scCargaBateria)).setChecked(false);
        home.findViewById(R.id.saveCard).performClick();
        battery.withIntent(nextStart(BatteryService.class)).startCommand(0, 2);
        assertTrue(shadowOf(battery.get()).isStoppedBySelf());
    }
}
