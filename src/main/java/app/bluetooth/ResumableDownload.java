/*
 * Download task that resumes into its existing file by asking the server only for the bytes beyond
 * the file's current length.
 */
package app.bluetooth;

import org.apache.http.client.methods.HttpUriRequest;

abstract class ResumableDownload extends FileBackedTask {
    private static final ByteUtils.Logger LOG = ByteUtils.Logger.forClass(ResumableDownload.class);

    private boolean resumed;

    private long bytesDownloaded;

    public final void addRangeHeader(HttpUriRequest request) {
        if (file.exists() && file.canWrite()) {
            bytesDownloaded = file.length();
        }

        // Continue a partial download from where the existing file ends
        if (bytesDownloaded > 0L) {
            resumed = true;
            // A 1024-byte writable file gives Range: bytes=1024-, an open-ended range to the end
            // of the resource.
            request.setHeader("Range", "bytes=" + bytesDownloaded + "-");
        }
    }
}
