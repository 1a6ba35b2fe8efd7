// A stand-in for the KBeacon SDK's KBCfgCommon (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here.
package com.kkmcn.kbeaconlib2.KBCfgPackage;

public class KBCfgCommon extends KBCfgBase {
    private final String name;

    public KBCfgCommon(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
