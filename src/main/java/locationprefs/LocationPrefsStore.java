/*
 * A single SharedPrefs instance for the whole process, for the "LOCATION_PREFS" file: init creates
 * it once, and get returns it or throws until init has run.
 */
package locationprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "LOCATION_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class LocationPrefsStore extends SharedPrefs {

    private static LocationPrefsStore instance;

    private LocationPrefsStore(Context context) {
        super(context, "LOCATION_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static field holds no Activity; calls after
            // the first leave the instance unchanged.
            instance = new LocationPrefsStore(context.getApplicationContext());
        }
    }

    public static LocationPrefsStore get() {
        if (instance == null) {
            // Throws rather than returning null, so a get before init fails at that call.
            throw new IllegalStateException("LocationPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
