/*
 * A lazily created singleton over USER_PREFS, used here by GroupSettings. get throws
 * IllegalStateException before init, and the private constructor leaves init as the only way to
 * create it.
 */
package userprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "USER_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class UserPrefsStore extends SharedPrefs {

    private static UserPrefsStore instance;

    private UserPrefsStore(Context context) {
        super(context, "USER_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            // Keeps only the application context, so the static field never holds an Activity.
            instance = new UserPrefsStore(context.getApplicationContext());
        }
    }

    public static UserPrefsStore get() {
        if (instance == null) {
            throw new IllegalStateException("UserPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
