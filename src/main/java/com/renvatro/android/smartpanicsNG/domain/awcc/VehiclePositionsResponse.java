/*
 * Holds the vehicle position search answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.List;

/** The vehicle position search answer: {success, total, rows}. */
public class VehiclePositionsResponse {
    private boolean success;
    private int total;
    /**
     * It has no initializer, so an answer without rows makes getRows return null.
     */
    private List<GpsPosition> rows;

    public List<GpsPosition> getRows() { return rows; }
}
