/*
 * Packs four 12-bit values into indices 1 to 6, two values per three bytes, and returns 7.
 */
package app.bluetooth;

final class TimingParams {

    int first;
    int second;
    int third;
    int fourth;

    final int serialize(byte[] array) {
        array[1] = (byte) ((first  ) & 0xFF);
        // For first 0x123 and second 0x456 this writes 0x23, 0x61, 0x45. Values above 0xFFF would
        // overlap the neighbouring nibble.
        array[2] = (byte) ((second << 4 & 0xFF) | (first  >> 8));
        array[3] = (byte) ((second  >> 4));

        array[4] = (byte) ((third  ) & 0xFF);
        array[5] = (byte) ((fourth << 4 & 0xFF) | (third  >> 8));
        array[6] = (byte) ((fourth  >> 4));

        return 7;
    }
}
