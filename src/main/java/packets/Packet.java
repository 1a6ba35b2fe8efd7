/*
 * Base for outgoing messages: a subclass supplies the payload text and the request body, and may
 * add SMS texts. The listener, id, SMS flag and cached body are transient, so they never reach the
 * JSON. prepare can build the body ahead of time, and body, which PacketSender calls when sending,
 * then reuses it.
 */
package packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;

/**
 * One message sent through PacketSender on a registered request. Only fields marked @Expose in
 * subclasses go into the JSON payload.
 */
public abstract class Packet {
    /**
     * One instance is shared by all subclasses; Gson can be used from several threads at once.
     */
    protected static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private final transient PacketListener listener;
    private final transient String packetId;
    /**
     * The SMS fallback is allowed unless a caller turns it off.
     */
    private transient boolean smsBackup = true;
    private transient RequestBody preparedBody;

    protected Packet(PacketListener listener, String packetId) {
        this.listener = listener;
        this.packetId = packetId;
    }

    /** May be null: the packet is then sent without callbacks. */
    public PacketListener getListener() {
        return listener;
    }

    public String getPacketId() {
        return packetId;
    }

    /** With false, a failed send never falls back to SMS. */
    public void setSmsBackup(boolean smsBackup) {
        this.smsBackup = smsBackup;
    }

    public boolean isSmsBackup() {
        return smsBackup;
    }

    /** The text that goes to the server (or, for uploads, a description of the file). */
    public abstract String getPayload();

    protected abstract RequestBody createBody() throws IOException;

    /** SMS texts for the fallback; empty when the packet has no SMS form. */
    public List<String> getSmsMessages() {
        return Collections.emptyList();
    }

    /** Builds the request body now instead of at send time. */
    public void prepare() {
        try {
            preparedBody = createBody();
        } catch (IOException e) {
            preparedBody = null;
        }
    }

    RequestBody body() throws IOException {
        return preparedBody != null ? preparedBody : createBody();
    }

    public String describe() {
        return getClass().getSimpleName() + " " + packetId + ": " + getPayload();
    }
}
