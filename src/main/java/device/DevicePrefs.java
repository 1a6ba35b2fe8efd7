/*
 * Keeps device data in its own preferences file through static fields that init fills. init must
 * run before getDeviceId or setLanguage, since both use prefs directly.
 */
package device;

import android.content.Context;

import permissions.DeviceInfo;
import storage.SharedPrefs;

/**
 * This device's identity and language. The device id is read once from DeviceInfo and then kept,
 * so it stays the same for the life of the installation.
 */
public class DevicePrefs {

    private static final String DEVICE_ID = "DEVICE_ID";
    private static final String LANGUAGE = "LANGUAGE";

    private static Context appContext;
    private static SharedPrefs prefs;

    public static void init(Context context) {
        // Only the first init takes effect; contexts passed to later calls are ignored.
        if (prefs == null) {
            // The application context is used so the static field holds no Activity.
            appContext = context.getApplicationContext();
            prefs = new SharedPrefs(appContext, "DEVICE_PREFS");
        }
    }

    public static String getDeviceId() {
        // On the first call nothing is stored, so DeviceInfo is asked and its answer saved. Later
        // calls return the saved value even if DeviceInfo would now answer differently.
        String deviceId = prefs.getString(DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = DeviceInfo.getDeviceId(appContext);
            prefs.putString(DEVICE_ID, deviceId);
        }
        return deviceId;
    }

    public static void setLanguage(String code) {
        prefs.putString(LANGUAGE, code);
    }
}
