/*
 * Holds the application context that ServerPrefs needs to build a DatabaseHelper; each open()
 * returns a new helper, which the caller must close.
 */
package serverprefs;

import android.content.Context;

import db.DatabaseHelper;

/**
 * Opens the database that holds the stored server (the single-row "server" table). init(Context)
 * must run once before ServerPrefs is used; later calls keep the first context.
 */
public class ServerPrefsStore {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null) {
            // The application context is kept rather than the given one, so the static field never
            // holds an Activity.
            appContext = context.getApplicationContext();
        }
    }

    static DatabaseHelper open() {
        if (appContext == null) {
            throw new IllegalStateException("ServerPrefsStore.init(Context) must run first.");
        }
        return new DatabaseHelper(appContext);
    }
}
