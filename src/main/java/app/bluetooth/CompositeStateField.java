/*
 * Field that packs three nibble pairs, three status flags and five grouped sub-fields into the
 * output buffer, and returns the position after the last byte.
 */
package app.bluetooth;

final class CompositeStateField extends Field2 {

    NibblePair[] nibblePairs;
    StatusFlags flags;
    StateFieldGroup groups;

    CompositeStateField() {
        type = 4;

        nibblePairs = new NibblePair[3];
        flags = new StatusFlags();
        groups = new StateFieldGroup();

        for (int i = 0; i < nibblePairs.length; i++) {
            nibblePairs[i] = new NibblePair();
        }
    }

    @Override
    final int writeTo(byte[] array, int marker) {
        for (int i = 0; i < nibblePairs.length; i++) {
            NibblePair np = nibblePairs[i];
            // Each pair takes two bytes: first low ORed with high shifted up four bits, then high
            // shifted down four bits.
            array[marker] = (byte) (np.low | np.high << 4);
            array[marker + 1] = (byte) (np.high >> 4);
            marker += 2;
        }

        // The flags go into fixed index 7 as bits 0 to 2. For example, enabled and ready with
        // active false gives 0b101, which is 5.
        array[7] = (byte) (
                (flags.enabled ? 1 : 0) |
                        (flags.active ? 1 : 0) << 1 |
                        (flags.ready ? 1 : 0) << 2);

        // The groups always start at index 8, whatever marker the pairs ended on, and each group
        // returns the position where the next one starts.
        marker = groups.first.writeTo(array, 8);
        marker = groups.second.writeTo(array, marker);
        marker = groups.third.writeTo(array, marker);
        marker = groups.fourth.writeTo(array, marker);
        marker = groups.fifth.writeTo(array, marker);
        array[marker] = (byte) (groups.flag ? 1 : 0);
        marker++;

        return marker;
    }
}
