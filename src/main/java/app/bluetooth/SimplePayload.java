/*
 * Outgoing packet of type 13 that writes no body and returns 1.
 */
package app.bluetooth;

final class SimplePayload extends OutgoingPacket {
    SimplePayload() {
        this.type = 13;
    }

    @Override
    final int writeTo(byte[] data, int offset) {
        return 1;
    }
}
