/*
 * Field that writes a 32-bit int little-endian into the fixed indices 1 to 4.
 */
package app.bluetooth;

final class IntValueField extends Field2 {

    int value;

    IntValueField() {
        type = 25;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        // For 0x01020304 this writes 04 03 02 01, and the returned 5 does not depend on marker.
        array[1] = (byte) value;
        array[2] = (byte) (value >> 8);
        array[3] = (byte) (value >> 16);
        array[4] = (byte) (value >> 24);
        return 5;
    }
}
