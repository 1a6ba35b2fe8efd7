/*
 * Create, search, update and delete calls for geofences, each returning the response body as a
 * String. Update and delete put the id into the path, and every call carries an _dc query value.
 */
package app.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;
import geofence.GeofenceCircleRequest;

public interface GeoFenceApi {

    @POST("Rest/GeoFense/")
    Observable<String> createGeoFence(
            @Query("_dc") long timestamp,
            @Body GeofenceCircleRequest body
    );

    /**
     * Here _dc is a String, unlike the long used by the other methods, so callers pass it already
     * formatted.
     */
    @GET("rest/search/TGGeoFenseByDealer")
    Observable<String> searchGeoFenceByDealer(
            @Query("limit") long limit,
            @Query("filter") String filter,
            @Query("_dc") String timestamp
    );

    @PUT("Rest/GeoFense/{id}")
    Observable<String> updateGeoFence(
            @Path("id") String id,
            @Query("_dc") long timestamp,
            @Body GeofenceCircleRequest body
    );

    @DELETE("Rest/GeoFense/{id}")
    Observable<String> deleteGeoFence(
            @Path("id") String id,
            @Query("_dc") long timestamp
    );
}
