/*
 * Reads the alarm service's static current alarm. Only an alarm whose name is exactly "SOS"
 * counts, and a null alarm means there is none.
 */
package pending;

import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService;

/**
 * Whether a panic (SOS) alarm is still running in the alarm service, so the home screen takes the
 * user back to its alarm screen.
 */
public final class PendingAlarm {

    private PendingAlarm() {
    }

    public static boolean hasPendingPanic() {
        return AlarmBackgroundService.currentAlarm != null && "SOS".equals(AlarmBackgroundService.currentAlarm.getAlarm());
    }
}
