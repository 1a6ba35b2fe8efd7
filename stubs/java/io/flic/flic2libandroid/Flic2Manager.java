// A stand-in for the Flic 2 button SDK's Flic2Manager (io.flic.flic2libandroid, a device's SDK, not served), for runs here:
// keeps the paired buttons in memory. A run makes a button appear with simulateButton (while a scan runs) and presses it
// with simulatePress.
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class Flic2Manager {
    private static Flic2Manager instance;

    private final List<Flic2Button> buttons = new ArrayList<>();
    private Flic2ScanCallback scanCallback;

    /**
     * Context and handler are ignored here, while the Flic 2 SDK uses them for Bluetooth and
     * callback delivery.
     */
    public static Flic2Manager initAndGetInstance(Context context, Handler handler) {
        return getInstance();
    }

    public static Flic2Manager getInstance() {
        if (instance == null) instance = new Flic2Manager();
        return instance;
    }

    public List<Flic2Button> getButtons() {
        return new ArrayList<>(buttons);
    }

    public void startScan(Flic2ScanCallback callback) {
        if (scanCallback != null) {
            callback.onComplete(Flic2ScanCallback.RESULT_FAILED_ALREADY_RUNNING, 0, null);
            return;
        }
        scanCallback = callback;
    }

    public void stopScan() {
        scanCallback = null;
    }

    /** Disconnects the button and removes its pairing. */
    public void forgetButton(Flic2Button button) {
        button.disconnectOrAbortPendingConnection();
        buttons.remove(button);
    }

    /**
     * Simulation: a new Flic 2 button is held 6 seconds near the phone while a scan runs. The scan reports it found,
     * connected and paired, and the button is added connected. Returns null when no scan runs.
     */
    public static Flic2Button simulateButton(String bdAddr, String uuid, String name) {
        Flic2Manager manager = getInstance();
        Flic2ScanCallback callback = manager.scanCallback;
        if (callback == null) return null;
        manager.scanCallback = null;
        Flic2Button button = new Flic2Button(bdAddr, uuid, name);
        callback.onDiscovered(bdAddr);
        callback.onConnected();
        manager.buttons.add(button);
        button.connect();
        callback.onComplete(Flic2ScanCallback.RESULT_SUCCESS, 0, button);
        return button;
    }

    /** Simulation: the paired button with this uuid is clicked (hold false) or held (hold true). */
    public static void simulatePress(String uuid, boolean hold) {
        for (Flic2Button button : getInstance().getButtons()) {
            if (button.getUuid().equals(uuid)) button.press(hold);
        }
    }
}
