package hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.server.MonitoringServer;

/** The chat hub client against the server replacement's hub: join a room, receive the operator, send, history. */
public class HubConnectionImplTest {

    @Test
    public void roomMembersReceiveEachOthersMessagesAndTheRoomKeepsThem() throws Exception {
        MonitoringServer server = MonitoringServer.start(0);
        String base = "http://127.0.0.1:" + server.port();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        HubConnection app = new HubConnectionImpl(base + "/sgChat/ChatHub", "OAuth_Token=awcc-tok-501");
        app.addListener("ReceiveMessage", new ChatListener() {
            public void onMessageReceived(ChatMessage m) {
                received.add(m.getArguments()[0] + " " + m.getArguments()[1]);
            }

            public void onMessageSent(ChatMessage m) {
            }
        });
        app.start();
        app.invoke("SendMessage", "501", "App", "1", "OAuth_Token=awcc-tok-501", true);
        assertEquals("\"501\" \"App se unió a 1\"", received.poll(5, TimeUnit.SECONDS));

        HubConnection operator = new HubConnectionImpl(base + "/sgChat/ChatHub", "");
        operator.start();
        operator.invoke("SendMessage", "900", "Operador", "1", "", true);
        operator.invoke("SendMessage", "900", "1", "Hola Ana", "", false);
        assertEquals("\"900\" \"Operador se unió a 1\"", received.poll(5, TimeUnit.SECONDS));
        assertEquals("\"900\" \"Hola Ana\"", received.poll(5, TimeUnit.SECONDS));
        app.invoke("SendMessage", "501", "1", "Gracias", "OAuth_Token=awcc-tok-501", false);
        assertEquals("\"501\" \"Gracias\"", received.poll(5, TimeUnit.SECONDS));

        try (InputStream in = new URL(base + "/rest/search/getChatMessages?chatid=1").openStream()) {
            String history = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(history, history.contains("\"cms_message\":\"Hola Ana\"") && history.contains("\"cms_message\":\"Gracias\""));
        }
        app.stop();
        operator.stop();
        server.stop();
    }
}
