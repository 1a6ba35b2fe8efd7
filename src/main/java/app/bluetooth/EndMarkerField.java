/*
 * Field that writes no bytes and always returns 1 as the next position.
 */
package app.bluetooth;

final class EndMarkerField extends Field2 {

    EndMarkerField() {
        type = 0x24;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        return 1;
    }
}
