/*
 * Drives a RemoteCommandsView through two requests: load fetches the command list and keeps the
 * last result so resume can redraw a recreated view, and sendCommand posts the chosen command.
 * attach must come first, since every method calls the view without a null check. Both flows raise
 * a progress indicator at the start and lower it in onComplete or onError.
 */
package app.remotecommands;

import com.renvatro.android.smartpanicsNG.domain.model.commands.CommandsResponse;
import com.renvatro.android.smartpanicsNG.domain.model.commands.RemoteCommand;

import java.util.List;

import callbacks.ApiCallback;

/**
 * Loads an account's commands into a RemoteCommandsView and sends the one the user confirms.
 */
public class RemoteCommandsPresenter {
    private final CommandsRequest commandsRequest;
    private final CommandsByAccountRequest sendRequest;
    private RemoteCommandsView view;
    /**
     * Null until the first successful load; until then, resume shows nothing.
     */
    private List<RemoteCommand> commands;

    public RemoteCommandsPresenter(CommandsRequest commandsRequest, CommandsByAccountRequest sendRequest) {
        this.commandsRequest = commandsRequest;
        this.sendRequest = sendRequest;
    }

    public void attach(RemoteCommandsView view) {
        this.view = view;
    }

    public void loadCommands() {
        load(false);
    }

    /** Shows the last loaded list again (the view may be new). */
    public void resume() {
        if (commands != null) view.setCommands(commands);
    }

    /** refresh: started by a pull-to-refresh, which shows its own spinner instead of the progress. */
    public void load(boolean refresh) {
        // Hides any earlier retry button before trying again.
        view.setRetryVisible(false);
        if (refresh) view.showRefreshing(true); else view.setProgressVisible(true);
        commandsRequest.execute(new ApiCallback<CommandsResponse>() {
            @Override
            public void onSuccess(CommandsResponse response) {
                commands = response.getComandoList();
                // The indicators stay up here; they are lowered in onComplete.
                view.setCommands(commands);
            }

            @Override
            public void onError(Throwable e) {
                view.setProgressVisible(false);
                // Both are cleared regardless of which one load raised.
                view.showRefreshing(false);
                view.setRetryVisible(true);
            }

            @Override
            public void onComplete() {
                view.setProgressVisible(false);
                view.showRefreshing(false);
            }
        });
    }

    public void sendCommand(RemoteCommand command) {
        view.setProgressVisible(true);
        // The shared request object takes the command right before execute, because buildRequest
        // reads it at that point.
        sendRequest.setCommand(command);
        sendRequest.execute(new ApiCallback<String>() {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(Throwable e) {
                view.setProgressVisible(false);
                view.showSendError();
            }

            @Override
            public void onComplete() {
                // The answer text is not inspected; success is shown once the request completes.
                view.setProgressVisible(false);
                view.showSuccess();
            }
        });
    }
}
