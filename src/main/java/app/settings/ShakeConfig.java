/*
 * Static accessors over four boolean keys. Every call looks up the preferences anew through
 * SettingsPreferenceManager, so no state is cached here. All keys default to false, so before the
 * user chooses, shake is off and no level is set.
 */
package app.settings;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import storage.SharedPrefs;

/**
 * The user's shake-to-alarm choice, kept in the "SETTINGS" preferences: on or off, and one of the
 * three sensitivity levels (low, medium, high). Cleared with the other settings on logout.
 */
public class ShakeConfig {
    private static final String SHAKE_ENABLED = "SHAKE_ENABLED";
    /**
     * The three levels are separate flags: setting one leaves the others as they were, so keeping
     * only one level on is up to the caller.
     */
    private static final String SHAKE_LOW = "SHAKE_LOW";
    private static final String SHAKE_MEDIUM = "SHAKE_MEDIUM";
    private static final String SHAKE_HIGH = "SHAKE_HIGH";

    private static SharedPrefs prefs() {
        return SettingsPreferenceManager.Companion.getInstance(RenvaTroApplication.getInstance());
    }

    public static boolean isShakeEnabled() {
        return prefs().getBoolean(SHAKE_ENABLED, false);
    }

    public static void setShakeEnabled(boolean enabled) {
        prefs().putBoolean(SHAKE_ENABLED, enabled);
    }

    public static boolean isLowLevel() {
        return prefs().getBoolean(SHAKE_LOW, false);
    }

    public static void setLowLevel(boolean low) {
        prefs().putBoolean(SHAKE_LOW, low);
    }

    public static boolean isMediumLevel() {
        return prefs().getBoolean(SHAKE_MEDIUM, false);
    }

    public static void setMediumLevel(boolean medium) {
        prefs().putBoolean(SHAKE_MEDIUM, medium);
    }

    public static boolean isHighLevel() {
        return prefs().getBoolean(SHAKE_HIGH, false);
    }

    public static void setHighLevel(boolean high) {
        prefs().putBoolean(SHAKE_HIGH, high);
    }
}
