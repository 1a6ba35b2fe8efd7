/*
 * Holds one store built from the application context rather than the caller's context, so passing
 * an Activity to init does not keep that Activity alive.
 */
package appprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "APP_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class AppPrefsStore extends SharedPrefs {

    private static AppPrefsStore instance;

    private AppPrefsStore(Context context) {
        super(context, "APP_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new AppPrefsStore(context.getApplicationContext());
        }
    }

    public static AppPrefsStore get() {
        if (instance == null) {
            // Fails fast instead of creating an instance, because without a Context none can be
            // built.
            throw new IllegalStateException("AppPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
