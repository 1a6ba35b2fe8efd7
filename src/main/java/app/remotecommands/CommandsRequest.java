/*
 * Fetches the account's commands and reshapes the answer for Gson. The rows array is moved under
 * the comandoList key, which is the field CommandsResponse is read from, and everything else in
 * the answer is dropped.
 */
package app.remotecommands;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.domain.model.commands.CommandsResponse;

import app.api.ApiClientFactory;
import app.api.CommandsApi;
import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * The remote commands an account offers (rest/Search/TGComandos by account id), through the
 * user-token client.
 */
public class CommandsRequest extends BaseRequest<CommandsResponse> {
    /**
     * Kept as text; Integer.valueOf turns it into a number when the request is built and throws
     * NumberFormatException if it is not a decimal integer.
     */
    private final String accountId;

    public CommandsRequest(Scheduler executorThread, Scheduler uiThread, String accountId) {
        super(executorThread, uiThread);
        this.accountId = accountId;
    }

    @Override
    protected Observable<CommandsResponse> buildRequest() {
        return ApiClientFactory.getSecondaryClient().create(CommandsApi.class)
                .fetchCommands(null, Integer.valueOf(accountId), System.currentTimeMillis())
                .map(json -> {
                    JsonObject commands = new JsonObject();
                    commands.add("comandoList", json.get("rows"));
                    return new Gson().fromJson(commands, CommandsResponse.class);
                });
    }
}
