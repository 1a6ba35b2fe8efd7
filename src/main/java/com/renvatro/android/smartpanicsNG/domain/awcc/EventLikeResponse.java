/*
 * Gson target for the informed-events answer; only its rows are exposed to callers.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/** The /Rest/eventosinformados answer: {success, total, rows}; empty when none was read. */
public class EventLikeResponse {
    /**
     * success and total are filled by Gson but have no getters.
     */
    private boolean success;
    private int total;
    private List<EventLikeRow> rows = new ArrayList<>();

    public List<EventLikeRow> getRows() { return rows; }
}
