/*
 * Forwards to EncoderCapabilities to read the encoder's supported quality range.
 */
package R;

import android.media.MediaCodecInfo;
import android.util.Range;

final public class EncoderCompat {
    public static Range<Integer> getQualityRange(
            MediaCodecInfo.EncoderCapabilities encoderCapabilities) {
        return encoderCapabilities.getQualityRange();
    }
}
