/*
 * Holds a search answer as Gson reads it.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress.address;

import java.util.ArrayList;
import java.util.List;

/** The answer of an address search: the suggestions for the typed text. */
public class PredictionsResponse {
    private String status;
    private List<Prediction> predictions;

    public String getStatus() {
        return status;
    }

    public List<Prediction> getPredictions() {
        // Missing predictions give a new empty list, never null, so callers can loop without
        // checking.
        return predictions != null ? predictions : new ArrayList<>();
    }
}
