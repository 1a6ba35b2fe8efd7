/*
 * Reads the number of a newly created service request from its row with org.json. parseJson
 * reports whether a number came back.
 */
package com.renvatro.android.smartpanicsNG.domain.model.service;

import org.json.JSONObject;

/**
 * A technical-service request the server created (a row of sertecCreaDesdeSp): its number.
 */
public class ServiceRequest {

    private String id = "";

    /** Reads the row; false when it carries no number. */
    public boolean parseJson(JSONObject row) {
        // A missing stc_iid becomes "", which makes parseJson return false.
        id = row.optString("stc_iid", "");
        return !id.isEmpty();
    }

    public String getId() { return id; }
}
