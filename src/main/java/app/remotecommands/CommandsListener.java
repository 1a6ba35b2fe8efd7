/*
 * Two callbacks from the commands screen: it was closed, or a command was sent.
 */
package app.remotecommands;

/**
 * Told by the commands screen when the user closes it and when a command was sent.
 */
public interface CommandsListener {
    void onClose();

    void onSuccess();
}
