/*
 * Gson model of one account-geofence link. The JSON keys come from SerializedName, including the
 * lowercase cuentaId, so the field names do not decide the wire format.
 */
package geofence;

import com.google.gson.annotations.SerializedName;

/**
 * The link of a geofence to an account (Rest/GeoFenseCuenta/); id -1 for a new link.
 */
public class GeofenceItem {
    /**
     * These are primitive ints, so a key missing from the JSON leaves the field at 0.
     */
    @SerializedName("Id") private int id;
    @SerializedName("GeoFenseId") private int geoFenseId;
    @SerializedName("cuentaId") private int cuentaId;
    @SerializedName("Nombre") private String name;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public int getGeoFenseId() { return geoFenseId; }
    public void setGeoFenseId(int geoFenseId) { this.geoFenseId = geoFenseId; }

    public int getCuentaId() { return cuentaId; }
    public void setCuentaId(int cuentaId) { this.cuentaId = cuentaId; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
