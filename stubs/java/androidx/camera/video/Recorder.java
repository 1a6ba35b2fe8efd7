// A stand-in for CameraX's Recorder (androidx.camera:camera-video), for runs here.
package androidx.camera.video;

import android.content.Context;

public final class Recorder {
    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions outputOptions) {
        return new PendingRecording(outputOptions);
    }

    public static final class Builder {
        /**
         * Dropped here; CameraX's Recorder records at the selected quality.
         */
        public Builder setQualitySelector(QualitySelector qualitySelector) {
            return this;
        }

        public Recorder build() {
            return new Recorder();
        }
    }
}
