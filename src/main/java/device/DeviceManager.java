/*
 * Order matters here: DevicePrefs.init must run before getDeviceId, whose first call stores the
 * id.
 */
package device;

import android.content.Context;

/**
 * Run at startup: opens the device preferences and fixes the device id before any packet needs
 * it.
 */
public class DeviceManager {

    public static void init(Context context) {
        DevicePrefs.init(context);
        DevicePrefs.getDeviceId();
    }
}
