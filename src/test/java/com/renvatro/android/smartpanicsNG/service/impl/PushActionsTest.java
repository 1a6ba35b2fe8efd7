/*
 * Delivers data pushes straight to RenvaTroMessagingService after a fresh login and checks each
 * action's effect. Depending on the action, that effect is local state, a notification,
 * WorkManager work, or rows on the stub server started once for the class. push builds a
 * RemoteMessage from key/value pairs, calls onMessageReceived on a newly created service, and
 * drains the main looper so posted work is done before the asserts. Workers that a push enqueues
 * are only checked by tag and then run by hand with params().
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import inbox.InboxFragment;
import notifications.NotificationCenterFragment;
import stubs.server.MonitoringServer;
import support.AppRun;

/**
 * Pushes delivered to the app's messaging service after a login, as the push service would. SURVEY is in
 * WebViewBaseTest (its page), START_CHAT and END_CHAT in ChatJobTest.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActionsTest {

    /**
     * Both are set again in login before every test.
     */
    private Application app;
    private HomeActivity home;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Before
    public void login() throws Exception {
        app = RuntimeEnvironment.getApplication();
        home = AppRun.loginAs("Ana Prueba", "5550001");
    }

    private void push(String... keyValues) {
        // The sender string only satisfies the builder; the service is handed the message
        // directly.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm.googleapis.com");
        // Arguments must come in key/value pairs. With an odd count, the last key has no value,
        // and reading i + 1 would throw.
        for (int i = 0; i < keyValues.length; i += 2) message.addData(keyValues[i], keyValues[i + 1]);
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(message.build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification(String title) {
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            // Matches by notification title; String.valueOf turns a missing title into "null"
            // rather than throwing.
            if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) return n;
        }
        return null;
    }

    private static WorkerParameters params() {
        // Hand-built parameters with a random id, empty input data and a private single-thread
        // executor, so a worker can be run outside WorkManager.
        return new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Executors.newSingleThreadExecutor(), null, null, null, null);
    }

    private boolean enqueued(Class<?> worker) throws Exception {
        // Blocks on the query's future. Work is looked up by a tag equal to the worker's class
        // name.
        return !WorkManager.getInstance(app).getWorkInfosByTag(worker.getName()).get().isEmpty();
    }

    @Test
    public void inboxMessageRaisesTheUnreadCountAndNotifiesAfterTheSound() throws Exception {
        // Every media file reports a 100 ms duration, so the push's sound completes within the 200
        // ms idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        push("action", "INBOX_MESSAGE", "title", "Corte programado");
        // The unread count rises while the push is handled, before the sound ends.
        assertEquals(1, InboxFragment.unreadCount(app));
        // The notification comes only after the sound; 200 ms of clock passes the 100 ms duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1102);
        assertEquals("Corte programado", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void sendLogUploadsTheEventLog() throws Exception {
        push("action", "SENDLOG");
        assertTrue(enqueued(SendLogsService.class));
        // The worker runs on the test thread. Its upload is then awaited on the server's log
        // listing by a file name containing the phone number.
        assertEquals(ListenableWorker.Result.success(), new SendLogsService(app, params()).doWork());
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/upload/list?path=logs").contains("sp-logs-android-5550001_");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void updateLoginLogsInAgainAndRegistersTheNewPushToken() throws Exception {
        RenvaTroMessagingService service = Robolectric.buildService(RenvaTroMessagingService.class).create().get();
        service.onNewToken("push-tok-ana");
        // The new token is stored locally at once, but the server has no subscription for it until
        // the UPDATE_LOGIN push.
        assertEquals("push-tok-ana", RenvaTroApplication.mAppConfigData.getPushToken());
        assertFalse(AppRun.get("/rest/search/p_push_subscription").contains("push-tok-ana"));
        push("action", "UPDATE_LOGIN");
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/search/p_push_subscription").contains("push-tok-ana");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void updateLocationSendsTheCurrentPosition() throws Exception {
        push("action", "UPDATE_LOCATION");
        assertTrue(enqueued(SendMyLocationService.class));
        // doWork waits for a location, so it runs on its own thread while the test thread supplies
        // fixes.
        Future<ListenableWorker.Result> work = Executors.newSingleThreadExecutor()
                .submit(() -> new SendMyLocationService(app, params()).doWork());
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-34.6037);
        fix.setLongitude(-58.3816);
        fix.setTime(System.currentTimeMillis());
        AppRun.waitFor(() -> {
            // The fix is sent again on every poll, because the worker may start listening only
            // after an earlier fix was sent.
            shadowOf(locations).simulateLocation(fix);
            return work.isDone();
        });
        assertEquals(ListenableWorker.Result.success(), work.get());
        AppRun.waitFor(() -> {
            try {
                String positions = AppRun.get("/rest/search/p_posicionesSP");
                // The position must reach the server tagged TRACKER with the fed latitude.
                return positions.contains("TRACKER") && positions.contains("-34.6037");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void alarmStopCancelsTheLiveAlarmAndSendsAlarmStop() throws Exception {
        // Launches with an SOS to send and no countdown, so the alarm goes live without a timer.
        Activity splash = AppRun.launch(new android.content.Intent().putExtra("alarm_to_send", "SOS").putExtra("no_countdown", true));
        HomeActivity second = AppRun.next(splash);
        // The alarm screen's title blinks for ever: with frames running, an idle would never end.
        ShadowChoreographer.setPaused(true);
        MapAlarmsActivity alarm = AppRun.next(second);
        push("action", "ALARM_STOP");
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/search/alarms").contains("ALARM STOP");
            } catch (Exception e) {
                return false;
            }
        });
        // Ending the alarm also produces an SPAC entry besides the ALARM STOP text.
        assertTrue(AppRun.get("/rest/search/alarms").contains("SPAC"));
        assertFalse(RenvaTroApplication.getInstance().isAlarmRunning());
        // Either the alarm screen finishes or it has started another screen; both count as the
        // alarm being closed.
        assertTrue(alarm.isFinishing() || shadowOf(alarm).peekNextStartedActivity() != null);
    }

    @Test
    public void updateIpPortMovesTheAppToTheNewServer() throws Exception {
        // Port 0 lets the second server take any free port.
        MonitoringServer other = MonitoringServer.start(0);
        try {
            push("action", "UPDATE_IP_PORT", "ConfigIP", "127.0.0.1:" + other.port());
            // The pushed "host:port" value is stored split into an http URL for the host and the
            // port as a string.
            assertEquals("http://127.0.0.1", RenvaTroApplication.mAppServerData.getIp());
            assertEquals(String.valueOf(other.port()), RenvaTroApplication.mAppServerData.getPort());
            // Awaits the login that follows the move, whose settings report the new server's port
            // as the reader port.
            AppRun.waitFor(() -> String.valueOf(other.port())
                    .equals(RenvaTroApplication.getLoginResponse().getSettings().getReaderPort()));
        } finally {
            // The second server is stopped even when an assert fails.
            other.stop();
        }
    }

    @Test
    public void eventImHereShowsTheBadgeAndNotifies() throws Exception {
        push("action", "EVENT_IM_HERE", "title", "Ana llego", "body", "Casa Centro");
        // The im-here notification is marked unread in local state during push handling.
        assertTrue(NotificationCenterFragment.isHereNotificationUnread(app));
        ImageView icon = home.findViewById(R.id.imgNotifCenter);
        // Home's notification-centre icon is checked by the resource id its drawable was created
        // from.
        assertEquals(2131231259, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertNotNull(notification("Ana llego"));
    }
}
