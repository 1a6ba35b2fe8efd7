// A stand-in for the Flic 1 button SDK's FlicScanWizard (io.flic.poiclib, a device's SDK, not served), for runs here: start
// waits until FlicManager.simulateButton makes a button appear.
package io.flic.poiclib;

public class FlicScanWizard {
    /** Error code of onFailed when a scan is already running. */
    public static final int ALREADY_SCANNING = 0;

    public interface Callback {
        void onDiscovered(FlicScanWizard wizard, String bdAddr, int rssi, boolean isPrivateMode, int revision);

        void onBLEConnected(FlicScanWizard wizard, String bdAddr);

        void onCompleted(FlicScanWizard wizard, FlicButton button);

        void onFailed(FlicScanWizard wizard, int flicScanWizardErrorCode);
    }

    private Callback callback;

    public void start(Callback callback) {
        if (this.callback != null) {
            callback.onFailed(this, ALREADY_SCANNING);
            return;
        }
        // Unlike the SDK, no Bluetooth scan begins here; the stored callback alone marks a scan as
        // running.
        this.callback = callback;
    }

    /** Cancels the scan wizard, if it's running. */
    public void cancel() {
        callback = null;
    }

    /** Ends the running scan; returns its callback, or null when none runs. */
    Callback finish() {
        Callback running = callback;
        callback = null;
        return running;
    }
}
