package http;

import network.RequestMode;

/** An HTTP PUT of a body (usually JSON) to a full URL. */
public class ConfigUpdateTask extends HttpRequest {
    public ConfigUpdateTask(String url, String contentType, String body, String token, ResponseCallback callback) {
        super("PUT", url, contentType, body, token, callback);
    }

    public ConfigUpdateTask(String url, String contentType, String body, ResponseCallback callback, RequestMode mode) {
        super("PUT", url, contentType, body, tokenFor(mode), callback);
    }
}
