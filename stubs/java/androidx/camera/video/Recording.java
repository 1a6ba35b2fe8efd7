// A stand-in for CameraX's Recording (androidx.camera:camera-video), for runs here: writes a small MP4 header to the output file and reports Start, then Finalize on stop.
package androidx.camera.video;

import android.net.Uri;

import androidx.core.util.Consumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class Recording implements AutoCloseable {
    /** An MP4 'ftyp' box: the file is a recognisable, empty clip. */
    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    private final Uri outputUri;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean finalized;

    Recording(File file, Executor executor, Consumer<VideoRecordEvent> listener) {
        outputUri = Uri.fromFile(file);
        this.executor = executor;
        this.listener = listener;
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(FTYP);
            executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        } catch (IOException e) {
            finish(VideoRecordEvent.Finalize.ERROR_UNKNOWN);
        }
    }

    /**
     * stop and close post only Finalize, with no Status events while recording, unlike CameraX,
     * which posts Status updates between Start and Finalize.
     */
    public void stop() {
        finish(VideoRecordEvent.Finalize.ERROR_NONE);
    }

    @Override
    public void close() {
        stop();
    }

    private void finish(int error) {
        if (finalized) return;
        finalized = true;
        OutputResults results = new OutputResults(outputUri);
        executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(results, error)));
    }
}
