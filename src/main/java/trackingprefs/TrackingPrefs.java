/*
 * Reads and writes tracking keys in the TrackingPrefsStore singleton, fetching the store on each
 * call, so TrackingPrefsStore.init must have run. The keys are public so TrackingConfig can use
 * INTERVAL, SPEED_MAX and HEARTBEAT_CONTROL directly. Unset values read as 0 or false, which gives
 * mode 0 (no tracking), distance 0, battery monitoring off and not hidden.
 */
package trackingprefs;

/**
 * The tracking settings in force: mode (2 tracks), distance in metres, interval in minutes,
 * accuracy, battery monitoring (1 on), hide mode, and the speed limit and heartbeat
 * control that tracking.TrackingConfig sets, kept in TrackingPrefsStore. tracking.TrackingConfig
 * reads and edits the same values.
 */
public class TrackingPrefs {

    public static final String MODE = "TRACKING_MODE";
    public static final String INTERVAL = "TRACKING_INTERVAL";
    public static final String DISTANCE = "TRACKING_DISTANCE";
    public static final String ACCURACY = "TRACKING_ACCURACY";
    public static final String BATTERY_MONITORING = "BATTERY_MONITORING";
    public static final String HIDDEN = "HIDDEN";
    public static final String SPEED_MAX = "SPEED_MAX";
    public static final String HEARTBEAT_CONTROL = "HEARTBEAT_CONTROL";

    public static int mode() {
        return TrackingPrefsStore.get().getInt(MODE, 0);
    }

    public static int distance() {
        return TrackingPrefsStore.get().getInt(DISTANCE, 0);
    }

    public static boolean isHidden() {
        return TrackingPrefsStore.get().getBoolean(HIDDEN, false);
    }

    public static boolean isBatteryMonitoringEnabled() {
        // Only 1 counts as on; any other stored int, such as 2, reads false.
        return TrackingPrefsStore.get().getInt(BATTERY_MONITORING, 0) == 1;
    }

    public static void setTrackingMode(int mode) {
        TrackingPrefsStore.get().putInt(MODE, mode);
    }

    public static void setTrackingInterval(int minutes) {
        TrackingPrefsStore.get().putInt(INTERVAL, minutes);
    }

    public static void setTrackingDistance(int metres) {
        TrackingPrefsStore.get().putInt(DISTANCE, metres);
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static void setTrackingAccuracy(int accuracy) {
        TrackingPrefsStore.get().putInt(ACCURACY, accuracy);
    }

    /**
     * Takes an int, not a boolean: 1 turns monitoring on and any other value reads as off.
     */
    public static void setBatteryMonitoring(int enabled) {
        TrackingPrefsStore.get().putInt(BATTERY_MONITORING, enabled);
    }

    public static void setHidden(boolean hidden) {
        TrackingPrefsStore.get().putBoolean(HIDDEN, hidden);
    }
}
