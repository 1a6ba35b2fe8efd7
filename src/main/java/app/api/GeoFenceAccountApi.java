package app.api;

import org.json.JSONObject;

import J8.e_2;
import geofence.GeofenceItem;
import sa.a_2;
import sa.o_2;

public interface GeoFenceAccountApi {

    @o_2("Rest/GeoFenseCuenta/")
    e_2<JSONObject> createGeoFenceAccount(@a_2 GeofenceItem body);
}
