/*
 * Gives the button screens one place to read and write the paired button. Everything except the
 * remote id goes straight through to AppState, and the remote id is kept in a SharedPrefs store of
 * its own.
 */
package buttons;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import state.AppState;
import storage.SharedPrefs;

/**
 * The paired Bluetooth button as the button screens see it: the same record as state.AppState,
 * plus the id of the button's remote record once the server has sent it.
 */
public class ButtonPrefs {

    private static final String REMOTE_ID = "REMOTE_ID";

    private static SharedPrefs prefs;

    /**
     * Built on first use from the application instance and then reused for every read and write.
     */
    private static SharedPrefs prefs() {
        if (prefs == null) {
            prefs = new SharedPrefs(RenvaTroApplication.getInstance(), "BT_BUTTON");
        }
        return prefs;
    }

    public static boolean isConfigured() { return AppState.isButtonPaired(); }
    public static void setPaired(boolean paired) { AppState.setButtonPaired(paired); }

    public static String alarmType() { return AppState.getSelectedAction(); }
    public static void setAction(String action) { AppState.setButtonAction(action); }

    public static String getButtonId() { return AppState.getButtonId(); }

    public static void setButtonName(String name) { AppState.setButtonName(name); }

    public static String getButtonAddress() { return AppState.getAddress(); }
    /**
     * Written through setButtonUuid but read back through getAddress.
     */
    public static void setButtonAddress(String address) { AppState.setButtonUuid(address); }

    public static String getRemoteButtonId() { return prefs().getString(REMOTE_ID, ""); }
    public static void setRemoteButtonId(String id) { prefs().putString(REMOTE_ID, id); }
}
