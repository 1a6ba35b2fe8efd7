// A stand-in for CameraX's PendingRecording (androidx.camera:camera-video), for runs here.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class PendingRecording {
    private final FileOutputOptions outputOptions;

    PendingRecording(FileOutputOptions outputOptions) {
        this.outputOptions = outputOptions;
    }

    /**
     * Skips CameraX's RECORD_AUDIO permission check and records no audio.
     */
    public PendingRecording withAudioEnabled() {
        return this;
    }

    public Recording start(Executor listenerExecutor, Consumer<VideoRecordEvent> listener) {
        return new Recording(outputOptions.getFile(), listenerExecutor, listener);
    }
}
