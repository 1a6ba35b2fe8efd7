// A stand-in for the Flic 1 button SDK's FlicManager (io.flic.poiclib, a device's SDK, not served), for runs here: keeps the
// known buttons in memory. A run makes a button appear with simulateButton (while the scan wizard runs) and presses it with
// simulatePress.
package io.flic.poiclib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlicManager {
    private static FlicManager manager;

    private final List<FlicButton> knownButtons = new ArrayList<>();
    private final FlicScanWizard scanWizard = new FlicScanWizard();

    /**
     * The context, appId and appSecret are ignored here, while the Flic SDK needs them to
     * initialize.
     */
    public static void init(Context context, String appId, String appSecret) {
        getManager();
    }

    public static FlicManager getManager() {
        if (manager == null) manager = new FlicManager();
        return manager;
    }

    public List<FlicButton> getKnownButtons() {
        return new ArrayList<>(knownButtons);
    }

    public FlicScanWizard getScanWizard() {
        return scanWizard;
    }

    /** Disconnects the button and removes its pairing. */
    public void forgetButton(FlicButton button) {
        button.disconnect();
        knownButtons.remove(button);
    }

    /** Disconnects every known button (they stay known). */
    public void disconnectAll() {
        for (FlicButton button : getKnownButtons()) button.disconnect();
    }

    /**
     * Simulation: a new Flic 1 button is pressed near the phone while the scan wizard runs. The wizard reports it
     * found, connected and completed, and the button becomes known and connected. Returns null when no scan runs.
     */
    public static FlicButton simulateButton(String bdAddr, String uuid, String name) {
        FlicScanWizard wizard = getManager().scanWizard;
        FlicScanWizard.Callback callback = wizard.finish();
        if (callback == null) return null;
        FlicButton button = new FlicButton(bdAddr, uuid, name);
        callback.onDiscovered(wizard, bdAddr, -50, false, 1);
        callback.onBLEConnected(wizard, bdAddr);
        getManager().knownButtons.add(button);
        button.connect();
        callback.onCompleted(wizard, button);
        return button;
    }

    /** Simulation: the known button with this address is clicked (hold false) or held (hold true). */
    public static void simulatePress(String bdAddr, boolean hold) {
        for (FlicButton button : getManager().getKnownButtons()) {
            if (button.getBdAddr().equals(bdAddr)) button.press(hold);
        }
    }
}
