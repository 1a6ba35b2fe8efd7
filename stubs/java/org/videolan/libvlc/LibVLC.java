// A stand-in for LibVLC (org.videolan.android:libvlc-all), for runs here: its native libraries are Android builds that
// the JVM under Robolectric can't load. It holds the options; MediaPlayer does the (network-only) work.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final Context appContext;
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.appContext = context.getApplicationContext();
        this.options = options != null ? options : new ArrayList<>();
    }

    public Context getAppContext() {
        return appContext;
    }

    /**
     * Empty here; LibVLC's release frees its native instance.
     */
    public void release() {
    }
}
