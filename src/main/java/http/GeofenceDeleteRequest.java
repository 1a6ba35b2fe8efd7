package http;

import network.RequestMode;

/** An HTTP DELETE of a full URL. */
public class GeofenceDeleteRequest extends HttpRequest {
    public GeofenceDeleteRequest(String url, ResponseCallback callback, RequestMode mode) {
        super("DELETE", url, null, null, tokenFor(mode), callback);
    }
}
