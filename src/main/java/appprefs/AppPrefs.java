/*
 * Each accessor goes through AppPrefsStore.get(), so every one throws IllegalStateException until
 * AppPrefsStore.init has run. No value is cached: each getter reads the store at the moment of the
 * call, and each setter writes straight to it. A getter and its setter share a key only because
 * the same string literal is typed in both, so renaming one side splits the pair. The login
 * response alone is stored as Gson JSON; every other setting is a plain int or string.
 */
package appprefs;

import com.google.gson.Gson;

import login.LoginResponse;

/**
 * The app settings of the last login (button visibility, enabled features, tracking settings,
 * server URL) and the login response itself, kept in AppPrefsStore. Int settings read 0 until
 * stored; the server URL reads "" and the login response null.
 */
public class AppPrefs {

    public static int getSosButtonVisible() {
        // Absent keys read 0, so a stored 0 and a never-stored setting look the same to callers.
        return AppPrefsStore.get().getInt("SOS_BUTTON_VISIBLE", 0);
    }

    public static int getEmergencyButtonVisible() {
        return AppPrefsStore.get().getInt("EMERGENCY_BUTTON_VISIBLE", 0);
    }

    public static int getFireButtonVisible() {
        return AppPrefsStore.get().getInt("FIRE_BUTTON_VISIBLE", 0);
    }

    public static int getOnMyWayButtonVisible() {
        return AppPrefsStore.get().getInt("ON_MY_WAY_BUTTON_VISIBLE", 0);
    }

    public static int getIAmHereButtonVisible() {
        return AppPrefsStore.get().getInt("IAM_HERE_BUTTON_VISIBLE", 0);
    }

    public static int getDispatchEnabled() {
        // The feature flags are ints written as given, with no range check; any meaning of values
        // other than 0 is decided by the callers.
        return AppPrefsStore.get().getInt("DISPATCH_ENABLED", 0);
    }

    public static int getNotificationsEnabled() {
        return AppPrefsStore.get().getInt("NOTIFICATIONS_ENABLED", 0);
    }

    public static int getWidgetEnabled() {
        return AppPrefsStore.get().getInt("WIDGET_ENABLED", 0);
    }

    public static int getBtButtonType() {
        return AppPrefsStore.get().getInt("BT_BUTTON_TYPE", 0);
    }

    public static int getBtButtonEnabled() {
        return AppPrefsStore.get().getInt("BT_BUTTON_ENABLED", 0);
    }

    public static int getShakeSensitivity() {
        return AppPrefsStore.get().getInt("SHAKE_SENSITIVITY", 0);
    }

    public static int getShakeEnabled() {
        return AppPrefsStore.get().getInt("SHAKE_ENABLED", 0);
    }

    public static int getAlertsEnabled() {
        return AppPrefsStore.get().getInt("ALERTS_ENABLED", 0);
    }

    public static int getTrackingInterval() {
        // The tracking settings are returned raw; their units and allowed ranges are not checked
        // or converted here.
        return AppPrefsStore.get().getInt("TRACKING_INTERVAL", 0);
    }

    public static int getTrackingMode() {
        return AppPrefsStore.get().getInt("TRACKING_MODE", 0);
    }

    public static int getTrackingDistance() {
        return AppPrefsStore.get().getInt("TRACKING_DISTANCE", 0);
    }

    public static int getTrackingAccuracy() {
        return AppPrefsStore.get().getInt("TRACKING_ACCURACY", 0);
    }

    public static int getBatteryMonitoring() {
        return AppPrefsStore.get().getInt("BATTERY_MONITORING", 0);
    }

    public static int getTrackingNotification() {
        return AppPrefsStore.get().getInt("TRACKING_NOTIFICATION", 0);
    }

    public static int getEmailEnabled() {
        return AppPrefsStore.get().getInt("EMAIL_ENABLED", 0);
    }

    public static int getCallEnabled() {
        return AppPrefsStore.get().getInt("CALL_ENABLED", 0);
    }

    public static int getSmsEnabled() {
        return AppPrefsStore.get().getInt("SMS_ENABLED", 0);
    }

    public static int getAccountStatusEnabled() {
        return AppPrefsStore.get().getInt("ACCOUNT_STATUS_ENABLED", 0);
    }

    public static int getGeofencesEnabled() {
        return AppPrefsStore.get().getInt("GEOFENCES_ENABLED", 0);
    }

    public static int getHistoryEnabled() {
        return AppPrefsStore.get().getInt("HISTORY_ENABLED", 0);
    }

    public static int getAudioEnabled() {
        return AppPrefsStore.get().getInt("AUDIO_ENABLED", 0);
    }

    public static int getContactsMenuEnabled() {
        return AppPrefsStore.get().getInt("CONTACTS_MENU_ENABLED", 0);
    }

    public static int getScannerEnabled() {
        return AppPrefsStore.get().getInt("SCANNER_ENABLED", 0);
    }

    public static int getVideoEnabled() {
        return AppPrefsStore.get().getInt("VIDEO_ENABLED", 0);
    }

    public static int getPhotoEnabled() {
        return AppPrefsStore.get().getInt("PHOTO_ENABLED", 0);
    }

    public static int getChatEnabled() {
        return AppPrefsStore.get().getInt("CHAT_ENABLED", 0);
    }

    public static int getNewsEnabled() {
        return AppPrefsStore.get().getInt("NEWS_ENABLED", 0);
    }

    public static int getMapEnabled() {
        return AppPrefsStore.get().getInt("MAP_ENABLED", 0);
    }

    public static int getReportInterval() {
        // Read under the same key that setReportInterval writes, although the setter sits among
        // the tracking setters.
        return AppPrefsStore.get().getInt("REPORT_INTERVAL", 0);
    }

    public static int getProfileVersion() {
        return AppPrefsStore.get().getInt("PROFILE_VERSION", 0);
    }

    public static void setSosButtonVisible(int value) {
        // Setters overwrite any earlier value under the key; writing 0 is indistinguishable from
        // clearing the setting on a later read.
        AppPrefsStore.get().putInt("SOS_BUTTON_VISIBLE", value);
    }

    public static void setEmergencyButtonVisible(int value) {
        AppPrefsStore.get().putInt("EMERGENCY_BUTTON_VISIBLE", value);
    }

    public static void setFireButtonVisible(int value) {
        AppPrefsStore.get().putInt("FIRE_BUTTON_VISIBLE", value);
    }

    public static void setOnMyWayButtonVisible(int value) {
        AppPrefsStore.get().putInt("ON_MY_WAY_BUTTON_VISIBLE", value);
    }

    public static void setIAmHereButtonVisible(int value) {
        AppPrefsStore.get().putInt("IAM_HERE_BUTTON_VISIBLE", value);
    }

    public static void setDispatchEnabled(int value) {
        AppPrefsStore.get().putInt("DISPATCH_ENABLED", value);
    }

    public static void setNotificationsEnabled(int value) {
        AppPrefsStore.get().putInt("NOTIFICATIONS_ENABLED", value);
    }

    public static void setWidgetEnabled(int value) {
        AppPrefsStore.get().putInt("WIDGET_ENABLED", value);
    }

    public static void setBtButtonType(int value) {
        AppPrefsStore.get().putInt("BT_BUTTON_TYPE", value);
    }

    public static void setBtButtonEnabled(int value) {
        AppPrefsStore.get().putInt("BT_BUTTON_ENABLED", value);
    }

    public static void setShakeSensitivity(int value) {
        AppPrefsStore.get().putInt("SHAKE_SENSITIVITY", value);
    }

    public static void setShakeEnabled(int value) {
        AppPrefsStore.get().putInt("SHAKE_ENABLED", value);
    }

    public static void setAlertsEnabled(int value) {
        AppPrefsStore.get().putInt("ALERTS_ENABLED", value);
    }

    public static void setReportInterval(int value) {
        AppPrefsStore.get().putInt("REPORT_INTERVAL", value);
    }

    public static void setTrackingInterval(int value) {
        AppPrefsStore.get().putInt("TRACKING_INTERVAL", value);
    }

    public static void setTrackingMode(int value) {
        AppPrefsStore.get().putInt("TRACKING_MODE", value);
    }

    public static void setTrackingDistance(int value) {
        AppPrefsStore.get().putInt("TRACKING_DISTANCE", value);
    }

    public static void setTrackingAccuracy(int value) {
        AppPrefsStore.get().putInt("TRACKING_ACCURACY", value);
    }

    public static void setBatteryMonitoring(int value) {
        AppPrefsStore.get().putInt("BATTERY_MONITORING", value);
    }

    public static void setTrackingNotification(int value) {
        AppPrefsStore.get().putInt("TRACKING_NOTIFICATION", value);
    }

    public static void setEmailEnabled(int value) {
        AppPrefsStore.get().putInt("EMAIL_ENABLED", value);
    }

    public static void setCallEnabled(int value) {
        AppPrefsStore.get().putInt("CALL_ENABLED", value);
    }

    public static void setSmsEnabled(int value) {
        AppPrefsStore.get().putInt("SMS_ENABLED", value);
    }

    public static void setAccountStatusEnabled(int value) {
        AppPrefsStore.get().putInt("ACCOUNT_STATUS_ENABLED", value);
    }

    public static void setGeofencesEnabled(int value) {
        AppPrefsStore.get().putInt("GEOFENCES_ENABLED", value);
    }

    public static void setHistoryEnabled(int value) {
        AppPrefsStore.get().putInt("HISTORY_ENABLED", value);
    }

    public static void setAudioEnabled(int value) {
        AppPrefsStore.get().putInt("AUDIO_ENABLED", value);
    }

    public static void setContactsMenuEnabled(int value) {
        AppPrefsStore.get().putInt("CONTACTS_MENU_ENABLED", value);
    }

    public static void setScannerEnabled(int value) {
        AppPrefsStore.get().putInt("SCANNER_ENABLED", value);
    }

    public static void setVideoEnabled(int value) {
        AppPrefsStore.get().putInt("VIDEO_ENABLED", value);
    }

    public static void setPhotoEnabled(int value) {
        AppPrefsStore.get().putInt("PHOTO_ENABLED", value);
    }

    public static void setChatEnabled(int value) {
        AppPrefsStore.get().putInt("CHAT_ENABLED", value);
    }

    public static void setNewsEnabled(int value) {
        AppPrefsStore.get().putInt("NEWS_ENABLED", value);
    }

    public static void setMapEnabled(int value) {
        AppPrefsStore.get().putInt("MAP_ENABLED", value);
    }

    public static void setSupportEnabled(int value) {
        AppPrefsStore.get().putInt("SUPPORT_ENABLED", value);
    }

    public static String getServerUrl() {
        // Reads "" until a URL is stored; the value is returned exactly as it was saved.
        return AppPrefsStore.get().getString("SERVER_URL", "");
    }

    public static void setServerUrl(String value) {
        AppPrefsStore.get().putString("SERVER_URL", value);
    }

    public static LoginResponse getLoginResponse() {
        // The null default lets the next line tell a never-saved response apart from a saved one.
        String json = AppPrefsStore.get().getString("LOGIN_RESPONSE", null);
        // Gson rebuilds the object from the stored JSON on every call, so each call returns a new
        // instance. Changing it does not update the store until setLoginResponse runs again.
        return json != null ? new Gson().fromJson(json, LoginResponse.class) : null;
    }

    public static void setLoginResponse(LoginResponse loginResponse) {
        // Gson serialises a null argument as the text "null", which getLoginResponse then parses
        // back to null. Example: setLoginResponse(null) followed by getLoginResponse() gives null.
        AppPrefsStore.get().putString("LOGIN_RESPONSE", new Gson().toJson(loginResponse));
    }

    public static void clear() {
        // Removes every key in the APP_PREFS file at once, the login response and server URL
        // included, not just the int settings.
        AppPrefsStore.get().clear();
    }
}
