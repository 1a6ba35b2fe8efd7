/*
 * Holds compile-time constants for the API, the button SDK, server queries and storage, plus a
 * helper that returns the app's files folder. iconsPath is computed when the class is first
 * loaded, so the application instance must already exist by then.
 */
package permissions;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

/**
 * Build-time switches, keys and paths.
 */
public class FeatureFlags {

    /** The API token sent until the user's own token is known (see ApiClientFactory). */
    public static final String DEFAULT_TOKEN = "YOUR_API_TOKEN";
    /** The Flic button SDK credentials of this app. */
    public static final String buttonAppId = "YOUR_FLIC_APP_ID";
    /**
     * Kept next to buttonAppId, and the two are used as a pair.
     */
    public static final String buttonAppSecret = "YOUR_FLIC_APP_SECRET";

    /** The server's parameter rows (codigo, valor); a query follows, so suffixes start with "&". */
    public static final String settingPath = "/rest/search/t_parametros?page=1&start=0&limit=1000";

    /** Turning on a risky alarm option (shake) first shows a warning. */
    public static final boolean confirmationEnabled = true;

    /** Preferences of the tracking service (last position). */
    public static final String PREFS_NAME = "TRACKING";
    /** Extra set on the intent a notification opens. */
    public static final String EXTRA_EVENT_NOTIFICATION = "EXTRA_EVENT_NOTIFICATION";

    /** Where the downloaded command and button icons are kept: "<storage>/Gallery/SmartPanics/Comandos/". */
    public static final String iconsPath = getStorageDir() + "/Gallery/SmartPanics/Comandos/";

    /** The app's own storage folder for downloaded files. */
    public static String getStorageDir() {
        // Internal files storage needs no permission; the path is absolute, so iconsPath appends
        // its folders to it directly.
        return RenvaTroApplication.getInstance().getFilesDir().getAbsolutePath();
    }
}
