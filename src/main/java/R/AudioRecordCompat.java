/*
 * Static pass-throughs to AudioRecordingConfiguration and AudioRecord.
 */
package R;

import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;
import android.media.AudioTimestamp;

final public class AudioRecordCompat {
    public static int getClientSessionId(AudioRecordingConfiguration audioRecordingConfiguration) {
        return audioRecordingConfiguration.getClientAudioSessionId();
    }

    /**
     * Fills outTimestamp and returns the platform status code; timebase picks the clock, such as
     * AudioTimestamp.TIMEBASE_MONOTONIC.
     */
    public static int readTimestamp(AudioRecord record, AudioTimestamp outTimestamp, int timebase) {
        return record.getTimestamp(outTimestamp, timebase);
    }
}
