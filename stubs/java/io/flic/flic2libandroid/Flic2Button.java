// A stand-in for the Flic 2 button SDK's Flic2Button (io.flic.flic2libandroid, a device's SDK, not served), for runs here:
// a paired button connects at once; Flic2Manager.simulatePress hands a press to its listeners.
package io.flic.flic2libandroid;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Flic2Button {
    public static final int CONNECTION_STATE_DISCONNECTED = 0;
    public static final int CONNECTION_STATE_CONNECTED_READY = 3;

    private final String bdAddr;
    private final String uuid;
    private final String name;
    private final List<Flic2ButtonListener> listeners = new CopyOnWriteArrayList<>();
    private int connectionState = CONNECTION_STATE_DISCONNECTED;

    Flic2Button(String bdAddr, String uuid, String name) {
        this.bdAddr = bdAddr;
        this.uuid = uuid;
        this.name = name;
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public String getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Becomes ready at once and calls onConnect and then onReady synchronously, while the Flic 2
     * SDK connects over Bluetooth and calls them later.
     */
    public void connect() {
        if (connectionState == CONNECTION_STATE_CONNECTED_READY) return;
        connectionState = CONNECTION_STATE_CONNECTED_READY;
        for (Flic2ButtonListener listener : listeners) {
            listener.onConnect(this);
            listener.onReady(this, System.currentTimeMillis());
        }
    }

    public void disconnectOrAbortPendingConnection() {
        if (connectionState == CONNECTION_STATE_DISCONNECTED) return;
        connectionState = CONNECTION_STATE_DISCONNECTED;
        for (Flic2ButtonListener listener : listeners) listener.onDisconnect(this);
    }

    public void addListener(Flic2ButtonListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Flic2ButtonListener listener) {
        listeners.remove(listener);
    }

    void press(boolean hold) {
        if (connectionState != CONNECTION_STATE_CONNECTED_READY) return;
        long now = System.currentTimeMillis();
        for (Flic2ButtonListener listener : listeners) listener.onButtonClickOrHold(this, false, false, now, !hold, hold);
    }
}
