/*
 * Field that copies its raw bytes into the output buffer starting at marker and returns the
 * position one past the last byte written.
 */
package app.bluetooth;

final class ByteArrayField extends Field2 {

    byte[] data;

    ByteArrayField() {
        type = 0x10;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        // With null data nothing is written and marker comes back unchanged.
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                array[marker] = data[i];
                marker++;
            }
        }
        return marker;
    }
}
