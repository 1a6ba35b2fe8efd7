/*
 * Only two outcomes exist; a subscriber gets no progress state between the start and either
 * result.
 */
package app.remotebutton;

/**
 * What a Bluetooth button service posts on the EventBus while it sets up a button: CONNECTED once the button is
 * connected and configured, SYNC_FAILED when the scan or the connection failed.
 */
public enum ConnectionState {
    CONNECTED,
    SYNC_FAILED
}
