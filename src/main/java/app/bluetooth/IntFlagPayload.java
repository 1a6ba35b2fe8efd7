/*
 * Outgoing packet of type 20 that sends only the lowest bit of flag, in byte 1.
 */
package app.bluetooth;

final class IntFlagPayload extends OutgoingPacket {
    int flag;

    IntFlagPayload() {
        this.type = 20;
    }

    @Override
    final int writeTo(byte[] data, int offset) {
        data[1] = (byte) (flag & 1);
        return 2;
    }
}
