/*
 * Starts the firmware check cycle for a scan flow's connection. The one-slot array lets the
 * StaleCheckTask receive its holder before it exists, and DelayedRunner later reruns slot 0.
 */
package app.bluetooth;

final class ReadStatusTask implements Runnable {
    final ButtonManager.ScanFlow scanFlow;

    ReadStatusTask(ButtonManager.ScanFlow scanFlow) {
        this.scanFlow = scanFlow;
    }

    @Override
    public final void run() {
        final Runnable[] runnables = new Runnable[1];
        runnables[0] = new StaleCheckTask(this, runnables);
        runnables[0].run();
    }
}
