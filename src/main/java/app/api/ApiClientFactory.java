package app.api;

import H9.A_2;
import H9.C_2;
import H9.D_2;
import H9.u_2;
import H9.v_2;
import H9.x_2;
import H9.y_2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.concurrent.TimeUnit;

import app.prefs.AppSettings;
import logs.AlertSender;
import oa.t_2;
import permissions.FeatureFlags;
import signing.RequestSignature;
import userprefs.AppPreferences;

public class ApiClientFactory {

    private static final u_2 responseLogInterceptor = new u_2() {
        @Override

        public C_2 a(u_2.a_2 chain) {

            A_2 request = chain.i();
            C_2 response = chain.f(request);
            String rawJson = response.b().Q();

            if (request.i().toString().contains("aplicaciones")) {
                new AlertSender().logResponse("Get Paises", rawJson);

            } else if (request.i().toString().contains("proveedores")) {
                new AlertSender().logResponse("Get Proveedores", rawJson);
            }
            D_2 body = D_2.J(response.b().l(), rawJson);
            return response.W().b(body).c();
        }
    };

    private static final S9.a_2 loggingInterceptor =
            new S9.a_2().d(S9.a_2.a_3.BASIC);

    private static final TimeoutInterceptor timeoutInterceptor =
            new TimeoutInterceptor();

    private static final u_2 authInterceptor = new u_2() {
        @Override
        public C_2 a(u_2.a_2 chain) {
            A_2 request = chain.i();
            request = withAuthToken(request, RenvaTroApplication.instance.getAwccUserToken());
            return chain.f(request);
        }
    };

    private static final u_2 fallbackUrlInterceptor = new u_2() {
        @Override
        public C_2 a(u_2.a_2 chain) {
            A_2 request = chain.i();
            request = withAuthToken(request, FeatureFlags.DEFAULT_TOKEN);
            return chain.f(request);
        }
    };

    private static final u_2 serverUrlInterceptor = new u_2() {
        @Override
        public C_2 a(u_2.a_2 chain) {
            A_2 request = chain.i();
            String token = AppPreferences.getApiToken();
            if (token.isEmpty()) {
                token = FeatureFlags.DEFAULT_TOKEN;
            }
            request = withAuthToken(request, token);
            return chain.f(request);
        }
    };

    private static t_2 primaryClient = null;
    private static t_2 secondaryClient = null;
    private static t_2 tertiaryClient = null;

    // ─── Internal state ────────────────────────────────────────────────────────

    private static t_2 defaultApiClient = null;
    private static t_2 ipApiClient = null;
    private static t_2 apiClient = null;
    private static x_2.b_2 httpClientBuilder = null;

    /**
     * Logs the method and URL of each request at DEBUG level and to the alert log.
     */
    private static final u_2 requestLogInterceptor = new u_2() {
        @Override
        public C_2 a(u_2.a_2 chain) {

            A_2 rawRequest = chain.i();
            rawRequest.i().toString();
            String method = rawRequest.g();

            C_2 response = chain.f(rawRequest);

            String requestUrl = response.B0().i().toString();
            String logLine = method + " | " + requestUrl;

            Log.d("@-retrofitclient", logLine);
            new AlertSender().logMessage(logLine);

            return response;
        }
    };

    // ─── Public factory methods ────────────────────────────────────────────────

    /**
     * Returns the primary client, which signs requests with the stored API token
     * or, when none is stored, with the default token.
     */
    public static t_2 getPrimaryClient() {

        if (primaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            if (host.isEmpty()) {
                host = RenvaTroApplication.settings.getServerAddress();
                port = String.valueOf(RenvaTroApplication.settings.getPort());
            }

            String baseUrl = buildBaseUrl(host, port);
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            if (!baseUrl.contains("null")) {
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
    public static t_2 getSecondaryClient() {

        if (secondaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            if (host.isEmpty()) {
                host = RenvaTroApplication.settings.getServerAddress();
                port = String.valueOf(RenvaTroApplication.settings.getPort());
            }

            String baseUrl = host + ":" + port + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            if (!baseUrl.contains("null")) {
                configureTimeouts();
                registerDefaultInterceptors();

            } else {
                reportUrlError(baseUrl);
                baseUrl = "http:null";
            }

            secondaryClient = buildClient(baseUrl);
        }
        return secondaryClient;
    }

    public static t_2 getLegacyClient() {

        if (defaultApiClient == null) {
            httpClientBuilder = new x_2.b_2();

            String baseUrl = RenvaTroApplication.settings.getServerAddress() + ":" + RenvaTroApplication.settings.getPort() + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

            if (!baseUrl.contains("null")) {
                httpClientBuilder.a(loggingInterceptor);

                defaultApiClient = buildClient(baseUrl);

            } else {
                com.google.firebase.crashlytics.c_2.a().c("ERROR URL: " + baseUrl);
                new AlertSender().logMessage("ERROR URL: " + baseUrl);
                Toast.makeText(
                        RenvaTroApplication.instance,
                        RenvaTroApplication.instance.getString(R.string.error) + " url: " + baseUrl,
                        Toast.LENGTH_SHORT).show();
            }
        }
        return defaultApiClient;
    }


    /**
     * Builds a fresh client pointed at the test server with body logging and
     * response logging enabled.
     */
    public static t_2 createTestClient() {
        x_2.b_2 testHttpBuilder = new x_2.b_2();
        String baseUrl = "http://test.services.example";
        Log.d("@-retrofitclient", "baseUrl: " + baseUrl);
        testHttpBuilder.a(loggingInterceptor);
        testHttpBuilder.a(responseLogInterceptor);

        return new t_2.b_2()
                .d(baseUrl)
                .b(ra.k_2.d())
                .b(qa.a_2.d())
                .a(pa.h_2.d())
                .g(testHttpBuilder.b())
                .e();
    }

    public static t_2 getReportClient() {

        if (tertiaryClient == null) {

            String host = AppSettings.getServerAddress();
            String port = AppSettings.getPort();

            if (host.isEmpty()) {
                host = RenvaTroApplication.settings.getServerAddress();
                port = String.valueOf(RenvaTroApplication.settings.getPort());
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

    private static A_2 signRequest(A_2 original, String token) {

        RequestSignature signer = new RequestSignature(
                token, original.g(), original.i().toString());

        A_2 writable = original.h()
                .a("Authorization", token)
                .b();

        try {
            writable = writable.h()
                    .a("_t", signer.getTimestamp())
                    .a("_n", signer.getNonce())
                    .a("_h", signer.getHash())
                    .b();
        } catch (Exception e) {
            e.printStackTrace();
        }

        H9.t_2 targetUrl = writable.i();

        String report = "url: " + writable.i().toString() + "\n";
        report += "method: " + writable.g() + "\n";

        for (String headerName : writable.d().f()) {
            // the token is kept out of the log
            String headerValue = "Authorization".equalsIgnoreCase(headerName) ? "***" : writable.d().c(headerName);
            report += headerName + ":" + headerValue + "\n";
        }
        Log.d("@-retrofitclient", report);

        return writable.h().h(targetUrl).b();
    }

    private static t_2 buildClient(String baseUrl) {
        return new t_2.b_2()
                .d(baseUrl)
                .b(ra.k_2.d())
                .b(qa.a_2.d())
                .a(pa.h_2.d())
                .g(httpClientBuilder.b())
                .e();
    }

    /**
     * Creates (or replaces) the client used for calls to the given host and port.
     * Returns null when the end of the host already holds a ':' or the URL contains "null".
     *
     * @param host  scheme + host
     * @param port  port string
     */
    public static t_2 createClientForUrl(String host, String port) {

        ipApiClient = null;

        httpClientBuilder = new x_2.b_2();
        String baseUrl = host + ":" + port + "/";
        Log.d("@-retrofitclient", "baseUrl: " + baseUrl);

        if (!host.substring(host.length() - 6).contains(":") && !baseUrl.contains("null")) {
            httpClientBuilder.a(loggingInterceptor);
            httpClientBuilder.a(authInterceptor);

            ipApiClient = buildClient(baseUrl);
        }
        return ipApiClient;
    }

    /** Clears the cached clients except the primary one. */
    public static void resetClients() {
        secondaryClient = null;
        defaultApiClient = null;
        ipApiClient = null;
        apiClient = null;
        tertiaryClient = null;
    }

    // ─── Helpers ───────────────────────────────────────────────────────────────

    private static void reportUrlError(final String badUrl) {

        com.google.firebase.crashlytics.c_2.a().c("ERROR URL: " + badUrl);
        new AlertSender().logMessage("ERROR URL: " + badUrl);

        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        RenvaTroApplication.instance,
                        RenvaTroApplication.instance.getString(R.string.error) + " url: " + badUrl,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void configureTimeouts() {

        httpClientBuilder = new x_2.b_2()
                .e(20L, TimeUnit.SECONDS)
                .g(30L, TimeUnit.SECONDS)
                .h(30L, TimeUnit.SECONDS)
                .f(I9.c_2.u(new y_2[]{y_2.HTTP_1_1}));
    }

    public static void registerPrimaryInterceptors() {
        httpClientBuilder.a(timeoutInterceptor);
        httpClientBuilder.a(loggingInterceptor);
        httpClientBuilder.a(serverUrlInterceptor);
        httpClientBuilder.a(requestLogInterceptor);
    }

    public static void registerReportInterceptors() {
        httpClientBuilder.a(timeoutInterceptor);
        httpClientBuilder.a(loggingInterceptor);
        httpClientBuilder.a(fallbackUrlInterceptor);
        httpClientBuilder.a(requestLogInterceptor);
    }

    public static void registerDefaultInterceptors() {
        httpClientBuilder.a(timeoutInterceptor);
        httpClientBuilder.a(loggingInterceptor);
        httpClientBuilder.a(authInterceptor);
        httpClientBuilder.a(requestLogInterceptor);
    }

    private static String buildBaseUrl(String host, String portSuffix) {
        if (host.contains("http")) {
            return host + ":" + portSuffix + "/";

        } else if (portSuffix.contentEquals("443")) {
            return "https://" + host;
        } else {
            return "http://" + host;
        }
    }

    static A_2 withAuthToken(A_2 original, String token) {
        return signRequest(original, token);
    }

    static class TimeoutInterceptor implements u_2 {
        @Override
        public C_2 a(u_2.a_2 chain) {
            A_2 original = chain.i();
            String marker = original.c("EXTRA_TIMEOUT");

            A_2 cleaned = original.h()
                    .g("EXTRA_TIMEOUT")
                    .b();

            if ("true".equals(marker)) {
                return chain
                        .d(20, TimeUnit.SECONDS)
                        .g(120, TimeUnit.SECONDS)
                        .a(30, TimeUnit.SECONDS)
                        .f(cleaned);

            } else {
                return chain.f(cleaned);
            }
        }
    }

}
