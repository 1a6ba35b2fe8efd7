// A stand-in for the KBeacon SDK's KBConnState (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here.
package com.kkmcn.kbeaconlib2;

public enum KBConnState {
    Disconnected,
    Connecting,
    Disconnecting,
    Connected
}
