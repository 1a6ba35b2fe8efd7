/*
 * Gson holder exposing only rows, which start as an empty list; success and total are read but
 * have no getters.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/** The events-near-me answer: {success, total, rows}. */
public class EventListResponse {
    private boolean success;
    private int total;
    private List<AlarmItem> rows = new ArrayList<>();

    public List<AlarmItem> getRows() { return rows; }
}
