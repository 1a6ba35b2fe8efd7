/*
 * Drives "on my way" trips end to end against the stub server. startTrip sets 0 h 5 min in Home's
 * time dialog, finds OnMyWayService among the started services and runs it by hand with
 * choreographer frames paused. The test reads the countdown from the running dialog through
 * seconds, adds a minute, attaches a camera picture and cancels. A second trip is then ended by
 * send now. Each step is checked by the alarm codes the server received (SPDI, SPDM, SPDC, SPDN),
 * and the server lives for the whole class.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.alarm.widgets.OnMyWayDialog;
import app.destination.DestinationTimeDialog;
import support.AppRun;

/** "On my way" with a timer: Home's time dialog, the countdown service and the running-trip dialog. */
@RunWith(RobolectricTestRunner.class)
public class OnMyWayServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void tripCountsDownTakesAMinuteAndAPictureAndEndsByCancelOrSendNow() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ServiceController<OnMyWayService> service = startTrip(home);
        // The trip's start sends one SPDI packet, and that packet is awaited before the dialog is
        // read.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPDI").size() == 1);
        // Supplies the location fix the service requested, which later packets use as their
        // position.
        MapAlarmsActivityTest.feedPosition(19.43, -99.13); // the fix the service asked for on start

        OnMyWayDialog running = (OnMyWayDialog) ShadowDialog.getLatestDialog();
        TextView message = running.findViewById(R.id.on_my_way_message);
        assertEquals("ON MY WAY", MapAlarmsActivityTest.alarms("SPDI").get(0).get("alarm").getAsString());
        int left = seconds(message);
        // Five minutes is 300 s. Some time may pass before the first read, so any value from 291
        // to 300 is accepted.
        assertTrue(left > 290 && left <= 300);

        // idleFor moves the clock in one jump and runs the 1 s tick once: move it a second at a time.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Three one-second steps give three ticks; for example, 298 becomes 295.
        assertEquals(left - 3, seconds(message));
        // With frames paused a layout pass holds the main queue until the next frame, so the waits
        // move the clock in frames (waitLong) rather than idling.
        running.findViewById(R.id.on_my_way_minute).performLongClick();
        // Adding a minute turns the left − 3 on screen into left + 57. Checking for more than left
        // + 50 allows up to about 7 s of countdown during the wait.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPDM").size() == 1 && seconds(message) > left + 50);
        // The fed latitude 19.43 comes back formatted with seven decimals.
        assertEquals("19.4300000", MapAlarmsActivityTest.alarms("SPDM").get(0).get("latitude").getAsString());

        // Registers a fake camera activity so the image-capture intent resolves and the app starts
        // it.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        running.findViewById(R.id.on_my_way_add_picture).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        // The app chooses the picture's file name; the test reads it from the EXTRA_OUTPUT Uri so
        // it can write to that same file.
        String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        // A real 40×40 JPEG is written where the app expects the capture, so the result handler
        // finds an image to send.
        try (FileOutputStream out = new FileOutputStream(new File(home.getExternalFilesDir(null) + "/SmartPanics/", name))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // Takes the text between the first underscore and the last four characters, the extension.
        // A name of the form prefix_stamp.jpg gives stamp, which the photo packet must carry.
        String stamp = name.substring(name.indexOf('_') + 1, name.length() - 4);
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarmsWith("SPDI", "photo", stamp) != null);

        running.findViewById(R.id.on_my_way_cancel).performLongClick();
        // Cancelling sends SPDC and closes the running dialog; both are awaited.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPDC").size() == 1 && !running.isShowing());
        // The first trip's service is destroyed before the second trip starts its own.
        service.destroy();

        // A second trip: "send now" opens the ON MY WAY alarm screen at once.
        ServiceController<OnMyWayService> again = startTrip(home);
        // Three SPDI packets are expected: the first trip's start, its picture, and this trip's
        // start.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPDI").size() == 3);
        ShadowDialog.getLatestDialog().findViewById(R.id.on_my_way_send_now).performLongClick();
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPDN").size() == 1);
        Intent alarm;
        // Skips other started activities until the alarm screen. The assertNotNull ends the loop
        // with a failure if the queue runs out.
        do {
            alarm = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("the alarm screen was not opened", alarm);
        } while (alarm.getComponent() == null || !MapAlarmsActivity.class.getName().equals(alarm.getComponent().getClassName()));
        assertEquals("ON MY WAY", alarm.getStringExtra("alarm"));
        again.destroy();
    }

    /** Home's trip dialog set to 5 minutes and long-pressed: the service it starts, created and started. */
    private static ServiceController<OnMyWayService> startTrip(HomeActivity home) {
        home.onOnMyWayAlarm();
        DestinationTimeDialog time = (DestinationTimeDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.numberPickerTwo)).setValue(0);
        ((NumberPicker) time.findViewById(R.id.numberPickerThree)).setValue(5);
        time.findViewById(R.id.setTimeCard).performLongClick();

        Intent started;
        // Pops started services until OnMyWayService. A null fails the assert instead of looping.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the on-my-way service was not started", started);
        } while (!OnMyWayService.class.getName().equals(started.getComponent().getClassName()));
        // Pausing frames stops the dialog's self-restarting pulse, so looper idles in the test can
        // finish.
        ShadowChoreographer.setPaused(true); // the trip dialog's pulse restarts itself on every frame
        return Robolectric.buildService(OnMyWayService.class, started).create().startCommand(0, 1);
    }

    /** The time left that the trip dialog shows (hh:mm:ss), in seconds. */
    private static int seconds(TextView message) {
        String[] parts = message.getText().toString().split(":");
        // For example, 00:04:58 gives 0*3600 + 4*60 + 58 = 298.
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }
}
