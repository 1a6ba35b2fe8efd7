// A stand-in for Play services' LocationCallback (play-services-location), for runs here.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
