package app.api;

import com.google.gson.JsonObject;

import io.reactivex.Observable;
import login.LoginResponse;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** Login and folder listing on the monitoring server. */
public interface ApiClient {

    /** Logs in with credentials given as a JSON text. */
    @POST("handler/SmartPanicsLoginHandler")
    Observable<LoginResponse> send(@Body String json);

    /** Lists the files of a server folder such as "/<panel>/BUTTONS": {rows: [{Name}]}. */
    @GET("rest/upload/list?search=renvatroMiscFile")
    Observable<JsonObject> listFolder(@Query("path") String path, @Query("_dc") long timestamp);
}
