/*
 * Callbacks for an HTTP download's start, headers, response, progress, retry, cancel, failure and
 * finish, using Apache HttpClient types; isCancelled is polled instead of notified.
 */
package app.bluetooth;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

interface DownloadListener {
    boolean isCancelled();

    void onStart(URI uri);

    void onCancel();

    void onFinish();

    void onResponse(HttpResponse httpResponse);

    void onProgress(int progress);

    void onRetry();

    void onHeaders(Header[] headers);

    void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error);
}
