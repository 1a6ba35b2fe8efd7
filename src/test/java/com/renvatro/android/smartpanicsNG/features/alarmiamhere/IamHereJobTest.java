package com.renvatro.android.smartpanicsNG.features.alarmiamhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailFragment;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.MultimediaListActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import support.AppRun;

/** "I am here": Home's button, the alert screen's send, the group's pushes and a member's view of the event. */
@RunWith(RobolectricTestRunner.class)
public class IamHereJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class and stopped after it.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** The payloads the server holds in its push queue. */
    private static List<JsonObject> pushes() throws Exception {
        List<JsonObject> found = new ArrayList<>();
        // Each push_queue row stores its payload as a JSON string in ppq_msg, so every row is
        // parsed a second time.
        for (JsonElement row : JsonParser.parseString(AppRun.get("/rest/search/p_push_queue")).getAsJsonObject().getAsJsonArray("rows")) {
            found.add(JsonParser.parseString(row.getAsJsonObject().get("ppq_msg").getAsString()).getAsJsonObject());
        }
        return found;
    }

    @Test
    public void sentIAmHereQueuesAPushPerMemberWhoOpensTheEvent() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        MapAlarmsActivityTest.tapPanicButton(home, 4);
        AlertaComposeActivity alert = AppRun.next(home);
        // Send stays disabled until a position is known, hence the feed before the wait.
        MapAlarmsActivityTest.feedPosition(19.43, -99.13);
        MapAlarmsActivityTest.waitLong(() -> alert.findViewById(R.id.btnEnviar).isEnabled());
        alert.findViewById(R.id.btnEnviar).performClick();
        // Exactly one SPEA alarm is expected from the single send.
        MapAlarmsActivityTest.waitLong(() -> MapAlarmsActivityTest.alarms("SPEA").size() == 1);
        MapAlarmsActivityTest.waitLong(() -> {
            try {
                // Request or parse failures count as not yet, so polling continues until the
                // member's push is queued.
                return pushes().stream().anyMatch(p -> p.get("to").getAsString().equals("push-bruno"));
            } catch (Exception e) {
                return false;
            }
        });
        // Only the first queued payload's action is checked.
        JsonObject push = pushes().get(0);
        assertEquals("EVENT_IM_HERE", push.getAsJsonObject("data").get("action").getAsString());

        // A member's phone gets the push: its notification opens the app on the group's events.
        RemoteMessage.Builder message = new RemoteMessage.Builder("x@fcm.googleapis.com");
        message.addData("action", "EVENT_IM_HERE").addData("title", "Ana").addData("body", "Aqui");
        // The service method is called directly, as a delivered message would be.
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(message.build());
        Notification shown = null;
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            // contentEquals compares with the CharSequence title; the last match wins.
            if ("Ana".contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) shown = n;
        }
        assertNotNull(shown);
        // The notification's saved intent opens the splash screen, which then moves on to Home.
        Activity splash = AppRun.start(shadowOf(shown.contentIntent).getSavedIntent());
        HomeActivity member = AppRun.next(splash);
        EventosEstoyAquiFragment events = (EventosEstoyAquiFragment) find(member, EventosEstoyAquiFragment.class);
        ListView list = events.getView().findViewById(R.id.homeListView);
        MapAlarmsActivityTest.waitLong(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The last row is opened, taken as the newest event.
        shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
        MapAlarmsActivityTest.waitLong(() -> find(member, IamHereDetailFragment.class) != null);

        find(member, IamHereDetailFragment.class).getView().findViewById(R.id.btnImg).performClick();
        // The image button must start the multimedia list, which is then launched to check that it
        // opens.
        Intent viewer = shadowOf(member).getNextStartedActivity();
        assertEquals(MultimediaListActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(AppRun.start(viewer) instanceof MultimediaListActivity);
    }

    /**
     * Returns the first top-level fragment of the type, or null, so it can be polled inside
     * waitLong.
     */
    private static Fragment find(HomeActivity home, Class<?> type) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }
}
