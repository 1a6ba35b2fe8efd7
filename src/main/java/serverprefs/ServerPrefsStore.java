package serverprefs;

import android.content.Context;

import storage.SharedPrefs;

/**
 * The "SERVER_PREFS" preferences file. init(Context) must run once (the Application does it in onCreate)
 * before get() is used; later calls keep the first instance.
 */
public class ServerPrefsStore extends SharedPrefs {

    private static ServerPrefsStore instance;

    private ServerPrefsStore(Context context) {
        super(context, "SERVER_PREFS");
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ServerPrefsStore(context.getApplicationContext());
        }
    }

    public static ServerPrefsStore get() {
        if (instance == null) {
            throw new IllegalStateException("ServerPrefsStore.init(Context) must run first.");
        }
        return instance;
    }
}
