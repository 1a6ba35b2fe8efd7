/*
 * Decides for Apache HttpClient whether a failed request is sent again, pausing before each retry.
 * The outcome depends on the attempt count and on instanceof matches against two static class
 * sets, and a retry also needs the request stored in the HTTP context.
 */
package app.bluetooth;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashSet;

import javax.net.ssl.SSLException;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

final class RetryHandler implements HttpRequestRetryHandler {
    private static final HashSet<Class<?>> noRetryExceptions = new HashSet<>();
    private static final HashSet<Class<?>> retryExceptions = new HashSet<>();
    private final int maxRetries;
    private final int retryDelay;

    static {
        // Matching the first set allows a retry; matching only the second refuses it; matching
        // neither retries.
        noRetryExceptions.add(NoHttpResponseException.class);
        noRetryExceptions.add(UnknownHostException.class);
        noRetryExceptions.add(SocketException.class);
        retryExceptions.add(InterruptedIOException.class);
        retryExceptions.add(SSLException.class);
    }

    public RetryHandler(int maxRetries, int retryDelay) {
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
    }

    /**
     * isInstance lets subclasses match, e.g. a ConnectException counts as a SocketException.
     */
    private static boolean matchesAny(HashSet<Class<?>> classes, Throwable throwable) {
        for (Class<?> cls : classes) {
            if (cls.isInstance(throwable)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean retryRequest(IOException ioException, int executionCount, HttpContext httpContext) {
        Boolean httpSent = (Boolean) httpContext.getAttribute("http.request_sent");
        boolean requestSent = httpSent != null && httpSent.booleanValue();
        // Retry within the limit unless the error is only in the second set
        boolean shouldRetry = executionCount <= this.maxRetries
                && (matchesAny(noRetryExceptions, ioException) || !matchesAny(retryExceptions, ioException));

        if (shouldRetry) {
            HttpUriRequest request = (HttpUriRequest) httpContext.getAttribute("http.request");
            // Without a stored request the answer becomes no, with no delay and no stack trace.
            if (request == null) {
                return false;
            }
        }

        if (shouldRetry) {
            SystemClock.sleep(this.retryDelay);
        } else {
            ioException.printStackTrace();
        }

        return shouldRetry;
    }
}
