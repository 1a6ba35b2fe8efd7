// A stand-in for the Flic 1 button SDK's FlicButton (io.flic.poiclib, a device's SDK, not served), for runs here: a known
// button connects at once; FlicManager.simulatePress hands a press to its listeners.
package io.flic.poiclib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlicButton {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final String bdAddr;
    private final String uuid;
    private final String name;
    private final List<FlicButtonListener> listeners = new CopyOnWriteArrayList<>();
    private int connectionState = STATE_DISCONNECTED;

    FlicButton(String bdAddr, String uuid, String name) {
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
     * Connects at once and calls onConnect synchronously, while the Flic SDK connects over
     * Bluetooth and reports later.
     */
    public void connect() {
        if (connectionState == STATE_CONNECTED) return;
        connectionState = STATE_CONNECTED;
        for (FlicButtonListener listener : listeners) listener.onConnect(this);
    }

    void disconnect() {
        if (connectionState == STATE_DISCONNECTED) return;
        connectionState = STATE_DISCONNECTED;
        for (FlicButtonListener listener : listeners) listener.onDisconnect(this, 0, false);
    }

    public void addEventListener(FlicButtonListener listener) {
        listeners.add(listener);
    }

    public void removeEventListener(FlicButtonListener listener) {
        listeners.remove(listener);
    }

    /** Blinks the button's LED as feedback; a simulated button has no LED. */
    public void indicateLed(int mode, int count, int onTime, int offTime) {
    }

    void press(boolean hold) {
        if (connectionState != STATE_CONNECTED) return;
        for (FlicButtonListener listener : listeners) listener.onButtonClickOrHold(this, false, 0, !hold, hold);
    }
}
