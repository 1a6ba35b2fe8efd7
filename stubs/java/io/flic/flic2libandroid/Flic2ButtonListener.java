// A stand-in for the Flic 2 button SDK's Flic2ButtonListener (io.flic.flic2libandroid, a device's SDK, not served), for
// runs here.
package io.flic.flic2libandroid;

public class Flic2ButtonListener {
    public void onConnect(Flic2Button button) {
    }

    public void onReady(Flic2Button button, long timestamp) {
    }

    public void onDisconnect(Flic2Button button) {
    }

    public void onButtonClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp,
                                    boolean isClick, boolean isHold) {
    }
}
