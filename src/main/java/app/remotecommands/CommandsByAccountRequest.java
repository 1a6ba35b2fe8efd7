/*
 * Chains two calls on the user-token client: the saved row's id from the first becomes the
 * argument of the second, so the dispatch starts only after the save has emitted. setCommand must
 * be called before execute, because buildRequest reads the command.
 */
package app.remotecommands;

import com.renvatro.android.smartpanicsNG.domain.model.commands.IpCommand;
import com.renvatro.android.smartpanicsNG.domain.model.commands.RemoteCommand;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.ApiClientFactory;
import app.api.CommandsApi;
import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Sends one of an account's commands: records it as a p_comandos_ip row of the account, then asks
 * the server to dispatch that row (handler/IRS_SENDCOMMAND_handler). The result is the server's
 * answer to the dispatch.
 */
public class CommandsByAccountRequest extends BaseRequest<String> {
    private final int accountId;
    /**
     * Set through setCommand; a null command fails at command.getId() when the request is built.
     */
    private RemoteCommand command;

    public CommandsByAccountRequest(Scheduler executorThread, Scheduler uiThread, int accountId) {
        super(executorThread, uiThread);
        this.accountId = accountId;
    }

    public void setCommand(RemoteCommand command) {
        this.command = command;
    }

    @Override
    protected Observable<String> buildRequest() {
        CommandsApi api = ApiClientFactory.getSecondaryClient().create(CommandsApi.class);
        // The time of the send, to the second and without a zone, in the phone's default time
        // zone.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        IpCommand ipCommand = new IpCommand(accountId, command.getId(), command.getName(), now, "0");
        return api.sendIpCommand(ipCommand, System.currentTimeMillis())
                .flatMap(saved -> api.sendCommand(saved.getId(), System.currentTimeMillis()));
    }
}
