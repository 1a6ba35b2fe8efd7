/*
 * Holds the vehicle search answer as Gson reads it. Only the rows are exposed; success and total
 * are read but have no getter.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/** The vehicle search answer: {success, total, rows}. */
public class MovilesResponse {
    private boolean success;
    private int total;
    /**
     * The empty list is kept when the answer has no rows key, so getRows returns an empty list,
     * not null. A rows key set to null would still replace it.
     */
    private List<Movil> rows = new ArrayList<>();

    public List<Movil> getRows() { return rows; }
}
