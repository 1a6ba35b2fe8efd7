/*
 * Static wrappers that forward to AudioRecord.Builder and MediaCodecInfo.AudioCapabilities, so
 * callers reach these platform methods through one class.
 */
package R;

import android.content.Context;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.util.Range;

final public class AudioCapabilitiesCompat {
    public static void setBuilderContext(AudioRecord.Builder builder, Context context) {
        builder.setContext(context);
    }
    /**
     * Returns the input channel counts the codec supports, grouped as ranges.
     */
    public static Range<Integer>[] getInputChannelCountRanges(
            MediaCodecInfo.AudioCapabilities audioCapabilities) {
        return audioCapabilities.getInputChannelCountRanges();
    }

    public static int getMinInputChannelCount(
            MediaCodecInfo.AudioCapabilities audioCapabilities) {
        return audioCapabilities.getMinInputChannelCount();
    }
}
