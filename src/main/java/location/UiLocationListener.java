/*
 * Two callbacks that bracket one touch on a map, start and then end.
 */
package location;

/** Told when the user starts and stops touching a map inside a scrolling screen. */
public interface UiLocationListener {
    void onMapTouchStart();

    void onMapTouchEnd();
}
