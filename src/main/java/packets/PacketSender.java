/*
 * A lazily created singleton holds the request map and the shared OkHttp client. register stores
 * an endpoint under an increasing id. send looks that id up, builds the URL from the server data
 * and POSTs the packet body asynchronously, tagging the call with the id so cancel can find it.
 * Every outcome passes through succeeded or failed, which log persistent alarms and post the
 * listener callback on the chosen handler.
 */
package packets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import alerts.AlertSender;
import http.HttpClientProvider;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends packets to the monitoring server. A request (endpoint) is registered once and gives an id;
 * each packet is then POSTed to that endpoint on the server stored in the app's server data. A
 * failed send falls back to SMS when the packet has SMS text, the packet allows it, SMS backup is
 * enabled and a message phone is configured; otherwise the listener gets onFailure.
 */
public final class PacketSender {
    private static PacketSender instance;
    /**
     * Static and set by init. post reads it each time, so callbacks made before init go to a new
     * main-looper handler.
     */
    private static Handler callbackHandler;

    private final OkHttpClient client = HttpClientProvider.getClient();
    /**
     * Keyed by the ids register returns. Ids start at 1 and are never reused, because lastId only
     * grows.
     */
    private final Map<Long, AlarmRequest> requests = new ConcurrentHashMap<>();
    private final AtomicLong lastId = new AtomicLong();

    public static synchronized PacketSender getInstance() {
        if (instance == null) {
            instance = new PacketSender();
        }
        return instance;
    }

    /** Listener callbacks are posted on this handler; without init they go to the main looper. */
    public static void init(Context context, Handler handler) {
        callbackHandler = handler;
    }

    public long register(AlarmRequest request) {
        long id = lastId.incrementAndGet();
        requests.put(id, request);
        return id;
    }

    /** Forgets the request and drops its packets still in flight, without callbacks. */
    public void cancel(long id) {
        requests.remove(id);
        // The id is each call's tag, so both queued and running calls for this request are
        // cancelled. Their onFailure then stays silent.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (Long.valueOf(id).equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (Long.valueOf(id).equals(call.request().tag())) call.cancel();
        }
    }

    public void send(final Packet packet, long id) {
        try {
            AlarmRequest request = requests.get(id);
            // A missing request or server becomes an IOException, so the catch below reports it as
            // a failed send.
            if (request == null) throw new IOException("no request " + id);
            String server = RenvaTroApplication.mAppServerData.getIp();
            if (server == null || server.isEmpty()) throw new IOException("no server");
            if (!server.startsWith("http")) server = "http://" + server;
            Request.Builder builder = new Request.Builder()
                    .url(server + ":" + RenvaTroApplication.mAppServerData.getPort() + request.getUrl())
                    .post(packet.body())
                    .tag(id);
            if (request.getToken() != null && !request.getToken().isEmpty()) {
                builder.header("Authorization", request.getToken());
            }
            client.newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Cancelled calls end here, and skipping them keeps cancel free of callbacks.
                    if (!call.isCanceled()) failed(packet);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // try-with-resources closes the response on every path. A non-2xx status
                    // counts as a failure even when it has a body.
                    try (Response r = response) {
                        String text = r.body() != null ? r.body().string() : "";
                        if (r.isSuccessful()) succeeded(packet, text);
                        else failed(packet);
                    } catch (IOException e) {
                        if (!call.isCanceled()) failed(packet);
                    }
                }
            });
        } catch (Exception e) {
            // Also catches runtime errors, such as a malformed URL rejected by the builder, so the
            // listener still hears back.
            failed(packet);
        }
    }

    private void succeeded(final Packet packet, final String response) {
        log(packet, "OK");
        final PacketListener listener = packet.getListener();
        if (listener != null) {
            post(() -> listener.onSuccess(packet.getPacketId(), System.currentTimeMillis(), response));
        }
    }

    private void failed(final Packet packet) {
        final String number = RenvaTroApplication.mAppConfigData.getMessagePhone();
        final List<String> sms = packet.getSmsMessages();
        // All four conditions must hold: a packet with SMS text but an empty message phone still
        // gets onFailure.
        final boolean fallback = packet.isSmsBackup() && !sms.isEmpty() && number != null && !number.isEmpty()
                && RenvaTroApplication.getInstance().getSmsBackupEnabled() == 1;
        // The log is written whether or not there is a listener.
        log(packet, fallback ? "SMS" : "NO ACK");
        final PacketListener listener = packet.getListener();
        if (listener != null) {
            post(() -> {
                if (fallback) listener.onSmsFallback(sms, number);
                else listener.onFailure(packet.getPacketId(), System.currentTimeMillis());
            });
        }
    }

    /** Persistent alarm packets go to the event log with the send result as their ack. */
    private void log(Packet packet, String ack) {
        if (packet instanceof AlarmPacket && ((AlarmPacket) packet).isPersistent()) {
            AlarmPacket alarm = (AlarmPacket) packet;
            // The stamp uses the device's time zone, unlike the GMT of LocationPacket. Its first 8
            // characters become the date and the last 6 the time.
            String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            new AlertSender().send(alarm.getAlarm(), stamp.substring(0, 8), stamp.substring(8, 14), "",
                    alarm.getCode(), ack, alarm.getPayload());
        }
    }

    private void post(Runnable runnable) {
        (callbackHandler != null ? callbackHandler : new Handler(Looper.getMainLooper())).post(runnable);
    }
}
