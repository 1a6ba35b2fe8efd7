/*
 * Checks the two screenless SOS triggers set in My alarms, using MapAlarmsActivityTest's server
 * and helpers, which are set up and cleaned for each test. Shaking is played by sending
 * accelerometer events to registered listeners, and power-button presses by screen-off broadcasts
 * to TrackingNewService. Before the final trigger each test asserts that AlarmBackgroundService
 * has not started. Afterwards it points MapAlarmsActivityTest.service at the alarm service, feeds
 * a position and waits for an SPSO alarm on the server.
 */
package com.renvatro.android.smartpanicsNG.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsFragment;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.alarmService;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.alarms;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.feedPosition;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.openMyAlarms;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.waitLong;

import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;

import support.AppRun;

/** SOS without the screen, by shaking the phone or pressing the power button, as set in My alarms. */
@RunWith(RobolectricTestRunner.class)
public class ShakeAndPowerButtonSosTest {

    @Before
    public void server() throws Exception {
        // Per test, unlike the class-level servers elsewhere, so each test starts from fresh alarm
        // data.
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /** Shake on at high sensitivity (threshold 4): three jolts send nothing, the fourth sends SOS. */
    @Test
    public void shakingToTheThresholdSendsSos() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        SettingsMyAlarmsFragment settings = openMyAlarms(home);
        ((CompoundButton) settings.getView().findViewById(R.id.switch_shake_sensibility)).setChecked(true);
        // The high level is the one with a threshold of 4.
        settings.getView().findViewById(R.id.high_level).performClick();
        ShadowSensorManager sensors = shadowOf((SensorManager) home.getSystemService(Context.SENSOR_SERVICE));
        // Clearing earlier starts means the check below sees only services started by the jolts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (int jolt = 1; jolt <= 4; jolt++) {
            // Checked just before the fourth jolt, so three jolts must not have started the alarm
            // service.
            if (jolt == 4) assertTrue(noAlarmServiceStarted());
            sensors.sendSensorEventToListeners(jolt());
            // Jolts are spaced 600 ms apart in real time.
            Thread.sleep(600);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The alarm helpers act on the service assigned here.
        MapAlarmsActivityTest.service = alarmService();
        // A position is fed so the alarm can be completed and sent.
        feedPosition(-34.6087, -58.3719);
        waitLong(() -> alarms("SPSO").size() >= 1);
    }

    /** Power-button SOS on (My alarms: mode): three presses within 2 s each send SOS. */
    @Test
    public void threePowerButtonPressesSendSos() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        SettingsMyAlarmsFragment settings = openMyAlarms(home);
        ((SwitchCompat) settings.getView().findViewById(R.id.mode_switch)).setChecked(true);
        // Idling lets the switch's service start be recorded before the list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        Intent listener = null;
        for (Intent started : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // The last matching start is kept.
            if (TrackingNewService.class.getName().equals(started.getComponent().getClassName())) listener = started;
        }
        assertNotNull("the power-button listener was not started", listener);
        // Started services are only recorded, not run, so the test builds TrackingNewService from
        // the recorded intent and runs its start command (flags 0, start id 1).
        Robolectric.buildService(TrackingNewService.class, listener).create().startCommand(0, 1);
        // Clearing here limits the later check to starts caused by the presses.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (int press = 1; press <= 3; press++) {
            if (press == 3) assertTrue(noAlarmServiceStarted());
            // Each screen-off broadcast counts as one press; they follow at once, well inside 2 s.
            home.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        }
        MapAlarmsActivityTest.service = alarmService();
        feedPosition(-34.6087, -58.3719);
        waitLong(() -> alarms("SPSO").size() >= 1);
    }

    private static boolean noAlarmServiceStarted() {
        // Idling first lets pending service starts be recorded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .noneMatch(i -> AlarmBackgroundService.class.getName().equals(i.getComponent().getClassName()));
    }

    /** A jolt of 3 g along the phone's z axis. */
    private static SensorEvent jolt() {
        // The z value is 3 × 9.80665 ≈ 29.4 m/s², with x and y at zero.
        return SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0f, 0f, 3f * SensorManager.GRAVITY_EARTH})
                .build();
    }
}
