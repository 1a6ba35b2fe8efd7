// A stand-in for the KBeacon SDK's KBCfgBase (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here.
package com.kkmcn.kbeaconlib2.KBCfgPackage;

public class KBCfgBase {
}
