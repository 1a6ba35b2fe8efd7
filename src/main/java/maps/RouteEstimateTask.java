/*
 * Builds a route query URL from the stored server address and coordinates, sends it with the login
 * token, and turns the JSON answer into one listener call, success or failure. start must run
 * before cancel has anything to stop.
 */
package maps;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import http.HttpRequest;
import permissions.ServerUrls;

/**
 * Asks the monitoring server (rest/address/route) for the distance and travel time from an origin
 * to a destination. The listener is told once on the main thread, unless cancelled first.
 */
public class RouteEstimateTask {
    private final RouteEstimateListener listener;
    private final String origin;
    private final String destination;
    /**
     * Set only by start. Until then it is null, so a cancel before start does nothing.
     */
    private HttpRequest request;

    public RouteEstimateTask(RouteEstimateListener listener, double originLatitude, double originLongitude,
                             double destinationLatitude, double destinationLongitude) {
        this.listener = listener;
        // Uses Java's default double-to-text, so -34.6 and -58.4 become "-34.6,-58.4".
        this.origin = originLatitude + "," + originLongitude;
        this.destination = destinationLatitude + "," + destinationLongitude;
    }

    public void start() {
        String url = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort()
                + "/rest/address/route?origin=" + origin + "&destination=" + destination + ServerUrls.getQuerySuffix(false);
        request = new HttpRequest(url, RenvaTroApplication.mAppConfigData.getLoginToken(), (success, response) -> {
            try {
                JsonObject route = JsonParser.parseString(response).getAsJsonObject();
                // Both a successful transport and status 0 are needed. A missing or wrongly typed
                // field throws and falls through to the failure call below.
                if (success && route.get("status").getAsInt() == 0) {
                    listener.onRouteEstimate(0, route.get("distance").getAsLong(), route.get("distanceText").getAsString(),
                            route.get("duration").getAsLong(), route.get("durationText").getAsString());
                    return;
                }
            } catch (RuntimeException e) {
                // an unreadable answer counts as no route
            }
            // Failure always reports status 1, distance and duration -1, an empty distance text
            // and a null duration text.
            listener.onRouteEstimate(1, -1L, "", -1L, null);
        });
        request.execute();
    }

    public void cancel() {
        if (request != null) request.cancel();
    }
}
