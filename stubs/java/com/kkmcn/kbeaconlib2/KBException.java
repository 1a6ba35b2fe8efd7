// A stand-in for the KBeacon SDK's KBException (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here.
package com.kkmcn.kbeaconlib2;

public class KBException extends Exception {
    public KBException(String message) {
        super(message);
    }
}
