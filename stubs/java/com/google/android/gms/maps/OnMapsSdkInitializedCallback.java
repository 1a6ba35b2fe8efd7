// A stand-in for Google Maps' OnMapsSdkInitializedCallback (play-services-maps), for runs here.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
