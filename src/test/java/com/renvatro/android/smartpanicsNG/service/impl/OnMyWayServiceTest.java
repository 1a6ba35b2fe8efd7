package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
    }
}
