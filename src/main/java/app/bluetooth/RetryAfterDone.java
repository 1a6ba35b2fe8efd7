/*
 * The session callback for a firmware transfer; when the connection reports done, it reschedules
 * the check cycle 20 minutes later.
 */
package app.bluetooth;

final class RetryAfterDone implements ButtonConnection.ConnectionCallback {
    final TransferResponseHandler transferHandler;

    RetryAfterDone(TransferResponseHandler transferHandler) {
        this.transferHandler = transferHandler;
    }

    @Override
    public final void onDone() {
        this.transferHandler.staleCheckTask.postRetry(20);
    }
}
