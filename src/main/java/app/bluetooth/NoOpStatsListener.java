/*
 * Implements every StatsListener callback with an empty body, so passing it where a listener is
 * required makes all connection statistics callbacks do nothing. The class is not final and each
 * method is public, so a subclass can override only the callbacks it needs and inherit the empty
 * rest. It keeps no state, so one instance can be shared across connections.
 */
package app.bluetooth;

public class NoOpStatsListener implements StatsListener {
    @Override
    public void onStart(ButtonConnection pairing) {

    }

    @Override
    public void onStop(ButtonConnection pairing) {

    }

    @Override
    public void onAuthenticated(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated, boolean isSerialValid) {

    }

    @Override
    public void onError(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated) {

    }

    @Override
    public void onConnectionEstablished(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated) {

    }

    @Override
    public void onStateChanged(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated) {

    }

    @Override
    public void onRetry(ButtonConnection pairing, int retryCount) {

    }

    @Override
    public void onDataReceived(ButtonConnection pairing, int numberOfSamples, int numberOfEvents) {

    }

    @Override
    public void onLatencyUpdated(ButtonConnection pairing, int latencyMin, int latencyMax) {

    }

    @Override
    public void onSettingsChanged(ButtonConnection pairing, int iceMode, boolean acceptsAdvTags) {

    }

    @Override
    public void onClosed(ButtonConnection pairing, int reason) {

    }
}
