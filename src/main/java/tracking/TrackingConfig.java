/*
 * Offers the tracking values under the several names callers use. All of them forward to
 * TrackingPrefs, or straight to the TrackingPrefsStore keys that TrackingPrefs declares, so the
 * two classes read the same data. The mode aliases return the raw int, and only isEnabled compares
 * it with 2. TrackingPrefs has no getter for the interval or speed limit and no setter for the
 * speed limit or heartbeat control, so those use the store directly here.
 */
package tracking;

import trackingprefs.TrackingPrefs;
import trackingprefs.TrackingPrefsStore;
import storage.SharedPrefs;

/**
 * The tracking settings as the trackers read them, from the same store as TrackingPrefs: mode
 * (tracking runs in mode 2; the group settings call it trackingEnabled), distance in metres,
 * interval in minutes (trackingTime), speed limit in km/h (0 turns the check off), battery and
 * heartbeat control, and pause (hide mode: positions are not sent).
 */
public class TrackingConfig {

    /**
     * Throws IllegalStateException if TrackingPrefsStore.init has not run.
     */
    private static SharedPrefs store() {
        return TrackingPrefsStore.get();
    }

    public static int mode() { return TrackingPrefs.mode(); }
    public static int getTrackingMode() { return mode(); }
    public static int getTrackingStatus() { return mode(); }
    /**
     * Returns the mode, not a flag: after setTrackingEnabled(2) isEnabled is true, after 1 it is
     * not.
     */
    public static int getTrackingEnabled() { return mode(); }
    public static boolean isEnabled() { return mode() == 2; }

    public static int minDistance() { return TrackingPrefs.distance(); }
    public static int getDistance() { return minDistance(); }
    public static int getDistanceInterval() { return minDistance(); }
    public static int getTrackingDistance() { return minDistance(); }

    public static int intervalMinutes() { return store().getInt(TrackingPrefs.INTERVAL, 0); }
    public static int getIntervalMinutes() { return intervalMinutes(); }
    public static int getInterval() { return intervalMinutes(); }
    public static int getTrackingTime() { return intervalMinutes(); }

    /**
     * Defaults to 0, so a limit that was never set means the check is off.
     */
    public static int speedLimit() { return store().getInt(TrackingPrefs.SPEED_MAX, 0); }
    public static int getSpeedLimit() { return speedLimit(); }
    public static int getMaxSpeed() { return speedLimit(); }

    public static boolean isPaused() { return TrackingPrefs.isHidden(); }

    public static boolean isLowBatteryAlertEnabled() { return TrackingPrefs.isBatteryMonitoringEnabled(); }

    public static void setTrackingEnabled(int mode) { TrackingPrefs.setTrackingMode(mode); }

    public static void setTrackingDistance(int metres) { TrackingPrefs.setTrackingDistance(metres); }

    public static void setTrackingTime(int minutes) { TrackingPrefs.setTrackingInterval(minutes); }

    public static void setSpeedMax(int speed) { store().putInt(TrackingPrefs.SPEED_MAX, speed); }

    /**
     * Stores 1 or 0 as an int, which matches isLowBatteryAlertEnabled, since that reads true only
     * for 1.
     */
    public static void setBatteryControl(boolean enabled) { TrackingPrefs.setBatteryMonitoring(enabled ? 1 : 0); }

    public static void setHeartbeatControl(boolean enabled) { store().putBoolean(TrackingPrefs.HEARTBEAT_CONTROL, enabled); }
}
