/*
 * Builds a one-condition filter on cmd_iidcuenta and maps the answer's rows array to SentCommand
 * objects; the other fields of the answer are dropped.
 */
package app.remotecommands;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.domain.model.commands.SentCommand;

import java.util.List;

import app.api.ApiClientFactory;
import app.api.CommandsApi;
import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * The commands already sent from an account (rest/search/p_comandos_ip, newest first), through the
 * user-token client.
 */
public class SentCommandsRequest extends BaseRequest<List<SentCommand>> {
    private final String accountId;

    public SentCommandsRequest(Scheduler executorThread, Scheduler uiThread, String accountId) {
        super(executorThread, uiThread);
        this.accountId = accountId;
    }

    @Override
    protected Observable<List<SentCommand>> buildRequest() {
        // A JSON array holding one property/value object; the account id goes in as a quoted
        // string, so account 12 gives the value "12".
        String filter = "[{\"property\":\"cmd_iidcuenta\",\"value\":\"" + accountId + "\"}]";
        return ApiClientFactory.getSecondaryClient().create(CommandsApi.class)
                .fetchIpCommands(filter, System.currentTimeMillis())
                .map(json -> new Gson().fromJson(json.get("rows"), new TypeToken<List<SentCommand>>() {
                }.getType()));
    }
}
