/*
 * Field that writes a 16-bit value little-endian into indices 1 and 2 and returns 3.
 */
package app.bluetooth;

final class ShortValueField extends Field2 {

    int value;

    ShortValueField() {
        type = 15;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        array[1] = (byte) value;
        array[2] = (byte) (value >> 8);
        return 3;
    }
}
