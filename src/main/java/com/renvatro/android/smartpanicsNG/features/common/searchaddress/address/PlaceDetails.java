/*
 * Holds one address lookup result as Gson fills it from JSON, with its coordinates in nested Point
 * objects.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import com.google.gson.annotations.SerializedName;

/**
 * The details of one address: its text, its position and, for an area, the viewport that frames
 * it (null for a single address).
 */
public class PlaceDetails {
    /**
     * Gson sets these private fields by name; a field absent from the JSON stays null.
     */
    private String address;
    private Point location;
    private Viewport viewport;

    public String getAddress() {
        return address;
    }

    public Point getLocation() {
        return location;
    }

    public Viewport getViewport() {
        return viewport;
    }

    /** A position in degrees. */
    public static class Point {
        /**
         * Gson maps the JSON keys lat and lng onto these fields; a missing key leaves 0.0.
         */
        @SerializedName("lat")
        private double latitude;
        @SerializedName("lng")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    /** The corners of the area to show. */
    public static class Viewport {
        /**
         * Both corners are Points, so a Viewport fixes a rectangle by its northeast and southwest
         * ends.
         */
        private Point northeast;
        private Point southwest;

        public Point getNortheast() {
            return northeast;
        }

        public Point getSouthwest() {
            return southwest;
        }
    }
}
