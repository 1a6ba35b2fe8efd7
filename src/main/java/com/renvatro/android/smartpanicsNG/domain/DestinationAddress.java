/*
 * Immutable value for one saved destination; every field is fixed in the constructor and only read
 * afterwards through getters.
 */
package com.renvatro.android.smartpanicsNG.domain;

/**
 * A saved destination for "on my way" (a row of destination_address).
 */
public class DestinationAddress {

    private final int id;
    private final String name;
    private final double longitude;
    private final double latitude;
    private final String description;

    /**
     * Longitude comes before latitude in this parameter list; because both are double, swapping
     * them at a call site still compiles and silently stores the coordinates reversed.
     */
    public DestinationAddress(int id, String name, double longitude, double latitude, String description) {
        this.id = id;
        this.name = name;
        this.longitude = longitude;
        this.latitude = latitude;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getDescription() {
        return description;
    }
}
