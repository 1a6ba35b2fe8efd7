/*
 * Stores the member count as an int under one key of USER_PREFS, so UserPrefsStore.init must have
 * run; the -1 default means no count was ever written.
 */
package settings;

import userprefs.UserPrefsStore;

/**
 * The group module's stored member count (USER_PREFS), written by the group list from its last
 * search. -1 until a list has been loaded, so the group map opens and loads the members first.
 */
public class GroupSettings {
    private static final String MEMBER_COUNT = "GROUP_MEMBER_COUNT";

    public static int getMemberCount() {
        return UserPrefsStore.get().getInt(MEMBER_COUNT, -1);
    }

    public static void setMemberCount(int count) {
        UserPrefsStore.get().putInt(MEMBER_COUNT, count);
    }
}
