package alarmprefs;

/**
 * The alarm shown on the live alarm screen ("SOS", "FIRE", ...).
 */
public class AlarmPrefs {

    public static void setCurrentAlarm(String alarm) {
        AlarmPrefsStore.get().putString("CURRENT_ALARM", alarm);
    }
}
