/*
 * The Runnable posted by StaleCheckTask.postRetry; when it fires, it reruns whatever task sits in
 * the shared retryHolder slot.
 */
package app.bluetooth;

final class DelayedRunner implements Runnable {
    final StaleCheckTask staleCheckTask;

    DelayedRunner(StaleCheckTask staleCheckTask) {
        this.staleCheckTask = staleCheckTask;
    }

    @Override
    public final void run() {
        this.staleCheckTask.retryHolder[0].run();
    }
}
