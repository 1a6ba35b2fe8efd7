/*
 * Checks how a running Home reacts to new intents: notification push actions, the bt_config action
 * and the widget's alarm broadcast. Each test logs in through AppRun against the server shared by
 * the class. It then either feeds intents to one Home controller through newIntent or broadcasts
 * from the Home that the login returned. shownAfter idles the main looper before it reads the
 * flFunciones container, so that fragment transactions posted while handling the intent have run.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiFragment;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.BtButtonHomeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.webview.WebViewFragment;
import inbox.InboxFragment;
import rooms.RoomListFragment;
import support.AppRun;

/** Intents that reach a running Home: notification taps (push_action, bt_config) and the widget's alarm. */
@RunWith(RobolectricTestRunner.class)
public class HomeIntentsTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /**
     * Delivers the intent the way onNewIntent receives it and idles the main looper. It returns
     * the class of the fragment in flFunciones, or null when that area is empty.
     */
    private static Class<?> shownAfter(ActivityController<HomeActivity> home, Intent intent) {
        home.newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = home.get().getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        return shown == null ? null : shown.getClass();
    }

    /**
     * Builds an explicit Home intent with a push_action extra, the form that notification taps
     * take in these tests.
     */
    private static Intent push(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("push_action", action);
    }

    /** Each notification action opens its screen in Home's function area. */
    @Test
    public void notificationActionsOpenTheirScreens() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // A separate Home is built and taken through setup so that newIntent can be called on its
        // controller.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The survey push also carries from_activity and EXTRA_URL, and with them it opens a
        // WebViewFragment.
        assertEquals(WebViewFragment.class, shownAfter(home, push("SURVEY")
                .putExtra("from_activity", "act_notification_poll").putExtra("EXTRA_URL", "http://127.0.0.1/encuesta")));
        // A width above zero means the home control was laid out, not merely present in the view
        // tree.
        assertTrue("the page's home control shows", home.get().findViewById(R.id.home_button).getWidth() > 0);
        // The chat push names no room: the user's chat rooms open.
        assertEquals(RoomListFragment.class, shownAfter(home, push("START_CHAT")));
        assertEquals(InboxFragment.class, shownAfter(home, push("INBOX_MESSAGE")));
        assertEquals(EventosEstoyAquiFragment.class, shownAfter(home, push("EVENT_IM_HERE")));
        // After the pushes the function area itself is visible.
        assertTrue(home.get().findViewById(R.id.flFunciones).isShown());
        // bt_config arrives as the intent's action, not as a push_action extra; running the
        // pending transactions is enough to see its fragment.
        home.newIntent(new Intent("bt_config"));
        home.get().getSupportFragmentManager().executePendingTransactions();
        assertEquals(BtButtonHomeFragment.class,
                home.get().getSupportFragmentManager().findFragmentById(R.id.flFunciones).getClass());
    }

    /** The widget's alarm broadcast with no countdown starts the alarm screen at once. */
    @Test
    public void widgetAlarmWithoutCountdownStartsTheAlarm() throws Exception {
        // The broadcast is sent from the Home that the login returned, and that Home must react to
        // it.
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // With no_countdown set to true the alarm screen starts directly, with the alarm name and
        // the code that the app sets for it.
        home.sendBroadcast(new Intent("com.renvatro.android.PanicAssistant.WIDGET_ALARM_BROADCAST")
                .putExtra("alarm_to_send", "SOS").putExtra("no_countdown", true));
        // Idling the main looper delivers the broadcast before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent alarm = shadowOf(home).getNextStartedActivity();
        assertEquals(MapAlarmsActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals("SOS", alarm.getStringExtra("alarm"));
        assertEquals("SPSO", alarm.getStringExtra("code"));
    }
}
