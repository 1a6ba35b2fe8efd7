/*
 * Holds fixed strings and one pixel size shared by the alarm screens and the button services, so
 * the code that writes a value and the code that reads it use the same text.
 */
package permissions;

/**
 * Names shared by the alarm screens and the panic-button services.
 */
public class AlarmConstants {

    /** URL schemes of the monitoring server (port 443 means https). */
    public static final String HTTP = "http";
    /**
     * Both schemes are compared as plain text, so they are written here in lower case.
     */
    public static final String HTTPS = "https";

    /** The alarm a panic button is linked to, as stored in AppState and read by the button services. */
    public static final String ALARM_SOS = "SOS";
    /**
     * These names are stored and later compared as text, so renaming one stops it matching a
     * choice that was saved earlier.
     */
    public static final String ALARM_FIRE = "FIRE";
    /**
     * Same rule as ALARM_SOS: the stored text must stay unchanged.
     */
    public static final String ALARM_ASSISTANCE = "ASSISTANCE";
    /** The alarm type of the low-battery packet (the same name TrackingService sends). */
    public static final String BATTERY_ALARM_TYPE = "LOW_BATTERY";

    /** Intent action that makes a button service stop (the same text as GarnetServiceCommand.STOP_SERVICE). */
    public static final String ACTION_STOP_SERVICE = "STOP_SERVICE";

    /** Photos sent with an alarm are scaled to fit this many pixels in width and height. */
    public static final int PHOTO_SIZE = 800;
}
