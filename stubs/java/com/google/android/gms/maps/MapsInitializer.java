// A stand-in for Google Maps' MapsInitializer (play-services-maps), for runs here: reports the renderer asked for.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    public static int initialize(Context context, Renderer preferredRenderer, OnMapsSdkInitializedCallback callback) {
        // This echoes the preferred renderer; Play services reports the one it chose.
        if (callback != null) callback.onMapsSdkInitialized(preferredRenderer);
        return 0;
    }
}
