/*
 * Fills a service-type row from org.json. parseJson accepts only rows with a key, and toString
 * gives the description that a spinner shows.
 */
package com.renvatro.android.smartpanicsNG.domain.model.service;

import org.json.JSONObject;

/**
 * A kind of technical service (a row of t_tiposervicio): its id, key and description, which is
 * what a spinner shows.
 */
public class ServiceType {

    private String id = "";
    private String tip_idKey = "";
    private String tip_cdescripcion = "";

    /** Reads the row; false when it lacks the key. */
    public boolean parseJson(JSONObject row) {
        id = row.optString("Id", "");
        tip_idKey = row.optString("tip_idKey", "");
        tip_cdescripcion = row.optString("tip_cdescripcion", "");
        // Only the key decides the result: a row with a description but no tip_idKey is still
        // rejected.
        return !tip_idKey.isEmpty();
    }

    public void setId(String id) { this.id = id; }
    public String getTip_idKey() { return tip_idKey; }
    public String getTip_cdescripcion() { return tip_cdescripcion; }
    public void setTip_cdescripcion(String description) { this.tip_cdescripcion = description; }

    @Override
    public String toString() {
        // ArrayAdapter-backed spinners show toString, so the description is the visible text.
        return tip_cdescripcion;
    }
}
