/*
 * Fills itself from one server position row through parseJson, then formats its timestamp for
 * display. The two format methods rely on a successful parse, because fechaHora stays null until
 * then.
 */
package com.renvatro.android.smartpanicsNG.domain;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A position a device reported (a row of /rest/search/p_posicionesSP): its id, coordinates, speed
 * in km/h and time (sp_tFechahora, "yyyy-MM-dd HH:mm:ss").
 */
public class Position {

    private long id;
    private double latitud;
    private double longitud;
    private int velocidad;
    private Date fechaHora;

    /** Reads a server row; false when it has no Id or no readable coordinates. */
    public boolean parseJson(JSONObject row) {
        // Fields are assigned one by one, so a failure midway (for example an unreadable date)
        // returns false but leaves the earlier fields already overwritten.
        try {
            id = row.getLong("Id");
            latitud = row.getDouble("sp_rLatitud");
            longitud = row.getDouble("sp_rLongitud");
            // A missing or non-numeric speed becomes 0 instead of failing the row.
            velocidad = row.optInt("sp_rVelocidad", 0);
            // optString yields an empty string when the key is absent, and parse rejects that, so
            // a row without a time also returns false.
            fechaHora = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(row.optString("sp_tFechahora"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public long getId() { return id; }
    public double getLatitud() { return latitud; }
    public double getLongitud() { return longitud; }
    public int getVelocidad() { return velocidad; }

    /** The day of the report, "dd/MM/yyyy". */
    public String getFormattedDate() {
        // Formatting a null fechaHora throws, so call this only after parseJson returned true; a
        // new formatter per call means no SimpleDateFormat state is shared.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(fechaHora);
    }

    /** The time of the report, "HH:mm". */
    public String getFormattedTime() {
        return new SimpleDateFormat("HH:mm", Locale.US).format(fechaHora);
    }
}
