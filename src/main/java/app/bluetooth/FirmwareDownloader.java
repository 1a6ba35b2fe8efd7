/*
 * Compares a button's firmware with the latest version the server reports and downloads the newer
 * image when they differ, reporting the result through FirmwareCallback. Work starts on the given
 * Handler. A short-timeout client fetches the version metadata with Basic authentication built
 * from the app id and secret. Only on a version mismatch does a long-timeout client fetch the
 * image bytes. Every branch below, including a malformed metadata response, ends in one onResult
 * call.
 */
package app.bluetooth;

import android.content.Context;
import android.os.Handler;

import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

class FirmwareDownloader {
    private static final ByteUtils.Logger log = ByteUtils.Logger.getLogger(FirmwareDownloader.class);

    /**
     * Result codes 0 to 2, which are the only values download passes as result.
     */
    static abstract class FirmwareCallback {
        public static final int FIRMWARE_UPDATED = 0;
        public static final int FIRMWARE_CURRENT = 1;
        public static final int FIRMWARE_FAILED = 2;

        // imageData is only set when result is FIRMWARE_UPDATED
        public abstract void onResult(int result, byte[] imageData);
    }

    /**
     * Fetch firmware for a button.
     *
     * @param context The Context the query is running in, passed to the networking library.
     * @param handler Handler to run the HTTP query on.
     * @param currentVersion The version of the firmware currently running on the button.
     * @param callback Callback that will contain the firmware image if successful.
     */
    static void download(Context context, Handler handler, final int currentVersion, final String appId, final String appSecret, final FirmwareCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient client = HttpClients.createShortTimeoutClient();
                // The credentials are appId and appSecret joined by a colon, encoded to UTF-8
                // bytes and then Base64-encoded.
                final Header[] headers = { new BasicHeader("Authorization", "Basic " + Base64Encoder.encode((appId + ":" + appSecret).getBytes(StandardCharsets.UTF_8))) };
                client.get(context, "https://api.vendor.example/api/v1/buttons/versions/firmware", headers, new JsonResponseCallback() {
                    @Override
                    public void onJsonFailure(int statusCode, Throwable ex, JSONObject response) {
                        callback.onResult(FirmwareCallback.FIRMWARE_FAILED, null);
                    }

                    @Override
                    public void onJsonSuccess(int statusCode, JSONObject response) {
                        try {
                            String firmwareVersion = response.getString("firmware_version");
                            String firmwareDownloadUrl = response.getString("firmware_download_url");
                            // The comparison is on strings, so currentVersion 42 matches only a
                            // firmware_version that is exactly "42". Values such as "042" or
                            // "42.0" start a download.
                            if (Integer.valueOf(currentVersion).toString().equals(firmwareVersion)) {
                                // Button already at latest version.
                                callback.onResult(FirmwareCallback.FIRMWARE_CURRENT, null);
                            } else {
                                // Download and return the latest firmware version
                                HttpClient client = HttpClients.createLongTimeoutClient();
                                // The download URL is joined to the client's base URL with
                                // HttpClient.buildUrl. The longer-timeout client is used because
                                // the image transfer is the long operation.
                                client.execute(client.httpClient, client.httpContext, new HttpGet(HttpClient.buildUrl(client.baseUrl, firmwareDownloadUrl)), null, new BinaryResponseCallback() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                        callback.onResult(FirmwareCallback.FIRMWARE_UPDATED, responseBody);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                        callback.onResult(FirmwareCallback.FIRMWARE_FAILED, null);
                                    }
                                }, context);
                            }
                        } catch (JSONException e) {
                            // A missing firmware_version or firmware_download_url ends up here and
                            // reports failure instead of throwing out of the callback.
                            callback.onResult(FirmwareCallback.FIRMWARE_FAILED, null);
                        }
                    }
                });
            }
        });
    }
}
