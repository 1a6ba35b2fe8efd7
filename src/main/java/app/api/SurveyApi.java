/*
 * Fetches answered surveys matching a filter, decoded by Gson into PollListResponse. The leading
 * slash resolves the path against the host root.
 */
package app.api;

import io.reactivex.Observable;
import app.model.PollListResponse;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SurveyApi {

    @GET("/rest/search/p_encuesta_respondidasSearch")
    Observable<PollListResponse> fetchSurveyResponses(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );
}
