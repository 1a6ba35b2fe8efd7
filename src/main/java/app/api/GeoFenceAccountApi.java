/*
 * Posts a geofence item as JSON to the account geofence endpoint and expects a JSONObject back.
 */
package app.api;

import org.json.JSONObject;

import io.reactivex.Observable;
import geofence.GeofenceItem;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GeoFenceAccountApi {

    @POST("Rest/GeoFenseCuenta/")
    Observable<JSONObject> createGeoFenceAccount(@Body GeofenceItem body);
}
