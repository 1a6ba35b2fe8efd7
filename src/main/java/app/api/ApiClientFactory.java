/*
 * Builds and caches Retrofit clients for the backend, each on an OkHttp client whose interceptor
 * chain decides which token signs every request. The getters read the server address from
 * AppSettings, fall back to the server data held by the application singleton, and form a base
 * URL. When that URL contains no "null" text, they rebuild the shared httpClientBuilder with
 * configureTimeouts and one of the register*Interceptors methods, then call buildClient to take a
 * snapshot of it. Because every client shares that one static builder, the order reset, register,
 * build must stay inside one call. resetClients drops every cached client, so the next getter
 * rebuilds against the settings stored at that point.
 */
package app.api;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.concurrent.TimeUnit;

import app.prefs.AppSettings;
import alerts.AlertSender;
import retrofit2.Retrofit;
import permissions.FeatureFlags;
import signing.RequestSignature;
import preferences.AppPreferences;

public class ApiClientFactory {

    /**
     * Reads the whole response body into a string and sends it to AlertSender for URLs containing
     * "aplicaciones" or "proveedores". It then wraps the same text in a new body, because an
     * OkHttp body can be read only once and the caller would otherwise get an exhausted stream. It
     * is added only by createTestClient.
     */
    private static final Interceptor responseLogInterceptor = new Interceptor() {
        @Override

        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {

            Request request = chain.request();
            Response response = chain.proceed(request);
            String rawJson = response.body().string();

            if (request.url().toString().contains("aplicaciones")) {
                new AlertSender().send("Get Paises", rawJson);

            } else if (request.url().toString().contains("proveedores")) {
                new AlertSender().send("Get Proveedores", rawJson);
            }
            // Reusing the original content type lets the converters parse the rebuilt body as they
            // would the original.
            ResponseBody body = ResponseBody.create(response.body().contentType(), rawJson);
            return response.newBuilder().body(body).build();
        }
    };

    /**
     * One shared instance is added to every client this factory builds.
     */
    private static final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor =
            new okhttp3.logging.HttpLoggingInterceptor().setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);

    /**
     * Used by the primary, secondary and report chains so a single request can ask for longer
     * timeouts through the EXTRA_TIMEOUT header.
     */
    private static final TimeoutInterceptor timeoutInterceptor =
            new TimeoutInterceptor();

    /**
     * Reads the user token from the application singleton on every request, so a new token takes
     * effect on the next call without rebuilding the client. Used by the secondary client and by
     * createClientForUrl.
     */
    private static final Interceptor authInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            Request request = chain.request();
            request = withAuthToken(request, RenvaTroApplication.getInstance().getAwccUserToken());
            return chain.proceed(request);
        }
    };

    /**
     * Always signs with FeatureFlags.DEFAULT_TOKEN and ignores any stored token. Only the report
     * chain uses it.
     */
    private static final Interceptor fallbackUrlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            Request request = chain.request();
            request = withAuthToken(request, FeatureFlags.DEFAULT_TOKEN);
            return chain.proceed(request);
        }
    };

    /**
     * The stored token is read on every request, so saving a new one needs no client rebuild. An
     * empty stored value falls back to the default token.
     */
    private static final Interceptor serverUrlInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            Request request = chain.request();
            String token = AppPreferences.getApiToken();
            if (token.isEmpty()) {
                token = FeatureFlags.DEFAULT_TOKEN;
            }
            request = withAuthToken(request, token);
            return chain.proceed(request);
        }
    };

    /**
     * Lazily built caches, where null means not built yet or cleared by resetClients. The primary
     * and report getters leave theirs null when the URL check fails, so the next call tries again.
     */
    private static Retrofit primaryClient = null;
    private static Retrofit secondaryClient = null;
    private static Retrofit tertiaryClient = null;

    // ─── Internal state ────────────────────────────────────────────────────────

    private static Retrofit defaultApiClient = null;
    /**
     * Holds the client from createClientForUrl. Each call to that method discards it before
     * checking the new host.
     */
    private static Retrofit ipApiClient = null;
    private static Retrofit apiClient = null;
    /**
     * Builder shared by the cached clients. configureTimeouts, getLegacyClient and
     * createClientForUrl replace it, so interceptors must be added to the current instance before
     * buildClient runs.
     */
    private static OkHttpClient.Builder httpClientBuilder = null;

    /**
     * Logs the method and URL of each request at DEBUG level and to the alert log.
     */
    private static final Interceptor requestLogInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {

            Request rawRequest = chain.request();
            rawRequest.url().toString();
            String method = rawRequest.method();

            // The log line is built after proceed, so an exception from the call skips both the
            // debug log and the alert.
            Response response = chain.proceed(rawRequest);

            // Read from the response so it shows the request that actually produced it, already
            // signed by the interceptors registered before this one. For a GET the line is "GET |
            // " followed by the full URL.
            String requestUrl = response.request().url().toString();
            String logLine = method + " | " + requestUrl;

            Log.d("@-retrofitclient", logLine);
            new AlertSender().send(logLine);

            return response;
        }
    };

    // ─── Public factory methods ────────────────────────────────────────────────

    /**
     * Returns the primary client, which signs requests with the stored API token
     * or, when none is stored, with the default token.
     */
    public static Retrofit getPrimaryClient() {

        // Built only once. Later calls return the cached client even if the settings change, until
        // resetClients clears it.
        if (primaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            // An empty stored host replaces both host and port with the application's server data,
            // so a stored port is never used without a stored host.
            if (host.isEmpty()) {
                host = RenvaTroApplication.mAppServerData.getIp();
                port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
            }

            // Unlike the secondary and report getters, which join host and port as given, this
            // goes through buildBaseUrl, which adds a scheme when the host lacks one.
            String baseUrl = buildBaseUrl(host, port);
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            // A null host part or port becomes the text "null" when concatenated, so this check
            // rejects an unconfigured server. The caller then gets null.
            if (!baseUrl.contains("null")) {
                // configureTimeouts must come first because it replaces the builder; interceptors
                // registered before it would be lost.
                configureTimeouts();
                registerPrimaryInterceptors();

                primaryClient = buildClient(baseUrl);

            } else {
                reportUrlError(baseUrl);
            }
        }
        return primaryClient;
    }

    /**
     * Returns the secondary client, which signs requests with the user token.
     */
    public static Retrofit getSecondaryClient() {

        if (secondaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            if (host.isEmpty()) {
                host = RenvaTroApplication.mAppServerData.getIp();
                port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
            }

            // Host and port are joined as given, so the host must already start with its scheme
            // for Retrofit to accept the base URL.
            String baseUrl = host + ":" + port + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            // Unlike the other getters, a rejected URL still ends in a cached client. The URL is
            // reported, the base URL is set to a fixed literal, and the client gets timeouts but
            // none of the signing interceptors.
            if (!baseUrl.contains("null")) {
                configureTimeouts();
                registerDefaultInterceptors();

            } else {
                reportUrlError(baseUrl);
                baseUrl = "http:null";
                configureTimeouts();
            }

            secondaryClient = buildClient(baseUrl);
        }
        return secondaryClient;
    }

    public static Retrofit getLegacyClient() {

        if (defaultApiClient == null) {
            // Starts a plain builder with only the logging interceptor, so these requests carry no
            // token headers and keep OkHttp's default timeouts. The server data is read directly
            // and AppSettings is ignored.
            httpClientBuilder = new OkHttpClient.Builder();

            String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort() + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            if (!baseUrl.contains("null")) {
                httpClientBuilder.addInterceptor(loggingInterceptor);

                defaultApiClient = buildClient(baseUrl);

            } else {
                // Reports the URL the same way reportUrlError does, except the toast is shown
                // directly on the calling thread instead of being posted to the main looper.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("ERROR URL: " + baseUrl);
                new AlertSender().send("ERROR URL: " + baseUrl);
                Toast.makeText(
                        RenvaTroApplication.getInstance(),
                        RenvaTroApplication.getInstance().getString(R.string.error) + " url: " + baseUrl,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return defaultApiClient;
    }


    /**
     * Builds a fresh client pointed at the test server with body logging and
     * response logging enabled.
     */
    public static Retrofit createTestClient() {
        // Uses its own builder, so it neither reads nor changes httpClientBuilder. It returns a
        // new, uncached client on every call.
        OkHttpClient.Builder testHttpBuilder = new OkHttpClient.Builder();
        String baseUrl = "http://test.services.example";
        Log.d("@-retrofitclient", "baseUrl: " + baseUrl);
        testHttpBuilder.addInterceptor(loggingInterceptor);
        testHttpBuilder.addInterceptor(responseLogInterceptor);

        // Converter order matters: Retrofit tries the scalars converter first, so String and
        // primitive types are read as plain text and every other type falls through to Gson.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(testHttpBuilder.build())
                .build();
    }

    public static Retrofit getReportClient() {

        // Uses the same host fallback and check as getSecondaryClient, but a rejected URL leaves
        // the cache null, and requests are signed with the default token.
        if (tertiaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            if (host.isEmpty()) {
                host = RenvaTroApplication.mAppServerData.getIp();
                port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
            }

            String baseUrl = host + ":" + port + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            if (!baseUrl.contains("null")) {
                configureTimeouts();
                registerReportInterceptors();

                tertiaryClient = buildClient(baseUrl);

            } else {
                reportUrlError(baseUrl);
            }
        }
        return tertiaryClient;
    }

    /**
     * Adds the raw token as Authorization. A RequestSignature built from the token, method and
     * full URL then supplies the values for the _t, _n and _h headers.
     */
    private static Request signRequest(Request original, String token) {

        RequestSignature signer = new RequestSignature(
                token, original.method(), original.url().toString());

        Request writable = original.newBuilder()
                .addHeader("Authorization", token)
                .build();

        // If any of the three values throws, the chained builder is dropped and the request goes
        // on with Authorization only. The exception is printed, not rethrown.
        try {
            writable = writable.newBuilder()
                    .addHeader("_t", signer.getTimestamp())
                    .addHeader("_n", signer.getNonce())
                    .addHeader("_h", signer.getHash())
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        okhttp3.HttpUrl targetUrl = writable.url();

        String report = "url: " + writable.url().toString() + "\n";
        report += "method: " + writable.method() + "\n";

        // Builds a multi-line debug report of URL, method and headers. names() is a set and get()
        // returns the last value, so a repeated header is listed once.
        for (String headerName : writable.headers().names()) {
            // the token is kept out of the log
            String headerValue = "Authorization".equalsIgnoreCase(headerName) ? "***" : writable.headers().get(headerName);
            report += headerName + ":" + headerValue + "\n";
        }
        Log.d("@-retrofitclient", report);

        return writable.newBuilder().url(targetUrl).build();
    }

    /**
     * OkHttpClient.Builder.build() copies the builder's interceptors and timeouts at this moment,
     * so later changes to httpClientBuilder do not reach the returned client.
     */
    private static Retrofit buildClient(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create())
                .client(httpClientBuilder.build())
                .build();
    }

    /**
     * Creates (or replaces) the client used for calls to the given host and port.
     * Returns null when the end of the host already holds a ':' or the URL contains "null".
     *
     * @param host  scheme + host
     * @param port  port string
     */
    public static Retrofit createClientForUrl(String host, String port) {

        // The old client is dropped before the host is checked, so a rejected host leaves null
        // rather than the previous client.
        ipApiClient = null;

        httpClientBuilder = new OkHttpClient.Builder();
        String baseUrl = host + ":" + port + "/";
        Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

        // Rejects a host whose last six characters contain a colon, that is, one that seems to
        // carry its own port. A host ending in ":8080" has last six characters that include the
        // colon and is refused. A host shorter than six characters makes substring throw.
        if (!host.substring(host.length() - 6).contains(":") && !baseUrl.contains("null")) {
            // This client signs with the user token, but it gets no timeout settings and no
            // TimeoutInterceptor.
            httpClientBuilder.addInterceptor(loggingInterceptor);
            httpClientBuilder.addInterceptor(authInterceptor);

            ipApiClient = buildClient(baseUrl);
        }
        return ipApiClient;
    }

    /** Clears the cached clients; the next call builds them for the server now stored. */
    public static void resetClients() {
        // httpClientBuilder is left alone because every getter replaces it before building.
        primaryClient = null;
        secondaryClient = null;
        defaultApiClient = null;
        ipApiClient = null;
        apiClient = null;
        tertiaryClient = null;
    }

    // ─── Helpers ───────────────────────────────────────────────────────────────

    private static void reportUrlError(final String badUrl) {

        // Records the URL in the crash log and AlertSender, then posts the toast to the main
        // looper so this can be called from worker threads.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("ERROR URL: " + badUrl);
        new AlertSender().send("ERROR URL: " + badUrl);

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        RenvaTroApplication.getInstance(),
                        RenvaTroApplication.getInstance().getString(R.string.error) + " url: " + badUrl,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void configureTimeouts() {

        // Replaces the shared builder outright, discarding every interceptor registered earlier.
        // It sets a 20 s connect timeout and 30 s read and write timeouts, and offers only
        // HTTP/1.1.
        httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(20L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .protocols(okhttp3.internal.Util.immutableListOf(new Protocol[]{Protocol.HTTP_1_1}));
    }

    /**
     * Interceptors run in registration order. TimeoutInterceptor strips EXTRA_TIMEOUT first, then
     * logging, then signing, and requestLogInterceptor runs last so it sees the signed request.
     */
    public static void registerPrimaryInterceptors() {
        httpClientBuilder.addInterceptor(timeoutInterceptor);
        httpClientBuilder.addInterceptor(loggingInterceptor);
        httpClientBuilder.addInterceptor(serverUrlInterceptor);
        httpClientBuilder.addInterceptor(requestLogInterceptor);
    }

    /**
     * Same order as the primary chain, but signs with the default token.
     */
    public static void registerReportInterceptors() {
        httpClientBuilder.addInterceptor(timeoutInterceptor);
        httpClientBuilder.addInterceptor(loggingInterceptor);
        httpClientBuilder.addInterceptor(fallbackUrlInterceptor);
        httpClientBuilder.addInterceptor(requestLogInterceptor);
    }

    /**
     * Same order as the primary chain, but signs with the user token.
     */
    public static void registerDefaultInterceptors() {
        httpClientBuilder.addInterceptor(timeoutInterceptor);
        httpClientBuilder.addInterceptor(loggingInterceptor);
        httpClientBuilder.addInterceptor(authInterceptor);
        httpClientBuilder.addInterceptor(requestLogInterceptor);
    }

    private static String buildBaseUrl(String host, String portSuffix) {
        if (host.contains("http")) {
            return host + ":" + portSuffix + "/";

        } else if (portSuffix.contentEquals("443")) {
            return "https://" + host;
        } else {
            return "http://" + host + ":" + portSuffix + "/";
        }
    }

    /**
     * Single path through which all three signing interceptors add headers, so a change in
     * signRequest reaches every signing client.
     */
    static Request withAuthToken(Request original, String token) {
        return signRequest(original, token);
    }

    /**
     * Removes EXTRA_TIMEOUT so the header never leaves the device. Only the exact value "true", as
     * sent by GenericApi.getWithTimeout, raises the read timeout to 120 s for that call; other
     * values or no header keep the client's timeouts.
     */
    static class TimeoutInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
            Request original = chain.request();
            String marker = original.header("EXTRA_TIMEOUT");

            Request cleaned = original.newBuilder()
                    .removeHeader("EXTRA_TIMEOUT")
                    .build();

            if ("true".equals(marker)) {
                return chain
                        .withConnectTimeout(20, TimeUnit.SECONDS)
                        .withReadTimeout(120, TimeUnit.SECONDS)
                        .withWriteTimeout(30, TimeUnit.SECONDS)
                        .proceed(cleaned);

            } else {
                return chain.proceed(cleaned);
            }
        }
    }

}
