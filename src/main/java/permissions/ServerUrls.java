/*
 * Builds the query suffix that each server request ends with, reading the current token from the
 * application on every call, and reads the stored dealer id.
 */
package permissions;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import storage.SharedPrefs;

/**
 * The query suffix every server URL ends with: the ExtJS cache-buster _dc and the user's
 * Oauth_Token.
 */
public class ServerUrls {

    /**
     * Pass true when the URL has no query yet: the suffix then starts with "?", otherwise with "&".
     * For example "/Rest/Security/Modules" + getQuerySuffix(true) gives
     * "/Rest/Security/Modules?_dc=1700000000000&Oauth_Token=abc".
     */
    public static String getQuerySuffix(boolean first) {
        String token = RenvaTroApplication.Companion.getInstance().getAwccUserToken();
        // The timestamp changes every millisecond, so repeated URLs differ; a null token gives an
        // empty Oauth_Token value rather than "null".
        return (first ? "?" : "&") + "_dc=" + System.currentTimeMillis()
                + "&Oauth_Token=" + (token == null ? "" : token);
    }

    /** The provider's dealer, as stored by LicenseManager.applyDealer; empty when none was set. */
    public static String getDealerId() {
        // Reads the "DEALER" key of the "LICENSE" preferences afresh on each call, so a newly
        // stored dealer shows at once.
        return new SharedPrefs(RenvaTroApplication.Companion.getInstance(), "LICENSE").getString("DEALER", "");
    }
}
