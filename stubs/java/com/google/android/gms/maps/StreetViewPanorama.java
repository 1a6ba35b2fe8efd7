// A stand-in for Google Maps' StreetViewPanorama (play-services-maps), for runs here: shows nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class StreetViewPanorama {
    /**
     * The position is dropped here; Play services moves the panorama there.
     */
    public void setPosition(LatLng position) {
    }
}
