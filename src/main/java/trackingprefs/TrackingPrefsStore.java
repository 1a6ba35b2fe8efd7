/*
 * A lazily created singleton over the TRACKING_PREFS file, shared by TrackingPrefs and
 * TrackingConfig; get throws IllegalStateException before init instead of returning null.
 */
package trackingprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "TRACKING_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class TrackingPrefsStore extends SharedPrefs {

    private static TrackingPrefsStore instance;

    private TrackingPrefsStore(Context context) {
        super(context, "TRACKING_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps the application context, so the static field never holds an Activity.
            instance = new TrackingPrefsStore(context.getApplicationContext());
        }
    }

    public static TrackingPrefsStore get() {
        if (instance == null) {
            throw new IllegalStateException("TrackingPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
