/*
 * Static setters that write fixed keys into the shared EventPrefsStore. EventPrefsStore.init must
 * have run first, or get() throws.
 */
package eventprefs;

/**
 * The account and partition that events are reported under, from the last login.
 */
public class EventPrefs {

    public static void setEventAccount(String account) {
        EventPrefsStore.get().putString("EVENT_ACCOUNT", account);
    }

    public static void setEventPartition(String partition) {
        EventPrefsStore.get().putString("EVENT_PARTITION", partition);
    }
}
