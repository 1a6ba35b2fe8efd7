/*
 * requestLocation builds a helper, asks the fused provider for high-accuracy updates on the main
 * looper, and schedules cancel for one minute later. The inner listener removes itself at the
 * first non-null location, so the callback gets at most one fix from it. cancel after that only
 * repeats the removal. Callers can keep the returned helper to stop waiting sooner.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * One current fix for a LocationCallback: location updates are requested and removed again after
 * the first fix, which is handed to the callback on the main thread, or after a minute without one.
 */
public final class LocationHelper {
    private final LocationCallback callback;
    private final FusedLocationProviderClient client;
    /**
     * The listener reads client only when a result arrives, and by then the constructor has set
     * it, although field initializers run before the constructor body.
     */
    private final com.google.android.gms.location.LocationCallback updates =
            new com.google.android.gms.location.LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    Location location = result.getLastLocation();
                    // A result without a last location leaves the updates running until a real fix
                    // or the timeout.
                    if (location == null) return;
                    // Removed before the callback runs, so this listener stops after the first fix
                    // it hands on.
                    client.removeLocationUpdates(this);
                    callback.onLocationChanged(LocationHelper.this, location.getLongitude(), location.getLatitude(),
                            location.getAccuracy(), location.getProvider(), location.getBearing(), location.getSpeed());
                }
            };

    private LocationHelper(LocationCallback callback, Context context) {
        this.callback = callback;
        this.client = LocationServices.getFusedLocationProviderClient(context);
    }

    /** context may be null: the application's is used. */
    public static LocationHelper requestLocation(LocationCallback callback, Context context) {
        LocationHelper helper = new LocationHelper(callback,
                context != null ? context : RenvaTroApplication.getInstance());
        try {
            // 1000L is the update interval in milliseconds.
            LocationRequest request = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 1000L).build();
            helper.client.requestLocationUpdates(request, helper.updates, Looper.getMainLooper())
                    .addOnFailureListener(e -> callback.onError());
            // 60000 ms is one minute; if no fix came by then, cancel stops the updates and the
            // callback gets neither a fix nor onError.
            new Handler(Looper.getMainLooper()).postDelayed(helper::cancel, 60000L);
        } catch (SecurityException e) {
            // Thrown when location permission is missing; the helper is still returned, with no
            // updates registered.
            callback.onError();
        }
        return helper;
    }

    /** Removes the location updates again if no fix has been handed to the callback yet. */
    public void cancel() {
        client.removeLocationUpdates(updates);
    }
}
