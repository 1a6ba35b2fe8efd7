/*
 * A mutable geofence that is filled from a server JSON row by parseJson and turned back into a row
 * by toJson or toJsonPolygon, depending on its shape. Fields not set keep defaults that are
 * non-null strings, except id.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A geofence of this device (a row of /rest/smarttrackgeofense and of the geocerca table): a
 * circle (latitud, longitud, radio in metres) or a polygon (its shape in path), its type
 * geoType ("I" alerts on entry, "E" on exit, "X" on both), whether it is enabled (1) and the last
 * transition received ("I" or "E", "" before the first).
 */
public class Geofence {

    private String id;
    private String nombre = "";
    private double latitud;
    private double longitud;
    /**
     * The circle's radius in whole metres. It is 0 for a polygon or when the row has no Radio.
     */
    private long radio;
    /**
     * 1 when enabled, 0 otherwise, as sent in Habilitado.
     */
    private int enabled;
    private String geoType = "";
    /**
     * Never read from or written to a server row, so a parse keeps whatever value it had.
     */
    private String ultimoRecibido = "";
    private String imei = "";
    /**
     * Starts as "circle", so a fence that was never parsed counts as a circle.
     */
    private String type = "circle";
    private String path = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }

    public double getLatitud() { return latitud; }
    public void setLatitud(double latitud) { this.latitud = latitud; }

    public double getLongitud() { return longitud; }
    public void setLongitud(double longitud) { this.longitud = longitud; }

    public long getRadio() { return radio; }
    public void setRadio(long radio) { this.radio = radio; }

    public int getEnabled() { return enabled; }
    public void setEnabled(int enabled) { this.enabled = enabled; }

    public String getGeoType() { return geoType; }
    public void setGeoType(String geoType) { this.geoType = geoType; }

    public String getUltimoRecibido() { return ultimoRecibido; }
    public void setUltimoRecibido(String ultimoRecibido) { this.ultimoRecibido = ultimoRecibido; }

    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }

    /** "circle" or "polygon". */
    public String getType() { return type; }

    /** A polygon's shape, as the server keeps it in MetaData. */
    public String getPath() { return path; }

    /**
     * Reads a server row. Returns false, leaving the fence unusable, when the row has no Id or a
     * value of the wrong type.
     */
    public boolean parseJson(JSONObject row) {
        // Parses the row as a fence that is not a pet's.
        return parseJson(row, false);
    }

    /** A pet's fences are always enabled. */
    public boolean parseJson(JSONObject row, boolean isPet) {
        try {
            // Id is read first and is the only required key. A row without it throws before any
            // field changes, so the method returns false with the fence untouched.
            id = row.getString("Id");
            nombre = row.optString("Nombre", "");
            // Missing keys fall back to defaults: no Latitud gives 0, no Tipo gives "circle", no
            // MetaData gives "".
            latitud = row.optDouble("Latitud", 0);
            longitud = row.optDouble("Longitud", 0);
            radio = row.optLong("Radio", 0);
            // For a pet, any Habilitado value in the row is ignored.
            enabled = isPet ? 1 : row.optInt("Habilitado", 0);
            geoType = row.optString("TipoGeo", "");
            imei = row.optString("Imei", "");
            type = row.optString("Tipo", "circle");
            path = row.optString("MetaData", "");
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** The circle as a server row. */
    public JSONObject toJson() {
        // Writes centre and radius but no MetaData or last transition.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", id);
            json.put("Nombre", nombre);
            json.put("Latitud", latitud);
            json.put("Longitud", longitud);
            json.put("Radio", radio);
            json.put("Habilitado", enabled);
            json.put("TipoGeo", geoType);
            json.put("Imei", imei);
            // Always "circle", whatever type holds, so a polygon must go through toJsonPolygon.
            json.put("Tipo", "circle");
        } catch (JSONException e) {
            // org.json rejects a NaN or infinite double. If that happens the keys after it are
            // left out, and the object is still returned.
            e.printStackTrace();
        }
        return json;
    }

    /** The polygon as a server row: no centre or radius, the shape in MetaData. */
    public JSONObject toJsonPolygon() {
        // Unlike toJson, this writes no coordinates or radius, and it carries the shape in
        // MetaData.
        JSONObject json = new JSONObject();
        try {
            json.put("Id", id);
            json.put("Nombre", nombre);
            json.put("Habilitado", enabled);
            json.put("TipoGeo", geoType);
            json.put("Imei", imei);
            json.put("Tipo", "polygon");
            json.put("MetaData", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
