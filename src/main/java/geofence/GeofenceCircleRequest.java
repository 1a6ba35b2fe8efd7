/*
 * Gson body with mutable fields, shared by the create and update requests. The JSON keys come from
 * the SerializedName strings, so the Java field names can change but those strings cannot.
 * MetaData travels as a string holding JSON, not as a nested object.
 */
package geofence;

import com.google.gson.annotations.SerializedName;

/**
 * A dealer geofence (Rest/GeoFense/) as GeoFenceApi sends it: its id ("-1" for a new one), name,
 * dealer, type ("I", "E" or "X") and, for a circle, its centre and radius as MetaData JSON.
 */
public class GeofenceCircleRequest {
    /**
     * GeofenceUpdateTask reads this for the URL path, and it is also sent in the body.
     */
    @SerializedName("Id") private String id;
    @SerializedName("Nombre") private String name;
    @SerializedName("Dealer") private String dealer;
    @SerializedName("TipoGeo") private String geoType;
    @SerializedName("MetaData") private String metaData;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getDealer() { return dealer; }
    public void setDealer(String dealer) { this.dealer = dealer; }

    public String getGeoType() { return geoType; }
    public void setGeoType(String geoType) { this.geoType = geoType; }

    public String getMetaData() { return metaData; }
    public void setMetaData(String metaData) { this.metaData = metaData; }
}
