package http;

import android.os.Handler;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.IOException;

import network.RequestMode;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP call to a full URL, run in the background; the callback gets (success, body) on the
 * main thread. A token, when given, goes in the Authorization header. This class does GET; the
 * subclasses do PUT, POST and DELETE.
 */
public class HttpRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String method;
    private final String url;
    private final String contentType;
    private final String body;
    private final String token;
    private final ResponseCallback callback;
    private Call call;

    public HttpRequest(String url, String token, ResponseCallback callback) {
        this("GET", url, null, null, token, callback);
    }

    public HttpRequest(String url, ResponseCallback callback, RequestMode mode) {
        this("GET", url, null, null, tokenFor(mode), callback);
    }

    protected HttpRequest(String method, String url, String contentType, String body, String token,
                          ResponseCallback callback) {
        this.method = method;
        this.url = url;
        this.contentType = contentType;
        this.body = body;
        this.token = token;
        this.callback = callback;
    }

    protected static String tokenFor(RequestMode mode) {
        return mode == RequestMode.USER ? RenvaTroApplication.getInstance().getAwccUserToken() : null;
    }

    public void execute() {
        try {
            RequestBody requestBody = body == null ? null : RequestBody.create(body, MediaType.get(contentType));
            Request.Builder builder = new Request.Builder().url(url).method(method, requestBody);
            if (token != null && !token.isEmpty()) builder.header("Authorization", token);
            call = HttpClientProvider.getClient().newCall(builder.build());
        } catch (RuntimeException e) {
            // A malformed URL or content type fails like an unreachable server.
            deliver(false, "");
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!c.isCanceled()) deliver(false, "");
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                try (Response r = response) {
                    deliver(r.isSuccessful(), r.body() != null ? r.body().string() : "");
                } catch (IOException e) {
                    if (!c.isCanceled()) deliver(false, "");
                }
            }
        });
    }

    /** Stops the call; the callback is not called afterwards. */
    public void cancel() {
        if (call != null) call.cancel();
    }

    private void deliver(final boolean success, final String response) {
        MAIN.post(() -> {
            if (callback != null && (call == null || !call.isCanceled())) callback.onResponse(success, response);
        });
    }
}
