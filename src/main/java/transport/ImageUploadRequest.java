/*
 * Builds a multipart form body from a file on disk when the packet is sent. The packet id and the
 * readable payload come from the path and MIME type given at construction.
 */
package transport;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import packets.Packet;
import packets.PacketListener;

/**
 * One file (photo, audio or video) uploaded as multipart form data, field "file", under its own
 * file name. The packet id is that file name.
 */
public class ImageUploadRequest extends Packet {
    private final String path;
    private final String mimeType;

    public ImageUploadRequest(PacketListener listener, String path, String mimeType) {
        // getName keeps only the part after the last separator, so "/x/y/a.jpg" gives "a.jpg"; a
        // null path gives a null id.
        super(listener, path == null ? null : new File(path).getName());
        this.path = path;
        this.mimeType = mimeType;
    }

    @Override
    public String getPayload() {
        return path + " (" + mimeType + ")";
    }

    @Override
    protected RequestBody createBody() {
        // OkHttp reads the file only when the body is written, so the file must still exist then.
        File file = new File(path);
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(file, MediaType.get(mimeType)))
                .build();
    }
}
