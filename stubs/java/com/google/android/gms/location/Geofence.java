// A stand-in for Play services' Geofence (play-services-location), for runs here: a circle and its transitions.
package com.google.android.gms.location;

public final class Geofence {
    final String requestId;
    final double latitude, longitude;
    final float radius;
    final int transitionTypes;
    final int loiteringDelayMs;

    private Geofence(String requestId, double latitude, double longitude, float radius, int transitionTypes, int loiteringDelayMs) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.loiteringDelayMs = loiteringDelayMs;
    }

    /** A geofence read back from an event, of which only the id travels. */
    static Geofence withId(String requestId) {
        return new Geofence(requestId, 0, 0, 0, 0, 0);
    }

    public String getRequestId() {
        return requestId;
    }

    public static final class Builder {
        private String requestId;
        private double latitude, longitude;
        private float radius;
        private int transitionTypes;
        private int loiteringDelayMs;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** Geofences here never expire. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            this.loiteringDelayMs = loiteringDelayMs;
            return this;
        }

        public Geofence build() {
            // Nothing is checked here: the Play services builder throws IllegalArgumentException
            // when the request id, transition types, region or expiration was never set, while
            // this one builds with nulls and zeros.
            return new Geofence(requestId, latitude, longitude, radius, transitionTypes, loiteringDelayMs);
        }
    }
}
