package http;

import okhttp3.OkHttpClient;

/** The app's one OkHttp client, shared by HttpRequest and the image loaders. */
public final class HttpClientProvider {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private HttpClientProvider() {
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }
}
