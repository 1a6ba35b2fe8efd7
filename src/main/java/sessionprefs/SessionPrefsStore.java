/*
 * A lazily created singleton over one SharedPreferences file. The private constructor leaves init
 * as the only way to create it, and get throws IllegalStateException rather than returning null
 * before init.
 */
package sessionprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "SESSION_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class SessionPrefsStore extends SharedPrefs {

    private static SessionPrefsStore instance;

    private SessionPrefsStore(Context context) {
        super(context, "SESSION_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton never keeps an Activity alive.
            instance = new SessionPrefsStore(context.getApplicationContext());
        }
    }

    public static SessionPrefsStore get() {
        if (instance == null) {
            throw new IllegalStateException("SessionPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
