/*
 * Sends one prepared JSON batch to the statistics endpoint and reports the outcome to the callback
 * given by StatsUploadQueue as one UploadResult code. The queue posts it to its handler, and run
 * builds a long-timeout HTTP client, sets the statistics key header and posts the entity.
 */
package app.bluetooth;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadTask implements Runnable {
    final StringEntity entity;
    final StatsUploadQueue.CommandsResponse callback;
    final String url;
    final StatsUploadQueue queue;

    UploadTask(StatsUploadQueue queue, String url, StringEntity entity, StatsUploadQueue.CommandsResponse callback) {
        this.queue = queue;
        this.url = url;
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        app.bluetooth.HttpClient request = app.bluetooth.HttpClients.createLongTimeoutClient();
        request.setHeader("Flic-Statistics-Key", "YOUR_STATISTICS_KEY");
        request.post(null, this.url, this.entity, "application/json", new app.bluetooth.ApiResponseHandler(this.url) {
            @Override
            protected final void onFailure() {
                UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.FAILURE);
            }

            @Override
            protected final void onUnknownHost() {
                UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.UNKNOWN_HOST);
            }

            @Override
            protected final void handleSuccess(JSONObject root) {
                try {
                    boolean success = root.getBoolean("success");
                    UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.SUCCESS);
                } catch (JSONException e) {
                    UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.FAILURE);
                }
            }

            @Override
            protected final void onHttpError(int httpError) {
                switch (httpError) {
                    case 400:
                        UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.BAD_REQUEST);
                        return;
                    case 401:
                        UploadTask.this.callback.onResult(StatsUploadQueue.CommandsResponse.UploadResult.UNAUTHORIZED);
                        return;
                }
                onFailure();
            }
        });
    }
}
