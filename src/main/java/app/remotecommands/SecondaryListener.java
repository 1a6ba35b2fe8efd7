/*
 * One callback: the user asked to see the sent commands.
 */
package app.remotecommands;

/**
 * Told by the commands screen when the user asks for the account's sent-commands history.
 */
public interface SecondaryListener {
    void onHistoryRequested();
}
