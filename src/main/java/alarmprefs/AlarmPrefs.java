/*
 * Stores and reads a single string under the CURRENT_ALARM key of AlarmPrefsStore.
 */
package alarmprefs;

/**
 * The alarm shown on the live alarm screen ("SOS", "FIRE", ...).
 */
public class AlarmPrefs {

    public static void setCurrentAlarm(String alarm) {
        AlarmPrefsStore.get().putString("CURRENT_ALARM", alarm);
    }

    /** "" while none was set. */
    public static String getCurrentAlarm() {
        return AlarmPrefsStore.get().getString("CURRENT_ALARM", "");
    }
}
