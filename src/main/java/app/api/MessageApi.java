/*
 * Inbox calls that update one message by id with a new body, and search smart panics or messages
 * with a caller-built filter. All return raw JSON.
 */
package app.api;

import com.google.gson.JsonObject;

import inbox.InboxMessage;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Observable;

public interface MessageApi {

    @PUT("rest/message/{id}")
    Observable<JsonObject> updateMessage(
            @Path("id") String id,
            @Body InboxMessage body,
            @Query("_dc") long timestamp
    );

    /**
     * The page size is fixed in the path, so more than that many matches come back truncated.
     */
    @GET("rest/smartpanic/?limit=1000")
    Observable<JsonObject> fetchSmartPanics(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );

    @GET("rest/search/message")
    Observable<JsonObject> fetchMessages(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );
}
