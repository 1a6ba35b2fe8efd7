/*
 * Checks DeviceInfo under Robolectric: the timestamp is parsed back in a forced time zone and
 * compared with the clock, and the battery level is read before and after a sticky battery
 * broadcast.
 */
package permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What goes into the alarm packets: local time as yyyyMMddHHmmss and the battery in percent. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void timestampIsLocalTimeAsFourteenDigits() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours from UTC, so a timestamp built in UTC would miss the five-second
        // window by hours; finally restores the old default so later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            String timestamp = DeviceInfo.currentTimestamp();
            assertTrue(timestamp, timestamp.matches("\\d{14}"));
            long parsed = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(timestamp).getTime();
            assertTrue(Math.abs(System.currentTimeMillis() - parsed) < 5000);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void batteryIsLevelOverScaleInPercentOrZeroWithoutState() {
        Application app = RuntimeEnvironment.getApplication();
        // No battery broadcast has been sent yet, so 0 is expected.
        assertEquals(0f, DeviceInfo.getBatteryLevel(app), 0);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 3).putExtra(BatteryManager.EXTRA_SCALE, 4));
        // Level 3 over scale 4 gives 3 / 4 × 100 = 75.
        assertEquals(75f, DeviceInfo.getBatteryLevel(app), 0);
    }
}
