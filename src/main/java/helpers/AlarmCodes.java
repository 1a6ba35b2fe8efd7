package helpers;

/**
 * Event codes of the packets the app sends on its own (not from an alarm button).
 */
public class AlarmCodes {

    /** Battery below the low mark (also sent by TrackingService). */
    public static final String LOW_BATTERY_ALARM_CODE = "SPLB";
    /** The periodic "still alive" packet of HeartBeatService. */
    public static final String HEART_BEAT_ALARM_CODE = "SPHB";
    /** An SOS sent when its countdown ran out. */
    public static final String SOS_DELAYED_TIMER_ALARM_CODE = "SPDT";
}
