/*
 * Keeps the Bluetooth button's state as keys of one SharedPreferences file, created on first use
 * with the Application instance. Most methods are aliases that forward to one getter or setter per
 * key, so every name for a value reads and writes the same key. The address aliases return the
 * stored UUID; there is no separate address key. Only the enabled check looks elsewhere, at the
 * login settings in AppPrefs. Strings default to "" and flags to false when nothing is stored.
 */
package state;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import appprefs.AppPrefs;
import storage.SharedPrefs;

/**
 * The Bluetooth panic button this device uses, kept in the "BT_BUTTON" preferences: whether one is
 * paired and linked to the server, its UUID, name and address, the server's id for it, and the
 * alarm action it triggers. clearButton forgets all of it.
 */
public class AppState {

    private static final String FILE = "BT_BUTTON";
    private static final String PAIRED = "PAIRED";
    private static final String LINKED = "LINKED";
    private static final String UUID = "UUID";
    private static final String NAME = "NAME";
    private static final String ID = "ID";
    private static final String ACTION = "ACTION";

    /**
     * Created on first use rather than at class load, so the Application instance must exist when
     * any accessor is first called.
     */
    private static SharedPrefs prefs;

    private static SharedPrefs prefs() {
        if (prefs == null) {
            prefs = new SharedPrefs(RenvaTroApplication.getInstance(), FILE);
        }
        return prefs;
    }

    public static boolean isButtonPaired() { return prefs().getBoolean(PAIRED, false); }
    public static boolean isBtButtonPaired() { return isButtonPaired(); }
    public static boolean isPanicButtonConfigured() { return isButtonPaired(); }
    /**
     * Writes only PAIRED; LINKED is separate, so a paired button can still read as unlinked.
     */
    public static void setButtonPaired(boolean paired) { prefs().putBoolean(PAIRED, paired); }

    public static boolean isButtonLinked() { return prefs().getBoolean(LINKED, false); }
    public static void setButtonLinked(boolean linked) { prefs().putBoolean(LINKED, linked); }

    /** The button feature is on when the login settings enable it (1). */
    public static boolean isButtonEnabled() { return AppPrefs.getBtButtonEnabled() == 1; }
    /**
     * Any value other than 1, such as 0 or 2, reads as disabled.
     */
    public static boolean isBtButtonEnabled() { return isButtonEnabled(); }

    public static String getButtonUuid() { return prefs().getString(UUID, ""); }
    public static String getPairedButtonUuid() { return getButtonUuid(); }
    /**
     * Also changes what getAddress, getButtonMac and getBtButtonAddress return, because they read
     * this key.
     */
    public static void setButtonUuid(String uuid) { prefs().putString(UUID, uuid); }
    public static void saveButtonUuid(String uuid) { setButtonUuid(uuid); }

    public static String getButtonName() { return prefs().getString(NAME, ""); }
    public static String getDeviceName() { return getButtonName(); }
    public static void setButtonName(String name) { prefs().putString(NAME, name); }
    public static void saveButtonName(String name) { setButtonName(name); }

    /** The button's Bluetooth address: the uuid the pairing saved (a V.ALRT, Garnet or KBeacon button's MAC). */
    public static String getAddress() { return getButtonUuid(); }
    /**
     * Reads the UUID key, the same as getAddress.
     */
    public static String getButtonMac() { return getAddress(); }
    public static String getBtButtonAddress() { return getAddress(); }

    /** The server's id for the button, "" until the server assigns one. */
    public static String getButtonId() { return prefs().getString(ID, ""); }
    public static String getBtButtonServerId() { return getButtonId(); }
    public static void setButtonId(String id) { prefs().putString(ID, id); }
    public static void setBtButtonId(String id) { setButtonId(id); }

    /** The alarm the button sends, "" when none is assigned. */
    public static String getSelectedAction() { return prefs().getString(ACTION, ""); }
    public static String getAlarmType() { return getSelectedAction(); }
    public static String getLinkedAction() { return getSelectedAction(); }
    public static String getBtButtonAction() { return getSelectedAction(); }
    public static void setButtonAction(String action) { prefs().putString(ACTION, action); }
    public static void setLinkedAction(String action) { setButtonAction(action); }
    public static void setBtButtonAction(String action) { setButtonAction(action); }

    /**
     * Clears every key of BT_BUTTON, so pairing, link, UUID, name, id and action go back to false
     * or ""; the enabled setting in AppPrefs is kept.
     */
    public static void clearButton() { prefs().clear(); }
    public static void clearBtButton() { clearButton(); }
}
