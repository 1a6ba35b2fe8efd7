/*
 * A Runnable queued with a firmware chunk when the transfer percentage changes. It carries the
 * manager, the transfer callback and the new percentage.
 */
package app.bluetooth;

final class ProgressNotifier implements Runnable {
    final ButtonManager manager;
    final ButtonConnection.ConnectionCallback callback;
    final int progress;

    ProgressNotifier(ButtonManager manager, ButtonConnection.ConnectionCallback callback, int progress) {
        this.manager = manager;
        this.callback = callback;
        this.progress = progress;
    }

    @Override
    public final void run() {
    }
}
