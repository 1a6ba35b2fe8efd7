// A stand-in for Google Maps' OnMapReadyCallback (play-services-maps), for runs here.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
