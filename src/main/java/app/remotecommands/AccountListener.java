/*
 * One callback: the account screen it was handed to has been closed.
 */
package app.remotecommands;

/**
 * Told by a screen opened for an account (the sent-commands list) when the user closes it.
 */
public interface AccountListener {
    void onClose();
}
