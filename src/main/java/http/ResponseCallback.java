package http;

/** Result of an HttpRequest, on the main thread. On failure the response is the error body or "". */
public interface ResponseCallback {
    void onResponse(boolean success, String response);
}
