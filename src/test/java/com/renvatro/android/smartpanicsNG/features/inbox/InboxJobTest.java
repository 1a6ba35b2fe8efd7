/*
 * Walks the inbox path from Home's notification center. A device id is set so that the seeded
 * message belongs to this device, the user logs in, the center is opened and its first row is
 * entered. The test checks the row text and the unread count, opens the message and checks its
 * title, date and body. It then polls until the server marks the message as read. clickRow serves
 * both taps because each list sits in the same function area, flFunciones.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inbox.InboxFragment;
import permissions.DeviceInfo;
import support.AppRun;

/** The inbox from the side menu's notification center: the device's messages, one opened and read. */
@RunWith(RobolectricTestRunner.class)
public class InboxJobTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** Taps a row of the list the function area shows. */
    private static void clickRow(FragmentManager fragments, int row) {
        ListView list = fragments.findFragmentById(R.id.flFunciones).requireView().findViewById(R.id.homeListView);
        // performItemClick needs a row view. Building it from the adapter with a null convertView
        // works even though the list was never laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Idling the main looper runs the transaction the click posted, so the next
        // findFragmentById sees the new screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inboxListsTheMessagesAndOpensOneMarkingItRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The seed's message is for this device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "860000000000001");
        // The refresh comes after the ANDROID_ID write and before the login, so later calls see
        // the id set above.
        DeviceInfo.refresh();
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        FragmentManager fragments = home.getSupportFragmentManager();
        home.findViewById(R.id.llNotifCenter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickRow(fragments, 0);

        ListView inbox = fragments.findFragmentById(R.id.flFunciones).requireView().findViewById(R.id.homeListView);
        // getAdapter stays null until the list is filled, and getItem on it would throw, so the
        // test waits first.
        AppRun.waitFor(() -> inbox.getAdapter() != null);
        // A row is the title, a newline, the timestamp and, for an unread message, the localized
        // unread marker in parentheses. One such row gives an unread count of 1.
        assertEquals("Bienvenida\n2024-05-01T09:00:00 (" + app.getString(R.string.home_unread) + ")", inbox.getAdapter().getItem(0));
        assertEquals(1, InboxFragment.unreadCount(app));

        clickRow(fragments, 0);
        Fragment message = fragments.findFragmentById(R.id.flFunciones);
        assertTrue(message instanceof InboxMessageActivity);
        assertEquals("Bienvenida", ((TextView) message.requireView().findViewById(R.id.name)).getText().toString());
        assertEquals("2024-05-01T09:00:00", ((TextView) message.requireView().findViewById(R.id.date)).getText().toString());
        WebView body = message.requireView().findViewById(R.id.body);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<body>Su servicio esta activo.</body>"));
        // The local unread count is 0 as soon as the message opens. The server's flag is only
        // polled because its update can land later. A failed request counts as not done yet, so
        // the wait keeps retrying instead of failing.
        assertEquals(0, InboxFragment.unreadCount(app));
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/message/1").contains("\"msg_nleido\":1");
            } catch (Exception e) {
                return false;
            }
        });
    }
}
