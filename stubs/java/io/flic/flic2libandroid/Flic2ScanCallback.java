// A stand-in for the Flic 2 button SDK's Flic2ScanCallback (io.flic.flic2libandroid, a device's SDK, not served), for
// runs here.
package io.flic.flic2libandroid;

public interface Flic2ScanCallback {
    int RESULT_SUCCESS = 0;
    int RESULT_FAILED_ALREADY_RUNNING = 1;

    void onDiscoveredAlreadyPairedButton(Flic2Button button);

    void onDiscovered(String bdAddr);

    void onConnected();

    /** Called when Android asks the user to accept the pairing request. */
    default void onAskToAcceptPairRequest() {
    }

    void onComplete(int result, int subCode, Flic2Button button);
}
