/*
 * Sends AlarmPacket objects through PacketSender to a stub server started for each test, and
 * records the listener callbacks as strings in outcome. One test checks that a sent alarm appears
 * in the server's event history; the other stops the server and checks that the SMS fallback is
 * used only once the SMS backup preference is on.
 */
package packets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import helpers.Constants;
import permissions.ServerUrls;
import support.AppRun;

/** Alarm packets through the project's transport: kept by the server, or handed to the SMS fallback when it is down. */
@RunWith(RobolectricTestRunner.class)
public class PacketSenderTest {

    /**
     * A fresh list for each test instance. send() waits until the first callback has landed here.
     */
    private final List<String> outcome = new ArrayList<>();

    /**
     * Each callback becomes one string: "OK id", "FAIL id", or "SMS number firstMessage".
     */
    private final PacketListener listener = new PacketListener() {
        @Override
        public void onSmsFallback(List<String> smsMessages, String smsNumber) {
            outcome.add("SMS " + smsNumber + " " + smsMessages.get(0));
        }

        @Override
        public void onSuccess(String packetId, long timestamp, String response) {
            outcome.add("OK " + packetId);
        }

        @Override
        public void onFailure(String packetId, long timestamp) {
            outcome.add("FAIL " + packetId);
        }
    };

    @Before
    public void server() throws Exception {
        AppRun.startServer();
        // The app's static server data is pointed at the local stub server's port before any
        // packet is sent.
        RenvaTroApplication.mAppServerData.setIp("127.0.0.1");
        RenvaTroApplication.mAppServerData.setPort(String.valueOf(AppRun.server.port()));
    }

    @After
    public void stop() {
        AppRun.stopServer();
    }

    /**
     * The number is used as the packet id, so sos(41) comes back as "OK 41".
     */
    private AlarmPacket sos(int number) {
        return new AlarmPacket(listener, System.currentTimeMillis(), "SOS", number, 101, "SP01", "860000000000001",
                "-34.60", "-58.38", "12", "GPS", 80, 0, "1", "", "", "ayuda", "", "");
    }

    private void send(AlarmPacket packet) throws Exception {
        PacketSender sender = PacketSender.getInstance();
        // A request is registered for the alarm handler path and the packet is sent through it;
        // the wait ends at the first callback of any kind.
        sender.send(packet, sender.register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true))));
        AppRun.waitFor(() -> !outcome.isEmpty());
    }

    @Test
    public void sentPacketComesBackInTheEventQuery() throws Exception {
        send(sos(41));
        assertEquals("OK 41", outcome.get(0));
        // The server's history for account 101 must include the alarm's SP01 code and its ayuda
        // text.
        String events = AppRun.get("/rest/search/reportehistorico?Cuentas=101&limit=100");
        assertTrue(events, events.contains("\"SP01\"") && events.contains("ayuda"));
    }

    @Test
    public void unreachableServerFallsBackToSmsOnlyWhenSmsBackupIsOn() throws Exception {
        // The message phone is set first, then the server is stopped, so every send after this
        // fails to reach it.
        RenvaTroApplication.mAppConfigData.setMessagePhone("5551234");
        AppRun.server.stop();
        AlarmPacket withoutBackup = sos(42);
        withoutBackup.setSmsBackup(true);
        send(withoutBackup);
        // The packet asks for SMS backup, but the preference is not on yet, so the result is a
        // plain failure. remove(0) empties the list so the next send waits for a new callback.
        assertEquals("FAIL 42", outcome.remove(0));

        // commit writes synchronously, so the preference is in place before the next send.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_SMS_BACKUP, 0).edit().putInt("enabled", 1).commit();
        AlarmPacket withBackup = sos(43);
        withBackup.setSmsBackup(true);
        send(withBackup);
        // The SMS goes to the configured phone and its first message carries the SP01 code between
        // commas.
        assertTrue(outcome.get(0), outcome.get(0).startsWith("SMS 5551234 ") && outcome.get(0).contains(",SP01,"));
    }
}
