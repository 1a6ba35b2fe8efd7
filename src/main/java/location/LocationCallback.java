/*
 * Carries the fields of one Location from LocationHelper to its caller.
 */
package location;

/**
 * Receives the fix that LocationHelper.requestLocation obtains: longitude, latitude, accuracy in
 * metres, provider, bearing in degrees and speed in m/s. onError is called when no fix can be had
 * (no location permission).
 */
public interface LocationCallback {
    void onLocationChanged(LocationHelper helper, Double longitude, Double latitude, float accuracy, String provider,
                           float bearing, float speed);

    /**
     * Empty by default, so a caller that only wants the fix need not implement it.
     */
    default void onError() {
    }
}
