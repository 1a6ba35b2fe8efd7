/*
 * Keeps a single key, ACCEPTED_HASH, in its own "LICENSE_TERMS" file, apart from the licence
 * flags.
 */
package license;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import storage.SharedPrefs;

/**
 * The hash of the licence terms the user last accepted; "" until terms are accepted.
 */
public class LicensePrefs {

    private static SharedPrefs prefs;

    private static SharedPrefs prefs() {
        if (prefs == null) {
            prefs = new SharedPrefs(RenvaTroApplication.getInstance(), "LICENSE_TERMS");
        }
        return prefs;
    }

    public static String acceptedHash() {
        // Returns "" when no hash has been saved.
        return prefs().getString("ACCEPTED_HASH", "");
    }

    public static void saveAcceptedHash(String hash) {
        prefs().putString("ACCEPTED_HASH", hash);
    }

    public static void clear() {
        // Wipes the whole file, so acceptedHash returns "" afterwards.
        prefs().clear();
    }
}
