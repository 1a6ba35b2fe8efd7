/*
 * All state lives in four keys of one SharedPrefs file, reached through a static instance made on
 * first use. Each setter writes one key, and every getter reads with false as the default.
 * Rejection is never stored: it is worked out from two of the keys on each call.
 */
package license;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import storage.SharedPrefs;

/**
 * The licence state, kept in the "LICENSE" preferences. A login whose terms are not blank marks
 * the terms as required; the licence is active once they are accepted (or when there are none).
 * While terms are required and the licence is not active, the licence counts as rejected and
 * services are not restarted at boot. It also records the provider's dealer and whether the local
 * geofences must be registered again.
 */
public class LicenseManager {

    private static final String TERMS_REQUIRED = "TERMS_REQUIRED";
    private static final String LICENSE_ACTIVE = "LICENSE_ACTIVE";
    private static final String DEALER = "DEALER";
    private static final String GEOFENCE_DIRTY = "GEOFENCE_DIRTY";

    /**
     * Made on first use and then shared by every static method of the class.
     */
    private static SharedPrefs prefs;

    private static SharedPrefs prefs() {
        if (prefs == null) {
            prefs = new SharedPrefs(RenvaTroApplication.getInstance(), "LICENSE");
        }
        return prefs;
    }

    public static void setTermsRequired(boolean required) {
        prefs().putBoolean(TERMS_REQUIRED, required);
    }

    public static void setLicenseActive(boolean active) {
        prefs().putBoolean(LICENSE_ACTIVE, active);
    }

    public static boolean isLicenseRejected() {
        // Both keys default to false, so with nothing saved the licence is not rejected; only
        // TERMS_REQUIRED true with LICENSE_ACTIVE false or unset gives true.
        return prefs().getBoolean(TERMS_REQUIRED, false) && !prefs().getBoolean(LICENSE_ACTIVE, false);
    }

    /** Not rejected; a valid licence goes through the terms screen before home. */
    public static boolean isValid() {
        // The exact negation, so a fresh install with no keys counts as valid.
        return !isLicenseRejected();
    }

    public static void applyDealer(String dealer) {
        // Stored as given, overwriting any earlier dealer.
        prefs().putString(DEALER, dealer);
    }

    public static void setGeofenceDirty(boolean dirty) {
        prefs().putBoolean(GEOFENCE_DIRTY, dirty);
    }

    /** True once the local geofences were removed or failed to be, so they must be created again. */
    public static boolean isRefreshRequired() {
        // GEOFENCE_DIRTY defaults to false, so a refresh is required only after
        // setGeofenceDirty(true) and until it is set false again.
        return prefs().getBoolean(GEOFENCE_DIRTY, false);
    }
}
