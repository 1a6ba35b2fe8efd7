/*
 * A single SharedPrefs instance for the whole process: init creates it once, and get returns it or
 * throws if init never ran.
 */
package localprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "LOCAL_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class LocalPrefsStore extends SharedPrefs {

    private static LocalPrefsStore instance;

    private LocalPrefsStore(Context context) {
        super(context, "LOCAL_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the static field never
            // holds on to an Activity.
            instance = new LocalPrefsStore(context.getApplicationContext());
        }
    }

    public static LocalPrefsStore get() {
        if (instance == null) {
            // Fails at once instead of returning null, so a missing init shows up at the first
            // get.
            throw new IllegalStateException("LocalPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
