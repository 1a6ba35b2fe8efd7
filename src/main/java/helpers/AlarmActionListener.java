/*
 * Callbacks from the alarm tabs to their host: four alarm types plus a refresh request, none with
 * arguments or results.
 */
package helpers;

/**
 * What the home screen's alarm-button tabs ask of the home screen (HomeActivity implements it).
 */
public interface AlarmActionListener {

    void onPanicAlarm();

    void onFireAlarm();

    void onAssistanceAlarm();

    void onOnMyWayAlarm();

    /** The tab wants the screen's state read again. */
    void onRefreshRequest();
}
