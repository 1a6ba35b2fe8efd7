/*
 * Sets every option on the My alarms screen, saves, and checks the stored values in the app's
 * global data and in ShakeConfig. It then shakes the accelerometer and expects the SOS alarm
 * service to start. It reuses SettingsFragmentTest's navigation helpers and AppRun's login and
 * server. The order matters: minutes are moved after seconds, the media info provider must exist
 * before a sound is picked, and the sensitivity must be saved before the jolts.
 */
package com.renvatro.android.smartpanicsNG.features.settings.myalarms;

import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.openSettings;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.shown;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.settings.ShakeConfig;
import support.AppRun;

/** Settings, My alarms: countdown, sound, modes, delay and shake, saved and then used by the alarm path. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMyAlarmsFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void choicesAreSavedAndAShakeSendsTheSos() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openSettings(home);
        SettingsMyAlarmsFragment alarms = (SettingsMyAlarmsFragment) tap(home, R.id.viewAlarms);
        View view = alarms.requireView();
        NumberPicker seconds = view.findViewById(R.id.seconds_picker);
        // Seconds start at 15 so that the checks below show the minutes change reset them to 0 and
        // disabled their wheel.
        seconds.setValue(15);
        // A user's scroll of the minutes wheel to 6
        ReflectionHelpers.callInstanceMethod(view.findViewById(R.id.minutes_picker), "setValueInternal",
                ClassParameter.from(int.class, 6), ClassParameter.from(boolean.class, true));
        assertEquals(0, seconds.getValue());
        assertFalse(seconds.isEnabled());

        // The phone decodes the app's sounds: each lasts a second here.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Spinner sounds = view.findViewById(R.id.sound_spinner);
        sounds.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        sounds.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer preview = ReflectionHelpers.getField(alarms, "alarmPlayer");
        // alarmPlayer is private, so it is read by reflection. After the second selection it must
        // be playing.
        assertTrue(preview.isPlaying());

        view.findViewById(R.id.shake_switch).performClick();
        // Turning shake on first opens a dialog, which is dismissed before the other switches are
        // used.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ((SeekBar) view.findViewById(R.id.timer)).setProgress(7);
        view.findViewById(R.id.background_switch).performClick();
        view.findViewById(R.id.mode_switch).performClick();
        view.findViewById(R.id.delay_switch).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.delay_layout).getVisibility());
        ((Spinner) view.findViewById(R.id.delay_spinner)).setSelection(3);
        view.findViewById(R.id.switch_shake_sensibility).performClick();
        view.findViewById(R.id.high_level).performClick();
        view.findViewById(R.id.save_button).performClick();

        assertTrue(shown(home) instanceof SettingsFragment);
        TimerAlarmConfiguration countdown = RenvaTroApplication.mAppGlobalData.getTimerAlarmConfiguration();
        // A 6-minute countdown with 0 seconds gives 360. Sound selection 2 stores "Charming_bell".
        // Seekbar progress 7 is saved as a timer of 7000, and delay selection 3 gives a repeat
        // value of 5.
        assertEquals(360, countdown.getSecons());
        assertEquals("Charming_bell", countdown.getSound());
        assertEquals(1, countdown.getBackground());
        assertEquals(7000, RenvaTroApplication.mAppGlobalData.getTimer());
        assertEquals(1, RenvaTroApplication.mAppGlobalData.getSilentMode());
        assertEquals(1, RenvaTroApplication.mAppGlobalData.getSound());
        assertEquals(1, RenvaTroApplication.mAppGlobalData.getSosOnPowerButton());
        assertEquals(5, RenvaTroApplication.mAppGlobalData.getRepeatSound());
        assertTrue(ShakeConfig.isShakeEnabled() && ShakeConfig.isHighLevel());

        // Four jolts, each more than half a second apart, reach the "high" sensitivity (4).
        SensorManager sensors = (SensorManager) home.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each event carries 3 g on the z axis. The 550 ms sleep keeps the jolts more than half a
        // second apart in real time, and four of them reach the high level. When the manager has
        // no default accelerometer, a shadow sensor is made for the event.
        for (int i = 0; i < 4; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer == null
                    ? ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER) : accelerometer, new float[]{0f, 0f, 3f * 9.80665f}).build());
            Thread.sleep(550);
        }
        // Started services are read in order, skipping others until AlarmBackgroundService. If
        // none is found, sos is null and the asserts throw.
        Intent sos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sos != null && !AlarmBackgroundService.class.getName().equals(sos.getComponent().getClassName())) {
            sos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals("SOS", sos.getStringExtra("ALARM"));
        assertEquals("SPSO", sos.getStringExtra("CODE"));
    }
}
