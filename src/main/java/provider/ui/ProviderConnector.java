/*
 * Makes one blocking OkHttp GET to the server root on an IO thread and delivers the body, or the
 * failure, to an RxJava observer on the main thread. checkServer adapts that observer to a
 * StringCallback.
 */
package provider.ui;

import callbacks.StringCallback;
import http.HttpClientProvider;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Checks that a server ("http://host:port") can be reached: any HTTP answer counts as reached and
 * is handed on as text; a malformed address or a failed connection is an error. The answer arrives
 * on the main thread.
 */
public final class ProviderConnector {
    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ProviderConnector() {
    }

    public static void connect(String url, DisposableSingleObserver<String> observer) {
        Single.fromCallable(() -> {
            Request request = new Request.Builder().url(url + "/").build();
            // execute returns for any HTTP status, so a 404 or 500 also counts as success;
            // try-with-resources closes the response after the body is read.
            try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
                // An absent body becomes "".
                return response.body() != null ? response.body().string() : "";
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * The observer is created here and not kept, so the call cannot be cancelled from outside.
     */
    public static void checkServer(String url, StringCallback<String> callback) {
        connect(url, new DisposableSingleObserver<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable e) {
                callback.onFailure(e);
            }
        });
    }
}
