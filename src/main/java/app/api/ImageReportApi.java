/*
 * Reads an account's event history restricted by a fixed event filter, and image records matching
 * a caller filter. Both return raw JSON objects.
 */
package app.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ImageReportApi {

    /**
     * Paging, sorting and the event filter are fixed in the path, so only the account and _dc
     * vary. The leading slash resolves against the host root.
     */
    @GET("/rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]&filter=[{\"property\":\"rxt_cevento\",\"value\":\"SPEA\"}]")
    Observable<JsonObject> fetchReportHistory(
            @Query("cuentas") int accountId,
            @Query("_dc") long timestamp
    );

    /**
     * The first 25 matching records are requested; the paging values are fixed in the path.
     */
    @GET("rest/search/p_rximgByFilter?start=0&limit=25")
    Observable<JsonObject> fetchImages(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );
}
