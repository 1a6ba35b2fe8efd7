package hub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A chat hub client over plain HTTP. start() opens a connection (POST url/negotiate, answered with
 * {"connectionId"}), then polls url/poll?id= every half second for the invocations the hub queued
 * for it and hands each to the listeners of its event; invoke() posts one invocation to
 * url/send?id=. Opening and sending run in order on one thread of the connection, so an invoke
 * made right after start() goes out once the connection is open, and no call blocks its caller.
 * authHeader ("OAuth_Token=...") goes with every request as a cookie. Listeners are called on the
 * connection's threads. A failed poll loses the connection (onError, onDisconnected); a failed
 * send only reports onError.
 */
public class HubConnectionImpl implements HubConnection {

    private static final long POLL_INTERVAL_MS = 500;

    private final String url;
    private final String authHeader;
    private final Gson gson = new Gson();
    private final Map<String, List<ChatListener>> listeners = new ConcurrentHashMap<>();
    private final List<ChatConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private ExecutorService sender;
    private volatile String connectionId;
    private volatile boolean running;

    public HubConnectionImpl(String url, String authHeader) {
        this.url = url;
        this.authHeader = authHeader;
    }

    @Override
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        sender = Executors.newSingleThreadExecutor();
        sender.execute(() -> {
            try {
                connectionId = JsonParser.parseString(request("POST", "/negotiate", ""))
                        .getAsJsonObject().get("connectionId").getAsString();
                for (ChatConnectionListener l : connectionListeners) l.onConnected();
                Thread poller = new Thread(() -> poll(connectionId), "hub-poll");
                poller.setDaemon(true);
                poller.start();
            } catch (IOException | RuntimeException e) {
                lost(e);
            }
        });
    }

    @Override
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        String id = connectionId;
        connectionId = null;
        sender.execute(() -> {
            try {
                if (id != null) request("POST", "/close?id=" + id, "");
            } catch (IOException ignored) {
            }
        });
        sender.shutdown();
        for (ChatConnectionListener l : connectionListeners) l.onDisconnected();
    }

    @Override
    public synchronized void invoke(String method, Object... args) {
        if (!running) {
            throw new IllegalStateException("The hub connection is not started");
        }
        JsonArray json = gson.toJsonTree(args).getAsJsonArray();
        JsonElement[] arguments = new JsonElement[json.size()];
        for (int i = 0; i < arguments.length; i++) arguments[i] = json.get(i);
        ChatMessage message = new ChatMessage(method, arguments);
        sender.execute(() -> {
            try {
                request("POST", "/send?id=" + connectionId, gson.toJson(message));
                for (List<ChatListener> list : listeners.values()) {
                    for (ChatListener l : list) l.onMessageSent(message);
                }
            } catch (IOException | RuntimeException e) {
                for (ChatConnectionListener l : connectionListeners) l.onError(e);
            }
        });
    }

    @Override
    public void addListener(String eventName, ChatListener listener) {
        listeners.computeIfAbsent(eventName, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    @Override
    public void removeListener(String eventName, ChatListener listener) {
        List<ChatListener> list = listeners.get(eventName);
        if (list != null) list.remove(listener);
    }

    @Override
    public void addConnectionListener(ChatConnectionListener listener) {
        connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionListener(ChatConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    private void poll(String id) {
        while (running && id.equals(connectionId)) {
            try {
                for (JsonElement e : JsonParser.parseString(request("GET", "/poll?id=" + id, null)).getAsJsonArray()) {
                    ChatMessage message = gson.fromJson(e, ChatMessage.class);
                    List<ChatListener> list = listeners.get(message.getEventName());
                    if (list != null) for (ChatListener l : list) l.onMessageReceived(message);
                }
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            } catch (IOException | RuntimeException e) {
                if (id.equals(connectionId)) lost(e);
                return;
            }
        }
    }

    private synchronized void lost(Exception e) {
        if (!running) {
            return;
        }
        running = false;
        connectionId = null;
        sender.shutdown();
        for (ChatConnectionListener l : connectionListeners) l.onError(e);
        for (ChatConnectionListener l : connectionListeners) l.onDisconnected();
    }

    /** One request to the hub; the body of a 2xx answer, else IOException. */
    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Cookie", authHeader);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("Hub answered " + status + " to " + path);
            }
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) text.write(buffer, 0, n);
            }
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
