/*
 * Keeps one process-wide SharedPrefs over the ALARM_PREFS file; get() throws an
 * IllegalStateException until init has run.
 */
package alarmprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "ALARM_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class AlarmPrefsStore extends SharedPrefs {

    private static AlarmPrefsStore instance;

    private AlarmPrefsStore(Context context) {
        super(context, "ALARM_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Built on the application context, so the instance doesn't hold on to the activity or
            // service that called init.
            instance = new AlarmPrefsStore(context.getApplicationContext());
        }
    }

    public static AlarmPrefsStore get() {
        if (instance == null) {
            throw new IllegalStateException("AlarmPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
