/*
 * Gives static access to user settings kept in UserPrefsStore, and passes through to AppPrefs for
 * the login and server URL and to TrackingPrefs for tracking values. Nothing is cached here: each
 * getter reads its store on every call, so a value saved elsewhere is seen at once. Each setter
 * writes a single key, and several getters are aliases of others.
 */
package preferences;

import appprefs.AppPrefs;
import login.LoginResponse;
import trackingprefs.TrackingPrefs;
import trackingprefs.TrackingPrefsStore;
import userprefs.UserPrefsStore;

/**
 * The user's preferences (UserPrefsStore): app and device mode, the phone-line key (tel_idKey),
 * the last setting value and home URLs. The login values come from the stored login response and
 * the tracking values from the tracking store, so they read what is in force.
 */
public class AppPreferences {

    /**
     * Key names in UserPrefsStore; changing one makes values saved under the old name unreadable.
     */
    private static final String APP_MODE = "APP_MODE";
    private static final String DEVICE_MODE = "DEVICE_MODE";
    private static final String TEL_ID = "TEL_ID";
    private static final String SETTING_VALUE = "SETTING_VALUE";
    private static final String HOME_MENU_URL = "HOME_MENU_URL";
    private static final String HOME_ALARM_URL = "HOME_ALARM_URL";

    /** 1 is the device-only mode; 0 (the default) the full app. */
    public static int getAppMode() {
        return UserPrefsStore.get().getInt(APP_MODE, 0);
    }

    /**
     * Same value as getAppMode, under another name.
     */
    public static int getDisplayMode() {
        return getAppMode();
    }

    /**
     * Reads 0 when it was never saved.
     */
    public static int getDeviceMode() {
        return UserPrefsStore.get().getInt(DEVICE_MODE, 0);
    }

    public static String getTelIdKey() {
        return UserPrefsStore.get().getString(TEL_ID, "");
    }

    /**
     * Alias of getTelIdKey; both read TEL_ID and give "" when it is unset.
     */
    public static String getTelephoneId() {
        return getTelIdKey();
    }

    public static void saveTelId(String telId) {
        UserPrefsStore.get().putString(TEL_ID, telId);
    }

    public static void setSettingValue(String value) {
        UserPrefsStore.get().putString(SETTING_VALUE, value);
    }

    public static void saveHomeMenuUrl(String url) {
        UserPrefsStore.get().putString(HOME_MENU_URL, url);
    }

    public static void saveHomeAlarmUrl(String url) {
        UserPrefsStore.get().putString(HOME_ALARM_URL, url);
    }

    /** The server URL of the last login, where the server keeps its images. */
    public static String getImageBaseURL() {
        return AppPrefs.getServerUrl();
    }

    public static LoginResponse getLoginResponse() {
        return AppPrefs.getLoginResponse();
    }

    /** The session id of the stored login, or null when there is none. */
    public static String getSessionToken() {
        LoginResponse response = getLoginResponse();
        // A missing response or a missing session both give null, unlike getApiToken, which gives
        // "".
        return response != null && response.getSession() != null ? response.getSession().getSessionId() : null;
    }

    /** The user token of the stored login, or "" when there is none. */
    public static String getApiToken() {
        LoginResponse response = getLoginResponse();
        // Every link is checked, so a missing login, user or token all give "".
        return response != null && response.getUser() != null && response.getUser().getToken() != null
                ? response.getUser().getToken() : "";
    }

    /**
     * Comes from TrackingPrefs.mode() rather than a raw key read, unlike getTrackingTime and
     * getSpeedMax.
     */
    public static int getTrackingEnabled() {
        return TrackingPrefs.mode();
    }

    public static int getTrackingDistance() {
        return TrackingPrefs.distance();
    }

    public static int getTrackingTime() {
        // Reads 0 when it was never saved.
        return TrackingPrefsStore.get().getInt(TrackingPrefs.INTERVAL, 0);
    }

    public static int getSpeedMax() {
        return TrackingPrefsStore.get().getInt(TrackingPrefs.SPEED_MAX, 0);
    }

    public static boolean getBatteryControl() {
        // Derived by TrackingPrefs rather than read as a key here.
        return TrackingPrefs.isBatteryMonitoringEnabled();
    }

    public static boolean getHeartbeatControl() {
        // Reads false when it was never saved.
        return TrackingPrefsStore.get().getBoolean(TrackingPrefs.HEARTBEAT_CONTROL, false);
    }
}
