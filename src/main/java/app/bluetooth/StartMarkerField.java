/*
 * Field that writes no bytes and returns 1 whatever marker it receives.
 */
package app.bluetooth;

final class StartMarkerField extends Field2 {

    StartMarkerField() {
        type = 0x11;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        return 1;
    }
}
