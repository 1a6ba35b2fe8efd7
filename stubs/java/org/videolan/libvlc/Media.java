// A stand-in for LibVLC's Media (org.videolan.android:libvlc-all), for runs here: the stream address and its options.
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Media {
    private final Uri uri;
    private final List<String> options = new ArrayList<>();

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    /**
     * Empty here, unlike LibVLC, which frees the native media.
     */
    public void release() {
    }
}
