// A stand-in for the KBeacon SDK's KBeacon (com.kkmcn.kbeaconlib2, a device's SDK, not served), for runs here: connect
// succeeds on the main thread when the beacon is in range (KBeaconsMgr.simulateBeacon) and times out otherwise.
package com.kkmcn.kbeaconlib2;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgBase;
import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgCommon;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KBeacon {
    static final int SIMULATED_RSSI = -50;
    static final List<KBeacon> CONNECTED = new CopyOnWriteArrayList<>();
    private static final int CONN_TIMEOUT = 1;
    private static final int CONN_EXCEPTION = 2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String mac;
    private final String name;
    private KBConnState state = KBConnState.Disconnected;
    private ConnStateDelegate delegate;
    private NotifyDataDelegate notifyDelegate;
    private Integer notifyTriggerType;

    public interface ConnStateDelegate {
        void onConnStateChange(KBeacon beacon, KBConnState state, int nReason);
    }

    public interface NotifyDataDelegate {
        void onNotifyDataReceived(KBeacon beacon, int nEventType, byte[] sensorData);
    }

    public interface ActionCallback {
        void onActionComplete(boolean bConfigSuccess, KBException error);
    }

    public KBeacon(String strMacAddress, Context ctx) {
        this(strMacAddress, null, ctx);
    }

    KBeacon(String mac, String name, Context ctx) {
        this.mac = mac;
        this.name = name;
    }

    public void attach2Device(BluetoothDevice bleDevice, KBeaconsMgr beaconMgr) {
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name != null ? name : KBeaconsMgr.IN_RANGE.get(mac);
    }

    public boolean isConnected() {
        return state == KBConnState.Connected;
    }

    /**
     * The password is ignored here, while the KBeacon SDK uses it to authenticate the connection.
     */
    public boolean connect(String password, int timeout, ConnStateDelegate connectCallback) {
        if (state != KBConnState.Disconnected) return false;
        delegate = connectCallback;
        state = KBConnState.Connecting;
        connectCallback.onConnStateChange(this, KBConnState.Connecting, 0);
        boolean inRange = KBeaconsMgr.IN_RANGE.containsKey(mac);
        main.postDelayed(() -> {
            if (state != KBConnState.Connecting) return;
            if (inRange) {
                state = KBConnState.Connected;
                CONNECTED.add(this);
                delegate.onConnStateChange(this, KBConnState.Connected, 0);
            } else {
                state = KBConnState.Disconnected;
                delegate.onConnStateChange(this, KBConnState.Disconnected, CONN_TIMEOUT);
            }
        }, inRange ? 0 : timeout);
        return true;
    }

    public void disconnect() {
        if (state == KBConnState.Disconnected) return;
        close(0);
    }

    /** The configuration read at connection; null until connected. */
    public KBCfgCommon getCommonCfg() {
        return isConnected() ? new KBCfgCommon(getName()) : null;
    }

    /**
     * Ignores cfg and reports success whenever connected, while the KBeacon SDK writes the
     * configuration to the beacon.
     */
    public void modifyConfig(KBCfgBase cfg, ActionCallback callback) {
        callback.onActionComplete(isConnected(), null);
    }

    public void subscribeSensorDataNotify(Integer nTriggerEventType, NotifyDataDelegate notifyDataCallback,
                                          ActionCallback callback) {
        if (isConnected()) {
            notifyDelegate = notifyDataCallback;
            notifyTriggerType = nTriggerEventType;
        }
        callback.onActionComplete(isConnected(), null);
    }

    void press() {
        if (notifyDelegate != null) {
            int type = notifyTriggerType != null ? notifyTriggerType : 0;
            main.post(() -> notifyDelegate.onNotifyDataReceived(this, type, new byte[0]));
        }
    }

    void drop() {
        close(CONN_EXCEPTION);
    }

    private void close(int reason) {
        state = KBConnState.Disconnected;
        CONNECTED.remove(this);
        notifyDelegate = null;
        if (delegate != null) main.post(() -> delegate.onConnStateChange(this, KBConnState.Disconnected, reason));
    }
}
