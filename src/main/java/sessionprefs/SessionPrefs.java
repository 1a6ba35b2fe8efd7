/*
 * Reads the SESSION_LOCKED flag from SessionPrefsStore, which is false when absent; clear removes
 * every key of that file, not only the lock.
 */
package sessionprefs;

/**
 * The session state. A locked session keeps the power-button and tracking services as they are
 * at startup; it reads unlocked until stored.
 */
public class SessionPrefs {

    public static boolean isSessionLocked() {
        return SessionPrefsStore.get().getBoolean("SESSION_LOCKED", false);
    }

    public static void clear() {
        SessionPrefsStore.get().clear();
    }
}
