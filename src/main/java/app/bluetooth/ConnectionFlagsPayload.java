/*
 * Outgoing packet of type 19 whose body is one byte holding two flags in bits 0 and 1; both start
 * enabled, so byte 1 becomes 3.
 */
package app.bluetooth;

final class ConnectionFlagsPayload extends OutgoingPacket {
    boolean bit0Enabled;
    boolean bit1Enabled;

    ConnectionFlagsPayload() {
        this.bit0Enabled = true;
        this.bit1Enabled = true;
        this.type = 19;
    }

    @Override
    final int writeTo(byte[] data, int offset) {
        data[1] = (byte) ((this.bit0Enabled ? 1 : 0) | (this.bit1Enabled ? 2 : 0));
        return 2;
    }
}
