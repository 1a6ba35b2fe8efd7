package helpers;

import permissions.FeatureFlags;

/**
 * Preference file names, the server paths of the branding images and where they are kept.
 */
public class Constants {

    /** Preferences holding the packet sequence number. */
    public static final String PREFS_SEQUENCE = "SEQUENCE";
    /** Preferences holding whether alarms also go out by SMS ("enabled"). */
    public static final String PREFS_SMS_BACKUP = "SMS_BACKUP";

    /** Interval of the location updates while geofences are watched, in ms. */
    public static final long LOCATION_UPDATES_INTERVAL = 20000L;

    /** Branding images on the server, appended to the server URL (see RenvaTroApplication.downloadImages). */
    public static final String URL_IMAGE_BACKGROUND = "/gallery/SmartPanics/background.png";
    public static final String URL_IMAGE_LOGO = "/gallery/SmartPanics/logo.png";
    public static final String URL_ALT_BACKGROUND = "/gallery/SmartPanics/alt_background.png";

    /** Where the downloaded branding images are stored. */
    public static final String PATH_BACKGROUND = FeatureFlags.getStorageDir() + "/background.png";
    public static final String PATH_LOGO = FeatureFlags.getStorageDir() + "/logo.png";
    public static final String PATH_ALT_BACKGROUND = FeatureFlags.getStorageDir() + "/alt_background.png";
}
