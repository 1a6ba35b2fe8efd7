package app.bluetooth;

final class FlagMarkerField extends Field2 {

    FlagMarkerField() {
        type = 0x18;
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        // Always returns 1 and leaves the array untouched, ignoring marker.
        return 1;
    }
}
