// A stand-in for Play services' LocationSettingsResponse (play-services-location), for runs here.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
