/*
 * Static wrappers that forward to AudioRecord and AudioRecordingConfiguration to read the active
 * recording configuration, to add or remove a recording callback, and to ask whether the client is
 * silenced.
 */
package R;

import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioRecordingConfiguration;

import java.util.concurrent.Executor;

final public class AudioRecordingCompat {

    /**
     * Returns null while the record is not recording.
     */
    public static AudioRecordingConfiguration getActiveRecordingConfiguration(
            AudioRecord audioRecord) {
        return audioRecord.getActiveRecordingConfiguration();
    }

    /**
     * The callback runs on the given executor; pass the same instance to unregisterCallback to
     * remove it.
     */
    public static void registerCallback(AudioRecord audioRecord,
            Executor executor,
            AudioManager.AudioRecordingCallback audioRecordingCallback) {
        audioRecord.registerAudioRecordingCallback(executor, audioRecordingCallback);
    }

    public static void unregisterCallback(AudioRecord audioRecord,
            AudioManager.AudioRecordingCallback audioRecordingCallback) {
        audioRecord.unregisterAudioRecordingCallback(audioRecordingCallback);
    }

    public static boolean isClientSilenced(AudioRecordingConfiguration configuration) {
        return configuration.isClientSilenced();
    }
}
