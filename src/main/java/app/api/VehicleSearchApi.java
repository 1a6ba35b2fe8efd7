/*
 * Searches vehicles with a caller filter. The declared result is Object, so Gson yields generic
 * maps and lists.
 */
package app.api;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VehicleSearchApi {

    @GET("/Rest/search/vehicle")
    Observable<Object> searchVehicles(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );
}
