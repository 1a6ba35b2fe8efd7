/*
 * Retrofit endpoints for panel commands: saving an SMS command, triggering a command by id,
 * listing commands and panels, and posting or listing IP commands. Paths without a leading slash
 * resolve under the base URL's path. Every method takes an _dc query value that callers pass as a
 * timestamp.
 */
package app.api;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.domain.model.commands.IpCommand;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CommandsApi {

    @GET("rest/search/savesms")
    Observable<String> saveSms(
            @Query("iCuenta") String accountId,
            @Query("iModemSMS") String modemSms,
            @Query("cMessageMerge") String message,
            @Query("cDestinoSMS") String destination,
            @Query("idCmd") String commandId,
            @Query("_dc") long timestamp
    );

    @POST("handler/IRS_SENDCOMMAND_handler")
    Observable<String> sendCommand(
            @Query("id") String id,
            @Query("_dc") long timestamp
    );

    @GET("rest/Search/TGComandos")
    Observable<JsonObject> fetchCommands(
            @Query("tcm_iid") Integer commandId,
            @Query("id") Integer moduleId,
            @Query("_dc") long timestamp
    );

    @GET("rest/panel/")
    Observable<JsonObject> fetchPanels(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );

    @POST("rest/p_comandos_ip/")
    Observable<IpCommand> sendIpCommand(
            @Body IpCommand body,
            @Query("_dc") long timestamp
    );

    /**
     * Sorting by cmd_tfechahora descending is fixed in the path, and Retrofit appends filter and
     * _dc after it.
     */
    @GET("rest/search/p_comandos_ip?sort=[{\"property\":\"cmd_tfechahora\",\"direction\":\"DESC\"}]")
    Observable<JsonObject> fetchIpCommands(
            @Query("filter") String filter,
            @Query("_dc") long timestamp
    );
}
