/*
 * PacketSender calls at most one of these per send, and only for packets that have a listener;
 * each timestamp is System.currentTimeMillis when the result is reported.
 */
package packets;

import java.util.List;

/**
 * Outcome of one packet sent through PacketSender. Callbacks arrive on the main thread. When the
 * server can't be reached and the packet has SMS text, onSmsFallback is called instead of
 * onFailure.
 */
public interface PacketListener {
    void onSmsFallback(List<String> smsMessages, String smsNumber);

    void onSuccess(String packetId, long timestamp, String response);

    void onFailure(String packetId, long timestamp);
}
