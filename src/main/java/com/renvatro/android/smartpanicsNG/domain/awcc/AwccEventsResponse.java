/*
 * Gson holder; rows starts as an empty list, so an answer without rows gives no items instead of
 * null.
 */
package com.renvatro.android.smartpanicsNG.domain.awcc;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the event-images search: its rows.
 */
public class AwccEventsResponse {

    private List<AwccImageEvent> rows = new ArrayList<>();

    public List<AwccImageEvent> getRows() {
        return rows;
    }
}
