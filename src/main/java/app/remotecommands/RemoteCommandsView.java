/*
 * Everything the presenter shows: the three visibility calls take a boolean to show or hide,
 * setCommands replaces the list, and the last two report the result of a send.
 */
package app.remotecommands;

import com.renvatro.android.smartpanicsNG.domain.model.commands.RemoteCommand;

import java.util.List;

/**
 * What RemoteCommandsPresenter shows: progress, refresh and retry states, the command list and
 * the result of a send.
 */
public interface RemoteCommandsView {
    void setProgressVisible(boolean visible);

    void showRefreshing(boolean refreshing);

    void setRetryVisible(boolean visible);

    void setCommands(List<RemoteCommand> commands);

    void showSuccess();

    void showSendError();
}
