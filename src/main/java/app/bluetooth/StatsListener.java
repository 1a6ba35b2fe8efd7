/*
 * Declares the callbacks through which a ButtonConnection's statistics are reported, from onStart
 * and onStop through authentication, connection, retries, received data, latency and settings to
 * onClosed. Every call passes the connection first; onAuthenticated, onError,
 * onConnectionEstablished and onStateChanged also pass the fresh-connection flag, the retry count
 * and the repaired and migrated flags.
 */
package app.bluetooth;

public interface StatsListener {
    void onStart(ButtonConnection pairing);
    void onStop(ButtonConnection pairing);
    void onAuthenticated(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated, boolean isSerialValid);
    void onError(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated);
    void onConnectionEstablished(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated);
    void onStateChanged(ButtonConnection pairing, boolean isFreshConnection, int retryCount, boolean isRepairedPairing, boolean isMigrated);
    void onRetry(ButtonConnection pairing, int retryCount);
    void onDataReceived(ButtonConnection pairing, int numberOfSamples, int numberOfEvents);
    void onLatencyUpdated(ButtonConnection pairing, int latencyMin, int latencyMax);
    void onSettingsChanged(ButtonConnection pairing, int iceMode, boolean acceptsAdvTags);
    void onClosed(ButtonConnection pairing, int reason);
}
