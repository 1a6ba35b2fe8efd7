/*
 * Fills a phone row from org.json rather than Gson. parseJson reports whether the row is usable,
 * and toString supplies the name that an ArrayAdapter shows.
 */
package com.renvatro.android.smartpanicsNG.domain.model.service;

import org.json.JSONObject;

/**
 * A phone of an account (a row of /rest/cuenta/{id}/Telefono): its id, name and number. A list
 * shows its name.
 */
public class PhoneContact {

    private String tel_iid = "";
    private String tel_cnombre = "";
    private String tel_ctelefono = "";

    /** Reads the row; false when it has no name. */
    public boolean parseJson(JSONObject row) {
        // optString with a "" default turns each missing key into "". Every call overwrites all
        // three fields.
        tel_iid = row.optString("tel_iid", "");
        tel_cnombre = row.optString("tel_cnombre", "");
        tel_ctelefono = row.optString("tel_ctelefono", "");
        return !tel_cnombre.isEmpty();
    }

    public String getTel_cnombre() { return tel_cnombre; }

    @Override
    public String toString() {
        // ArrayAdapter shows an item's toString, so a list of these shows names.
        return tel_cnombre;
    }
}
