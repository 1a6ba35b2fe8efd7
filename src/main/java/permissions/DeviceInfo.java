/*
 * Gathers values for the alarm packets from system services: a cached device id, the battery
 * percentage from the sticky battery broadcast, and a local timestamp. It also classes a screen as
 * compact for the header image. The id lives in one static field shared by all callers until
 * refresh clears it.
 */
package permissions;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Facts about this device that go into the alarm packets: its id, the battery level and the
 * current time.
 */
public class DeviceInfo {

    private static String deviceId;

    /** The id this device is known by on the server (ANDROID_ID); read once, see refresh. */
    public static String getDeviceId(Context context) {
        // A null result is stored as null, not as "", so a later call tries the read again.
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return deviceId == null ? "" : deviceId;
    }

    /** Forgets the id read before, so the next getDeviceId reads it again. */
    public static void refresh() {
        deviceId = null;
    }

    /** The battery charge in percent, 0 when the system reports no battery state. */
    public static float getBatteryLevel(Context context) {
        // Registering a null receiver returns the last sticky battery broadcast without keeping
        // any registration.
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return 0f;
        }
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras read as -1 and give 0: level 45 with scale 100 gives 45.0, and level 3
        // with scale 4 gives 75.0.
        return level < 0 || scale <= 0 ? 0f : level * 100f / scale;
    }

    /** Local time as "yyyyMMddHHmmss": the first 8 characters are the date, the next 6 the time. */
    public static String currentTimestamp() {
        // A new formatter is made on each call, so no formatter is shared between threads;
        // Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** Small screens (in pixels) get a smaller header image. */
    public static boolean isCompactScreen(int height, int width) {
        // One side at or below its limit is enough: height 1280 with width 480 is compact, and
        // height 1920 with width 1080 is not.
        return height <= 854 || width <= 480;
    }
}
