// A stand-in for Google Maps' CameraUpdate (play-services-maps), for runs here: turns a camera position into the next.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
