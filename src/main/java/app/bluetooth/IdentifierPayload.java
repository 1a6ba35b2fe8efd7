/*
 * Outgoing packet of type 9 whose body is an 8-byte id followed by a 6-byte part, copied in that
 * order starting at offset.
 */
package app.bluetooth;

final class IdentifierPayload extends OutgoingPacket {
    byte[] idPart;
    byte[] macPart;

    IdentifierPayload() {
        this.idPart = new byte[8];
        this.macPart = new byte[6];
        this.type = 9;
    }

    @Override
    final int writeTo(byte[] data, int offset) {
        int i = 0;
        while (i < 8) {
            data[offset] = this.idPart[i];
            i = 1 + i;
            offset++;
        }
        int j = 0;
        while (j < 6) {
            data[offset] = this.macPart[j];
            j = 1 + j;
            offset++;
        }
        // Returns the position just past the last byte written, so a start of 1 yields 15.
        return offset;
    }
}
