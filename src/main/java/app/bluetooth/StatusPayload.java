/*
 * Outgoing packet of type 6 combining timing parameters, a count and six flags, writing up to byte
 * 8; ready starts true.
 */
package app.bluetooth;

final class StatusPayload extends OutgoingPacket {
    TimingParams buffer;
    boolean recording;
    boolean active;
    boolean paired;
    boolean muted;
    boolean locked;
    int count;
    boolean ready;

    StatusPayload() {
        this.buffer = new TimingParams();
        this.type = 6;
        this.ready = true;
    }

    @Override
    final int writeTo(byte[] data, int offset) {
        this.buffer.serialize(data);
        // Example: count 300 gives byte 7 = 44 and bit 0 of byte 8; count must stay below 512 to
        // keep clear of the recording bit.
        data[7] = (byte) (count & 0xFF);
        // Upper bits of the count share the byte with the flag bits
        data[8] = (byte) ((count >> 8) |
                (this.recording ? 2 : 0) |
                (this.active ? 4 : 0) |
                (this.paired ? 8 : 0) |
                (this.muted ? 16 : 0) |
                (this.locked ? 32 : 0) |
                (this.ready ? 64 : 0));

        return 9;
    }
}
