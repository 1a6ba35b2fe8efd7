// A stand-in for Google Maps' OnStreetViewPanoramaReadyCallback (play-services-maps), for runs here.
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
