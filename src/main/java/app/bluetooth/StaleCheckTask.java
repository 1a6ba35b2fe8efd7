/*
 * Periodic per-connection check that decides whether to fetch firmware and reschedules itself on
 * the main handler. run reads the firmware version. An unknown version retries in 30 minutes, and
 * version 8 or below ends the cycle. Otherwise, a read within the last 6 hours goes to
 * checkAndRequest, and an older one starts a download handled by TransferResponseHandler.
 * postRetry stores the pending runner in connection.retryTask, which run clears on entry.
 */
package app.bluetooth;

final class StaleCheckTask implements Runnable {
    final ReadStatusTask readStatusTask;
    final Runnable[] retryHolder;

    StaleCheckTask(ReadStatusTask readStatusTask, Runnable[] retryHolder) {
        this.readStatusTask = readStatusTask;
        this.retryHolder = retryHolder;
    }

    final void checkAndRequest() {
        // 10800000 ms is 3 hours since lastFullCheck. Whether or not the stale check is scheduled,
        // the next run is posted 180 minutes out.
        if (this.readStatusTask.scanFlow.connection.lastFullCheck + 10800000 <= System.currentTimeMillis()) {
            ButtonManager.scheduleStaleCheck(this.readStatusTask.scanFlow.connection, this.readStatusTask.scanFlow.connection.lastCheckTime);
        }
        postRetry(180);
    }

    public final void postRetry(int minutes) {
        this.readStatusTask.scanFlow.connection.retryTask = new DelayedRunner(this);
        ButtonManager.ScanFlow scanFlow = this.readStatusTask.scanFlow;
        // minutes * 60000 is computed in int before the cast. The callers pass 20, 30 or 180; for
        // example, 180 gives 10,800,000 ms.
        scanFlow.manager.mainHandler.postDelayed(this.readStatusTask.scanFlow.connection.retryTask, (long) (minutes * 60000));
    }

    @Override
    public final void run() {
        this.readStatusTask.scanFlow.connection.retryTask = null;
        // No retry is posted when disconnected, so the cycle stops here.
        if (!this.readStatusTask.scanFlow.connection.connected) {
            return;
        }
        Integer firmwareVersion = this.readStatusTask.scanFlow.connection.getFirmwareVersion();
        if (firmwareVersion == null) {
            postRetry(30);
        } else if (firmwareVersion <= 8) {
            // nothing is done for versions up to 8
        } else {
            // 21600000 ms is 6 hours, so a download happens only when lastRead is at least that
            // old.
            if (this.readStatusTask.scanFlow.connection.lastRead + 21600000 > System.currentTimeMillis()) {
                checkAndRequest();
                return;
            }
            ButtonManager.ScanFlow scanFlow = this.readStatusTask.scanFlow;
            FirmwareDownloader.download(scanFlow.manager.context, scanFlow.manager.firmwareConfig.handler, firmwareVersion, scanFlow.manager.appId, scanFlow.manager.appSecret, new TransferResponseHandler(this, firmwareVersion));
        }
    }
}
