/*
 * Exposes typed getters and setters for app configuration kept in the ConfigPrefs store, each
 * reading or writing one fixed key. Every call goes through ConfigPrefs.requireInstance, so
 * ConfigPrefs.getInstance(Context) must have run first or these methods throw. Missing strings
 * read back as an empty string and missing flags as false.
 */
package app.prefs;

public class AppSettings {
    private static final String PREF_KEY_IP = "PREF_KEY_IP";
    private static final String PREF_KEY_PORT = "PREF_KEY_PORT";
    private static final String PREF_KEY_NUMBER = "PREF_KEY_NUMBER";
    private static final String PREF_KEY_USER = "PREF_KEY_USER";
    private static final String PREF_KEY_SIGNATURE_QR_PROVIDER = "PREF_KEY_SIGNATURE_QR_PROVIDER";
    /**
     * The stored key string differs from the constant's name, so flags already saved depend on
     * this exact value.
     */
    private static final String PREF_KEY_ONBOARDING_SEEN = "WE_SAFE_ONBOARDING_SEEN";

    public static String getServerAddress() {
        String address = ConfigPrefs.requireInstance().getString(PREF_KEY_IP, "");
        if (address != null && !address.equals("")) {
            if (!address.contains("http"))
                address = "http://" + address;
        }
        return address;
    }

    public static String getPhoneNumber() {
        return ConfigPrefs.requireInstance().getString(PREF_KEY_NUMBER, "");
    }

    public static String getPort() {
        return ConfigPrefs.requireInstance().getString(PREF_KEY_PORT, "");
    }

    public static boolean isSignatureQrProvider() {
        return ConfigPrefs.requireInstance().getBoolean(PREF_KEY_SIGNATURE_QR_PROVIDER, false);
    }

    public static String getUser() {
        return ConfigPrefs.requireInstance().getString(PREF_KEY_USER, "");
    }

    public static boolean isOnboardingSeen() {
        return ConfigPrefs.requireInstance().getBoolean(PREF_KEY_ONBOARDING_SEEN, false);
    }

    public static void setServerAddress(String value) {
        ConfigPrefs.requireInstance().putString(PREF_KEY_IP, value);
    }

    public static void setPhoneNumber(String value) {
        ConfigPrefs.requireInstance().putString(PREF_KEY_NUMBER, value);
    }

    public static void setPort(String value) {
        ConfigPrefs.requireInstance().putString(PREF_KEY_PORT, value);
    }

    public static void setSignatureQrProvider(boolean value) {
        ConfigPrefs.requireInstance().putBoolean(PREF_KEY_SIGNATURE_QR_PROVIDER, value);
    }

    public static void setUser(String value) {
        ConfigPrefs.requireInstance().putString(PREF_KEY_USER, value);
    }

    public static void markOnboardingSeen() {
        ConfigPrefs.requireInstance().putBoolean(PREF_KEY_ONBOARDING_SEEN, true);
    }
}
