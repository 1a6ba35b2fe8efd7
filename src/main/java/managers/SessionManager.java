/*
 * Logs the user out by deleting the saved login data.
 */
package managers;

import android.content.Context;

import appprefs.AppPrefsStore;
import sessionprefs.SessionPrefs;

/**
 * Ends the user's session: the stored login response and the session state are dropped, so the
 * next start finds no login.
 */
public class SessionManager {

    public SessionManager(Context context) {
    }

    public void clearSession() {
        // apply writes the removal in the background, so the call returns before the change is on
        // disk.
        AppPrefsStore.get().getPreferences().edit().remove("LOGIN_RESPONSE").apply();
        SessionPrefs.clear();
    }
}
