package http;

import network.RequestMode;

/** An HTTP POST of a body (usually JSON) to a full URL. */
public class GeofencePostRequest extends HttpRequest {
    public GeofencePostRequest(String url, String contentType, String body, String token, ResponseCallback callback) {
        super("POST", url, contentType, body, token, callback);
    }

    public GeofencePostRequest(String url, String contentType, String body, ResponseCallback callback,
                               RequestMode mode) {
        super("POST", url, contentType, body, tokenFor(mode), callback);
    }
}
