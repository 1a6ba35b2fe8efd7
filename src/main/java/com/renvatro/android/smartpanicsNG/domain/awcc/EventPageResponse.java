/*
 * Mutable page holder filled by parsing or through its setters; rows starts empty and total at 0.
 * total counts all events, so it may exceed rows.size().
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import com.renvatro.android.smartpanicsNG.domain.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an account's event history: its rows and the total number of events.
 */
public class EventPageResponse {

    private List<Event> rows = new ArrayList<>();
    private long total;

    public List<Event> getRows() { return rows; }
    public void setRows(List<Event> rows) { this.rows = rows; }
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }
}
