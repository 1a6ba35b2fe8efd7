/*
 * Tests the heartbeat alarm and two ways of ending a running alarm, using MapAlarmsActivityTest's
 * stub server, which is started before and cleaned up after every test. The heartbeat test sends
 * BOOT_COMPLETED after login, finds the heartbeat alarm in the shadow AlarmManager, runs
 * HeartBeatService by hand with the saved intent, and reads the next trigger time. The other tests
 * put an SOS alarm on air with sosOnAir and end it from the foreground notification's first action
 * or from a pushed ALARM_STOP, checking the packets the server got. Geocoder and microphone
 * shadows apply to the whole class.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.alarms;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.alarmsWith;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.sosOnAir;
import static com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest.waitLong;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;

import support.AppRun;

/** The heartbeat at its interval, and the two ways an alarm is ended from outside its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MapAlarmsActivityTest.PhoneGeocoder.class, MapAlarmsActivityTest.Microphone.class})
public class HeartBeatServiceTest {

    @Before
    public void server() throws Exception {
        // Runs per test rather than per class, so every test starts from a fresh server and app
        // state.
        MapAlarmsActivityTest.startServer();
    }

    @After
    public void stop() {
        MapAlarmsActivityTest.cleanUp();
    }

    /** After a restart the heartbeat is armed; when it fires it sends its packet and arms the next one 15 min on (the login's interval). */
    @Test
    public void heartbeatSendsItsPacketAndRearmsAtTheReportInterval() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // The boot broadcast arms the heartbeat; idle delivers it on the main looper.
        home.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarmManager = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        Intent beat = heartbeatArmed(alarmManager);
        assertNotNull("no heartbeat armed", beat);
        // The short sleep keeps the firing time strictly after anything the boot broadcast
        // scheduled. fired is taken just before the service runs, so next minus fired measures the
        // newly armed interval.
        Thread.sleep(5);
        long fired = System.currentTimeMillis();
        // Runs the service with the alarm's own saved intent, as the alarm going off would.
        Robolectric.buildService(HeartBeatService.class, beat).create().startCommand(0, 1);
        // The heartbeat packet is matched on the server by the app's heartbeat alarm code and the
        // text HEART BEAT.
        waitLong(() -> alarmsWith(RenvaTroApplication.getInstance().getHeartBeatAlarmCode(), "alarm", "HEART BEAT") != null);
        long next = 0;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            // Takes the latest heartbeat trigger, so the newly armed alarm wins even if the
            // earlier one is still listed.
            if (isHeartbeat(alarm)) next = Math.max(next, alarm.triggerAtTime);
        }
        // Rounding to whole minutes absorbs the few milliseconds between fired and the service's
        // own clock read. For example, 900020 ms / 60000 is about 15.0003, which rounds to 15.
        long minutes = Math.round((next - fired) / 60000.0);
        assertEquals(15, minutes);
    }

    /** The alarm notification's Cancel action (the cancel broadcast) ends the alarm with its restoration. */
    @Test
    public void cancelFromTheNotificationEndsTheAlarm() throws Exception {
        sosOnAir(AppRun.loginAs("Ana Prueba", "5550001"));
        AlarmBackgroundService service = MapAlarmsActivityTest.service.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Sending the PendingIntent of the notification's first action fires the cancel broadcast
        // the user's tap would send.
        notification.actions[0].actionIntent.send();
        waitLong(() -> alarms("SPSC").size() == 1);
        assertEquals("SOS RESTORATION", alarms("SPSC").get(0).get("alarm").getAsString());
        // The alarm service must also stop itself after sending the restoration.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** A push ALARM_STOP from the monitoring centre ends the alarm: restoration, "ALARM STOP" packet, Home. */
    @Test
    public void pushAlarmStopEndsTheAlarm() throws Exception {
        MapAlarmsActivity map = sosOnAir(AppRun.loginAs("Ana Prueba", "5550001"));
        // Only the service object is built, without create; onMessageReceived is then called on it
        // directly.
        RenvaTroMessagingService push = Robolectric.buildService(RenvaTroMessagingService.class).get();
        push.onMessageReceived(new RemoteMessage.Builder("central@push").addData("action", "ALARM_STOP").build());
        // The second argument supplies the failure message, showing what the server had received
        // if the wait times out.
        waitLong(() -> alarms("SPSC").size() == 1 && alarmsWith("SPAC", "alarm", "ALARM STOP") != null, HeartBeatServiceTest::received);
        assertEquals("SOS RESTORATION", alarms("SPSC").get(0).get("alarm").getAsString());
        // Ending the alarm starts HomeActivity from the alarm screen.
        Intent next = shadowOf(map).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    private static String received() {
        // Never throws: a failed read returns the exception's text instead, so the failing wait
        // still reports something.
        try {
            return "server got: " + AppRun.get("/rest/search/alarms");
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    private static Intent heartbeatArmed(ShadowAlarmManager alarmManager) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmManager.getScheduledAlarms()) {
            if (isHeartbeat(alarm)) return shadowOf(alarm.operation).getSavedIntent();
        }
        return null;
    }

    private static boolean isHeartbeat(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Alarms with no PendingIntent or no explicit component are treated as not heartbeats.
        Intent target = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
        return target != null && target.getComponent() != null
                && HeartBeatService.class.getName().equals(target.getComponent().getClassName());
    }
}
