/*
 * Plays a whole operator-started chat against the test server. A START_CHAT push posts a
 * notification, and its content intent opens Home with the room list. The first room's history
 * loads, and a message sent from the chat screen is stored on the server. An operator then joins
 * the hub and replies; the reply shows in the grid and as notification 325. An END_CHAT push
 * finally hides the input row. ChatService is created once, and its binder is registered with
 * Robolectric, so the app's bindService gets this instance, which the test destroys at the end.
 */
package com.renvatro.android.smartpanicsNG.features.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.model.chat.ChatMessageModel;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.ChatService;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import hub.HubConnection;
import hub.HubConnectionImpl;
import rooms.RoomListFragment;
import support.AppRun;

/** The operator starts a chat: the user opens it from the room list, reads the history and talks until it ends. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /**
     * Delivers a data-only FCM message through a freshly created messaging service. The main
     * looper is then run, so work the service posts, such as notifications or UI changes, is done
     * before the caller asserts.
     */
    private static void push(String action) {
        RemoteMessage message = new RemoteMessage.Builder("x@fcm.googleapis.com").addData("action", action).build();
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(message);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Scans the grid's adapter for an exact cms_message match and returns false on an empty
     * adapter. Every item must be a ChatMessageModel, or the cast throws.
     */
    private static boolean shows(GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (text.equals(((ChatMessageModel) grid.getAdapter().getItem(i)).getCms_message())) return true;
        }
        return false;
    }

    @Test
    public void roomFromTheListShowsItsHistoryAndTalksThroughTheHubUntilTheChatEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.loginAs("Ana Prueba", "5550001");
        ServiceController<ChatService> service = Robolectric.buildService(ChatService.class).create();
        // Without this registration, bindService under Robolectric gets no binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatService.class),
                service.get().onBind(null));

        push("START_CHAT");
        Notification started = null;
        // If several notifications carry the new-chat title, the last one wins. If none does,
        // started stays null and the next assertion fails.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Nuevo chat".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) started = n;
        }
        assertNotNull(started);
        HomeActivity home = AppRun.next(AppRun.start(shadowOf(started.contentIntent).getSavedIntent()));
        RoomListFragment rooms = (RoomListFragment) home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        ListView list = rooms.requireView().findViewById(R.id.homeListView);
        // The room list fills asynchronously, and exactly two rooms are expected before position 0
        // is clicked.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The chat fragment replaces the room list in the same container, so it is found by the
        // list's container id in the parent manager.
        ChatFragment chat = (ChatFragment) rooms.getParentFragmentManager().findFragmentById(rooms.getId());
        GridView grid = chat.requireView().findViewById(R.id.groupsgrid);
        AppRun.waitFor(() -> shows(grid, "Hola, en que podemos ayudar?"));

        ((EditText) chat.requireView().findViewById(R.id.etMessage)).setText("Necesito ayuda");
        chat.requireView().findViewById(R.id.btnSend).performClick();
        AppRun.waitFor(() -> shows(grid, "Necesito ayuda"));
        // Checks that the server stored the text in chat 1, not just that the grid echoed it.
        assertTrue(AppRun.get("/rest/search/getChatMessages?chatid=1").contains("\"cms_message\":\"Necesito ayuda\""));

        // The operator is a separate hub client connected to the test server's ChatHub path.
        HubConnection operator = new HubConnectionImpl("http://127.0.0.1:" + AppRun.server.port() + "/sgChat/ChatHub", "");
        operator.start();
        // The call with true as its last argument goes first; only the text of the second call,
        // with false, is expected in the grid and the notification.
        operator.invoke("SendMessage", "900", "Operador", "1", "", true);
        operator.invoke("SendMessage", "900", "1", "Ya va una unidad", "", false);
        // The service posts the notification from the hub's thread, apart from the grid's update.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        AppRun.waitFor(() -> shows(grid, "Ya va una unidad") && shadowOf(notifications).getNotification(325) != null);
        Notification incoming = shadowOf(notifications).getNotification(325);
        assertNotNull(incoming);
        assertEquals("Ya va una unidad", incoming.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Taken before END_CHAT, so the same view can be checked after the push.
        View input = chat.requireView().findViewById(R.id.llTexto);
        push("END_CHAT");
        assertEquals(View.GONE, input.getVisibility());
        operator.stop();
        service.destroy();
    }
}
