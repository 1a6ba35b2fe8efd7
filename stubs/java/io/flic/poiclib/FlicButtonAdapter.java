// A stand-in for the Flic 1 button SDK's FlicButtonAdapter (io.flic.poiclib, a device's SDK, not served), for runs here.
package io.flic.poiclib;

public class FlicButtonAdapter implements FlicButtonListener {
    @Override
    public void onConnect(FlicButton button) {
    }

    @Override
    public void onDisconnect(FlicButton button, int flicError, boolean willReconnect) {
    }

    @Override
    public void onButtonClickOrHold(FlicButton button, boolean wasQueued, int timeDiff, boolean isClick, boolean isHold) {
    }
}
