/*
 * A single lazily created SharedPrefs bound to the application context. init creates it and get
 * hands it out.
 */
package eventprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "EVENT_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class EventPrefsStore extends SharedPrefs {

    /**
     * Null until init runs and never reset afterwards, so the file opened with the first context
     * stays in use.
     */
    private static EventPrefsStore instance;

    private EventPrefsStore(Context context) {
        super(context, "EVENT_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // The application context is used so the singleton holds no Activity.
            instance = new EventPrefsStore(context.getApplicationContext());
        }
    }

    public static EventPrefsStore get() {
        if (instance == null) {
            // Fails at once with a clear message instead of letting a null reach the caller.
            throw new IllegalStateException("EventPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
