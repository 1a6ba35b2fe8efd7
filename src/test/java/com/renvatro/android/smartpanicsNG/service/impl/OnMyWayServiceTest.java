package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void timeDialogStartsTheTripServiceAndItsDialog() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        home.onOnMyWayAlarm();
        DestinationTimeDialog time = (DestinationTimeDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) time.findViewById(R.id.numberPickerTwo)).setValue(0);
        ((NumberPicker) time.findViewById(R.id.numberPickerThree)).setValue(5);
        time.findViewById(R.id.setTimeCard).performLongClick();

        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the on-my-way service was not started", started);
        } while (!OnMyWayService.class.getName().equals(started.getComponent().getClassName()));
        ShadowChoreographer.setPaused(true); // the trip dialog's pulse restarts itself on every frame
        ServiceController<OnMyWayService> service = Robolectric.buildService(OnMyWayService.class, started);
        service.create().startCommand(0, 1);
        MapAlarmsActivityTest.feedPosition(19.43, -99.13);
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarms("SPDI").size() == 1);

        OnMyWayDialog running = (OnMyWayDialog) ShadowDialog.getLatestDialog();
        TextView message = running.findViewById(R.id.on_my_way_message);
        assertEquals("00:05:00", message.getText().toString());

        assertEquals("ON MY WAY", MapAlarmsActivityTest.alarms("SPDI").get(0).get("alarm").getAsString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        { java.lang.reflect.Field f = OnMyWayService.class.getDeclaredField("remainingSeconds"); f.setAccessible(true);
          java.lang.reflect.Field g = OnMyWayService.class.getDeclaredField("running"); g.setAccessible(true);
          java.lang.reflect.Field d = HomeActivity.class.getDeclaredField("onMyWayDialog"); d.setAccessible(true);
          System.out.println("DBG remaining=" + f.get(service.get()) + " running=" + g.get(service.get()) + " same=" + (d.get(home) == running) + " looperIdle=" + shadowOf(Looper.getMainLooper()).isIdle() + " next=" + shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime()); }
        assertEquals("00:04:57", message.getText().toString());
        running.findViewById(R.id.on_my_way_minute).performLongClick();
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarms("SPDM").size() == 1);
        assertEquals("00:05:57", message.getText().toString());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        running.findViewById(R.id.on_my_way_add_picture).performClick();
        Intent capture = shadowOf(home).getNextStartedActivityForResult().intent;
        String name = ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
        try (FileOutputStream out = new FileOutputStream(new File(home.getExternalFilesDir(null) + "/SmartPanics/", name))) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, new Intent());
        String stamp = name.substring(name.indexOf('_') + 1, name.length() - 4);
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarmsWith("SPDI", "photo", stamp) != null);

        running.findViewById(R.id.on_my_way_cancel).performLongClick();
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarms("SPDC").size() == 1);
        assertFalse(running.isShowing());
    }
}
