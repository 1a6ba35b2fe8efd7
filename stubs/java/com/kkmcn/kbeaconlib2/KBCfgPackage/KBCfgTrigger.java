// A stand-in for the KBeacon SDK's KBCfgTrigger (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here.
package com.kkmcn.kbeaconlib2.KBCfgPackage;

public class KBCfgTrigger extends KBCfgBase {
    private final int triggerIndex;
    private final int triggerType;
    private Integer triggerAction;

    public KBCfgTrigger(int nTriggerIndex, int nTriggerType) {
        triggerIndex = nTriggerIndex;
        triggerType = nTriggerType;
    }

    /** The trigger action: advertise, alert, report to the app (0x10), ... */
    public boolean setTriggerAction(Integer nTriggerAction) {
        triggerAction = nTriggerAction;
        return true;
    }
}
