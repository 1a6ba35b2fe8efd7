/*
 * Callback that gets the single result of a RouteEstimateTask.
 */
package maps;

/**
 * Gets a route estimate: status 0 with the distance in metres and the duration in seconds (and
 * their texts), any other status when no route was found or the server can't be reached.
 */
public interface RouteEstimateListener {
    void onRouteEstimate(int status, long distance, String distanceText, long duration, String durationText);
}
