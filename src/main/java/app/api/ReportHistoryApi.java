/*
 * Fetches one page of an account's event history, newest first by the sort fixed in the path. A
 * null onlyRecIid is left out of the query by Retrofit.
 */
package app.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReportHistoryApi {

    @GET("rest/search/reportehistorico?Origenes=&OrdenarFecha=ASC&page=1&start=0&limit=20&sort=[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]")
    Observable<JsonObject> fetchReportHistory(
            @Query("cuentas") int accountId,
            @Query("onlyRec_iid") String onlyRecIid,
            @Query("_dc") long timestamp
    );
}
