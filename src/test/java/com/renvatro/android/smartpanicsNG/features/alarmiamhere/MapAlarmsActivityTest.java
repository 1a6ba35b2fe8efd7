package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.telephony.ISms;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Contact;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsFragment;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.SendPendingEventService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import app.alarm.widgets.AlarmCountdownDialog;
import app.panic.alerts.PanicAlertFragment;
import db.DatabaseHelper;
import stubs.server.MonitoringServer;
import support.AppRun;

/** The alarm path from Home's panic buttons through the alarm screen and its service to the server, and back home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapAlarmsActivityTest.PhoneGeocoder.class, MapAlarmsActivityTest.Microphone.class})
public class MapAlarmsActivityTest {

    /** The alarm service of the running job, built as Android would build it. */
    public static ServiceController<AlarmBackgroundService> service;

    /** A fresh server for each job, so each reads back only its own packets. */
    @Before
    public void server() throws Exception {
        startServer();
    }

    @After
    public void stop() {
        cleanUp();
    }

    /**
     * The server replacement, on the same port for every job of the run: the app keeps its login
     * client (with the server address) in static state, which Robolectric does not reset between tests.
     */
    public static void startServer() throws IOException {
        AppRun.server = MonitoringServer.start(port);
        port = AppRun.server.port();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    private static int port;

    /** Ends what a job left running (alarm service, countdown timer, paused frames) and stops the server. */
    public static void cleanUp() {
        if (service != null) {
            try {
                service.destroy();
            } catch (RuntimeException ignored) {
                // already stopped by the job
            }
            service = null;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlarmCountdownDialog) ((AlarmCountdownDialog) dialog).sendAlert();
            if (dialog.isShowing()) dialog.dismiss();
        }
        step();
        ShadowChoreographer.setPaused(false);
        try {
            AppRun.stopServer();
        } catch (RuntimeException alreadyStopped) {
            // the job stopped the server itself
        }
    }

    /**
     * SOS tapped on Home; a long press on the countdown's Cancel drops it; tapped again, the countdown
     * expires, the alarm screen's service sends code and position, then again; the screen shows address and status.
     */
    @Test
    public void sosCountdownExpiresAndTheServiceSendsPositionsAndTheScreenShowsThem() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        PhoneGeocoder.line = "Av. de Mayo 100, Buenos Aires";
        tapPanicButton(home, 0);
        AlarmCountdownDialog cancelled = (AlarmCountdownDialog) ShadowDialog.getLatestDialog();
        cancelled.findViewById(R.id.mmar_first_button).performLongClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(cancelled.isShowing());
        assertTrue(shadowOf(home).peekNextStartedActivity() == null);
        tapPanicButton(home, 0);
        AlarmCountdownDialog countdown = (AlarmCountdownDialog) ShadowDialog.getLatestDialog();
        waitLong(() -> !countdown.isShowing());
        MapAlarmsActivity map = AppRun.next(home);
        service = alarmService();
        feedPosition(-34.6087, -58.3719);
        waitLong(() -> alarms("SPSO").size() >= 1);
        JsonObject packet = alarms("SPSO").get(0);
        assertEquals("SOS", packet.get("alarm").getAsString());
        assertEquals("-34.6087000", packet.get("latitude").getAsString());
        assertEquals("-58.3719000", packet.get("longitude").getAsString());
        waitLong(() -> text(map, R.id.tvDireccion).equals("Av. de Mayo 100, Buenos Aires"));
        assertEquals(map.getString(R.string.w_dos), text(map, R.id.tvState));
        // The service keeps asking for a fix (every 20 s) and sends each as another packet.
        waitLong(() -> {
            feedPosition(-34.6088, -58.3719);
            return alarmsWith("SPSO", "latitude", "-34.6088000") != null;
        });
    }

    /** A tap on Finish only hints; a long press sends the restoration, stops the service and opens Home. */
    @Test
    public void longPressOnFinishSendsTheRestorationAndGoesHome() throws Exception {
        MapAlarmsActivity map = sosOnAir(AppRun.loginAs("Ana Prueba", "5550001"));
        View finish = map.findViewById(R.id.btnFinish);
        finish.performClick();
        waitLong(() -> shown(map, map.getString(R.string.long_press_to_finish)));
        assertTrue(alarms("SPSC").isEmpty());
        assertFalse(map.isFinishing());
        // A position arriving while a voice note is being recorded keeps finishing refused.
        View voice = map.findViewById(R.id.buttonVoiceMessage);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        map.sendBroadcast(new Intent("com.renvatro.android.PanicAssistant.POSITION_UPDATE_BROADCAST")
                .putExtra("POSITION_LATITUDE", "-34.6088").putExtra("POSITION_LONGITUDE", "-58.3719")
                .putExtra("POSITION_ACCURACY", "8").putExtra("POSITION_METHOD", "GPS"));
        step();
        finish.performLongClick();
        assertEquals(map.getString(R.string.wait_media_upload), ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitLong(() -> named("audio") != null);
        finish.performLongClick();
        waitLong(() -> alarms("SPSC").size() == 1);
        assertEquals("SOS RESTORATION", alarms("SPSC").get(0).get("alarm").getAsString());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A text (250 characters at most), a voice note, a gallery photo and a video, each named in a packet; the call button dials. */
    @Test
    public void followUpsAreUploadedAndNamedInPacketsAndTheCallButtonDials() throws Exception {
        MapAlarmsActivity map = sosOnAir(AppRun.loginAs("Ana Prueba", "5550001"));

        map.findViewById(R.id.buttonWriteMessage).performClick();
        ((EditText) map.findViewById(R.id.editTextMessage)).setText("a".repeat(300));
        assertEquals("250/250", text(map, R.id.labelLength));
        map.findViewById(R.id.btnEnviar).performClick();
        waitLong(() -> alarmsWith("SPSO", "message", "a".repeat(250)) != null);

        View voice = map.findViewById(R.id.buttonVoiceMessage);
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitLong(() -> named("audio") != null);
        assertTrue(uploads().contains("_" + named("audio").get("audio").getAsString()));

        File picture = new File(map.getCacheDir(), "gallery.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The gallery needs photo access, which the user grants when asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        map.findViewById(R.id.buttonGallery).performClick();
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(map).getNextStartedActivityForResult();
            assertNotNull("the gallery was not opened", pick);
        } while (!Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()));
        shadowOf(map).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitLong(() -> named("photo") != null);
        assertTrue(uploads().contains("_" + named("photo").get("photo").getAsString() + ".jpg"));

        View record = map.findViewById(R.id.buttonRecord);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Held 2.6 s: the preview opens, recording starts after 0.5 s and runs past its first second.
        for (int i = 0; i < 130; i++) step();
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitLong(() -> named("video") != null);
        assertTrue(uploads().contains("_" + named("video").get("video").getAsString()));

        shadowOf(map).clearNextStartedActivities();
        map.findViewById(R.id.buttonTel).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5559000", dial.getData().toString());
    }

    /** With automatic audio (Rita's login) an SOS records a 10 s chunk, uploads it and names it in a packet. */
    @Test
    public void recordingModeUploadsTenSecondChunksAndNamesThem() throws Exception {
        sosOnAir(AppRun.loginAs("Rita Prueba", "5550008"));
        waitLong(() -> named("audio") != null);
        String chunk = named("audio").get("audio").getAsString();
        assertTrue(chunk.endsWith(".mp3"));
        assertTrue(uploads().contains("_" + chunk));
    }

    /** With the siren on (My alarms: sound), a fire alarm plays the fire siren at once. */
    @Test
    public void fireAlarmPlaysTheSirenWhenSoundIsOn() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        SettingsMyAlarmsFragment settings = openMyAlarms(home);
        ((SwitchCompat) settings.getView().findViewById(R.id.delay_switch)).setChecked(true);
        settings.getView().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, RenvaTroApplication.mAppGlobalData.getSound());
        tapPanicButton(home, 1);
        sendNow(home);
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.firealarm
                && p.getState() == ShadowMediaPlayer.State.STARTED));
    }

    /** Server down and SMS backup on: the packet goes by SMS to the message phone, the alert to the SOS contacts only. */
    @Test
    public void withTheServerDownThePacketAndTheAlertGoBySms() throws Exception {
        // A phone that sends SMS: Robolectric's device has no telephony and no SMS service by default.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowServiceManager.setServiceAvailability("isms", true);
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            private final Binder binder = new Binder();

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // No screen of the app turns SMS backup on: the setting is set as the app stores it.
        app.setSmsBackupEnabled(1);
        app.addContact(new Contact("Luis", "+5550101", 0, 0, 1, 0, 0, 0));
        app.addContact(new Contact("Marta", "5550102", 0, 0, 0, 1, 0, 0));
        AppRun.server.stop();
        tapPanicButton(home, 0);
        sendNow(home);
        List<String> sms = new ArrayList<>();
        ShadowSmsManager phone = shadowOf(SmsManager.getDefault());
        waitLong(() -> {
            feedPosition(-34.6087, -58.3719);
            if (phone.getLastSentMultipartTextMessageParams() != null) {
                ShadowSmsManager.TextMultipartParams last = phone.getLastSentMultipartTextMessageParams();
                phone.clearLastSentMultipartTextMessageParams();
                sms.add(last.getDestinationAddress() + ": " + String.join("", last.getParts()));
                try {
                    last.getSentIntents().get(last.getSentIntents().size() - 1).send();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return sms.stream().anyMatch(s -> s.startsWith("5559001: ") && s.contains(",SPSO,"))
                    && sms.stream().anyMatch(s -> s.startsWith("5550101: "));
        }, () -> "SMS sent: " + sms);
        assertTrue(sms.stream().noneMatch(s -> s.startsWith("5550102")));
        // The alert names the app, the alarm and its time, then the position.
        String alert = sms.stream().filter(s -> s.startsWith("5550101: ")).findFirst().get();
        assertTrue(alert, alert.matches("5550101: " + Pattern.quote(home.getString(R.string.app_name))
                + ".* SOS .*\\d+:\\d+ \\d+/\\d+/\\d{4}.* -?\\d+\\.\\d+,-?\\d+\\.\\d+"));
    }

    /** An SOS while offline is parked in delayed_events_queue; with the server back, SendPendingEventService sends it. */
    @Test
    public void offlineAlarmIsParkedAndSentWhenTheServerIsBack() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        int port = AppRun.server.port();
        AppRun.server.stop();
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        tapPanicButton(home, 0);
        ((AlarmCountdownDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mmar_second_button).performLongClick();
        step();
        service = alarmService();
        feedPosition(-34.6087, -58.3719);
        waitLong(() -> parked() == 1);

        AppRun.server = MonitoringServer.start(port);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        Intent pending = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent target = shadowOf(alarm.operation).getSavedIntent();
            if (SendPendingEventService.class.getName().equals(target.getComponent().getClassName())) pending = target;
        }
        assertNotNull("no pending-event send armed", pending);
        Robolectric.buildService(SendPendingEventService.class, pending).create().startCommand(0, 1);
        waitLong(() -> alarms("SPSO").size() == 1 && parked() == 0);
        assertEquals("-34.6087000", alarms("SPSO").get(0).get("latitude").getAsString());
    }

    /** Harmless mistake: before any fix, a packet from the alarm screen still goes out, at 0,0 with the screen's first status "I". */
    @Test
    public void packetBeforeAnyFixStillSendsWithTheStatusTheCodeGives() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        tapPanicButton(home, 0);
        MapAlarmsActivity map = sendNow(home);
        map.findViewById(R.id.buttonWriteMessage).performClick();
        ((EditText) map.findViewById(R.id.editTextMessage)).setText("Sin posicion");
        map.findViewById(R.id.btnEnviar).performClick();
        waitLong(() -> alarmsWith("SPSO", "message", "Sin posicion") != null);
        JsonObject packet = alarmsWith("SPSO", "message", "Sin posicion");
        assertEquals("0", packet.get("latitude").getAsString());
        assertEquals("OFF", packet.get("method").getAsString());
        assertEquals("I", packet.get("geofence").getAsString());
    }

    // ─── Helpers (also used by the other alarm-path tests) ─────────────────────────────────

    /** The button grid of Home's alarm tab. */
    public static RecyclerView panicGrid(HomeActivity home) {
        PanicAlertFragment panel = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof PanicAlertFragment) panel = (PanicAlertFragment) f;
        }
        assertNotNull("no panic buttons on Home", panel);
        return panel.requireView().findViewById(R.id.recyclerView);
    }

    /** Taps the panic button at the given grid position on Home's alarm tab (0 SOS, 1 fire, 2 assistance). */
    public static void tapPanicButton(HomeActivity home, int position) throws Exception {
        RecyclerView grid = panicGrid(home);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > position);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The alarm screen's title blinks for ever. Robolectric's frames advance the clock, so while
        // frames run by themselves an idle of the looper would never end: from here on frames run
        // only as the jobs move the clock on (step).
        ShadowChoreographer.setPaused(true);
        step();
    }

    /** Moves the clock on 20 ms: due messages and a frame run. */
    public static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Long press on the countdown's send-now button: the alarm screen opens and starts the alarm service. */
    public static MapAlarmsActivity sendNow(HomeActivity home) throws Exception {
        ((AlarmCountdownDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.mmar_second_button).performLongClick();
        MapAlarmsActivity map = AppRun.next(home);
        service = alarmService();
        return map;
    }

    /** SOS sent from Home with its first position at the server. */
    public static MapAlarmsActivity sosOnAir(HomeActivity home) throws Exception {
        tapPanicButton(home, 0);
        MapAlarmsActivity map = sendNow(home);
        feedPosition(-34.6087, -58.3719);
        waitLong(() -> alarms("SPSO").size() >= 1);
        return map;
    }

    /** Home's side menu, Settings, My alarms. */
    public static SettingsMyAlarmsFragment openMyAlarms(HomeActivity home) throws Exception {
        home.findViewById(R.id.llConfig).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        assertNotNull("settings not shown", settings);
        settings.getView().findViewById(R.id.viewAlarms).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsMyAlarmsFragment) return (SettingsMyAlarmsFragment) f;
        }
        throw new AssertionError("My alarms not shown");
    }

    /** The alarm service the app started, created and started as Android would. */
    public static ServiceController<AlarmBackgroundService> alarmService() {
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the alarm service was not started", started);
        } while (!AlarmBackgroundService.class.getName().equals(started.getComponent().getClassName()));
        ServiceController<AlarmBackgroundService> controller = Robolectric.buildService(AlarmBackgroundService.class, started);
        controller.create().startCommand(0, 1);
        step();
        return controller;
    }

    /** A fix from the GPS, as the phone's location service hands it to whoever listens now. */
    public static void feedPosition(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        step();
    }

    /** The alarm packets the server holds with this code, in arrival order. */
    public static List<JsonObject> alarms(String code) {
        List<JsonObject> found = new ArrayList<>();
        try {
            JsonArray rows = JsonParser.parseString(AppRun.get("/rest/search/alarms")).getAsJsonObject().getAsJsonArray("rows");
            for (JsonElement row : rows) {
                JsonObject o = row.getAsJsonObject();
                if (o.has("code") && code.equals(o.get("code").getAsString())) found.add(o);
            }
        } catch (IOException e) {
            // server down: nothing received
        }
        return found;
    }

    /** The first packet with this code whose field holds this value, or null. */
    public static JsonObject alarmsWith(String code, String field, String value) {
        for (JsonObject o : alarms(code)) if (o.has(field) && value.equals(o.get(field).getAsString())) return o;
        return null;
    }

    /** The first SOS packet that names a file in this media slot (audio, photo, video), or null. */
    private static JsonObject named(String slot) {
        for (JsonObject o : alarms("SPSO")) if (o.has(slot) && !o.get(slot).getAsString().isEmpty()) return o;
        return null;
    }

    /** The files uploaded to the alarm media folder. */
    private static String uploads() throws IOException {
        return AppRun.get("/rest/upload/list?path=sharedimages%5Cpostimages");
    }

    /** Rows in the app's delayed_events_queue table. */
    private static int parked() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor rows = db.select("delayed_events_queue", null, null)) {
            return rows.getCount();
        } finally {
            db.close();
        }
    }

    /** Like AppRun.waitFor, for jobs on real timers (countdown, 10 s audio, 20 s positions): up to 30 s. */
    public static void waitLong(BooleanSupplier condition) throws InterruptedException {
        waitLong(condition, () -> "condition not reached");
    }

    /** waitLong, with what to say when the condition is not reached. */
    public static void waitLong(BooleanSupplier condition, Supplier<String> failure) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            step();
            Thread.sleep(100);
        }
        step();
        assertTrue(failure.get(), condition.getAsBoolean());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether a view showing this text is in the activity's window (a snackbar's, for example). */
    static boolean shown(Activity activity, String wanted) {
        return find(activity.getWindow().getDecorView(), wanted);
    }

    private static boolean find(View view, String wanted) {
        if (view instanceof TextView && wanted.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), wanted)) return true;
            }
        }
        return false;
    }

    /** The phone's geocoder (a platform service, here without a backend): answers the address line it was given. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        static String line;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> list = new ArrayList<>();
            if (line == null) return list;
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, line);
            list.add(address);
            return list;
        }
    }

    /** The phone's microphone: a started recording writes sound into its output file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
