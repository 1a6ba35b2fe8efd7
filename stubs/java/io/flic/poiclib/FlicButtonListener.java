// A stand-in for the Flic 1 button SDK's FlicButtonListener (io.flic.poiclib, a device's SDK, not served), for runs here.
package io.flic.poiclib;

public interface FlicButtonListener {
    void onConnect(FlicButton button);

    void onDisconnect(FlicButton button, int flicError, boolean willReconnect);

    void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold);
}
