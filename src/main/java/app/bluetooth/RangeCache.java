/*
 * Holds two lists of address ranges, global and owned, and classifies BD addresses against them.
 * The constructor seeds the lists from the local ranges table through loadRanges and then calls
 * refreshRanges. A refresh runs at most once an hour: its HTTP request runs on the handler, it
 * parses min and max pairs, writes them back to the table and then swaps the in-memory pair. The
 * volatile fields let other threads read the current state, and downloading keeps only one request
 * in flight.
 */
package app.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Pair;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RangeCache {

    static final ByteUtils.Logger log = ByteUtils.Logger.getLogger(RangeCache.class);

    private Context context;
    private Handler handler;
    private VehiclePositionsResponse database;

    private String appId;
    private String appSecret;
    /**
     * Each array is flat, holding min then max for every range, so range k sits at indices 2k and
     * 2k+1. The field is null until the database or a download supplies both arrays.
     */
    private volatile Pair<long[], long[]> ranges; // (global, private)
    /**
     * Milliseconds since the epoch of the last stored or downloaded ranges. It is zero when none
     * were loaded, which lets the first refresh run.
     */
    private volatile long lastUpdateTime;
    /**
     * Set when a refresh fails and cleared to zero on success. It blocks new attempts for ten
     * seconds.
     */
    private volatile long lastFailureTime;
    AtomicBoolean downloading = new AtomicBoolean();

    /**
     * These callbacks are read when a response arrives, so callbacks assigned after construction
     * still run for the constructor's refresh if it has not finished yet.
     */
    public Runnable onSuccess;
    public Runnable onFailure;

    public RangeCache(Context context, Handler handler, VehiclePositionsResponse database, String authDeviceId, String authDeviceSecret) {
        this.context = context;
        this.handler = handler;
        this.database = database;

        // load ranges
        this.appId = authDeviceId;
        this.appSecret = authDeviceSecret;
        Pair<Long, Pair<long[], long[]>> p = database.loadRanges(authDeviceId);
        Pair<long[], long[]> r = p.second;
        // Stored ranges are used only when both lists came back non-null. Otherwise ranges stays
        // null and classifyAddress returns 3 until a download succeeds.
        if (r.first != null && r.second != null) {
            ranges = r;
            lastUpdateTime = p.first;
        }

        // Returns false without sending a request when the stored timestamp falls within the last
        // hour.
        refreshRanges();
    }

    /**
     * Classify a BD address by which ranges it belongs to, private ranges take precedence.
     * @param bdAddr BD address in form "112233445566"
     * @return 0 if private, 1 if global, 2 if unlisted, 3 if no ranges are loaded
     */
    public final int classifyAddress(String bdAddr) {
        int i;
        if (ranges == null)
            return 3;
        // Private ranges are checked first and bounds are inclusive. With owned [100, 200] and
        // global [0, 1000], a value of 150 returns 0 and 500 returns 1.
        long value = ByteUtils.macToLong(bdAddr);
        for (i = 0; i < ranges.second.length; i += 2) {
            if (ranges.second[i] <= value && value <= ranges.second[i+1])
                return 0;
        }
        for (i = 0; i < ranges.first.length; i += 2)
            if (ranges.first[i] <= value && value <= ranges.first[i+1])
                return 1;
        return 2;
    }

    /**
     * Triggers refresh of ranges if not updated within the hour. Only one refresh is performed at
     * a time, onSuccess or onFailure will be called on success or failure respectively.
     * @return True if an update attempt is made, false if too short time since last update
     */
    public final boolean refreshRanges() {
        // 3600000 ms is one hour, so an update 30 minutes ago makes this return false.
        if (lastUpdateTime >= System.currentTimeMillis() - 3600000) {
            return false;
        }

        if (lastFailureTime >= System.currentTimeMillis() - 10000) {
            return false;
        }

        // Only the caller that flips the flag from false to true posts the request. Concurrent
        // callers return true because an attempt is already running.
        if (!downloading.compareAndSet(false, true)) {
            // Update already in progress, return true;
            return true;
        }

        // Proceed with network I/O on the handler thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                HttpClient client = HttpClients.createShortTimeoutClient();
                // Uses the same Basic credentials as the firmware request: appId and appSecret
                // joined by a colon, UTF-8 encoded, then Base64-encoded.
                final Header[] headers = { new BasicHeader("Authorization", "Basic " + Base64Encoder.encode((appId + ":" + appSecret).getBytes(StandardCharsets.UTF_8))) };
                client.get(context, "https://api.vendor.example/api/v1/buttons/mac-addresses/ranges", headers, new JsonResponseCallback() {
                    @Override
                    public void onStringFailure(int statusCode, String responseString, Throwable throwable) {
                        log.info("downloadRanges onFailure string: " + responseString + "\n" + throwable);
                        downloading.set(false);
                        lastFailureTime = System.currentTimeMillis();
                        if (onFailure != null) onFailure.run();
                    }

                    @Override
                    public void onJsonFailure(int statusCode, Throwable throwable, JSONObject response) {
                        log.info("downloadRanges onFailure: " + throwable + " " + response);
                        downloading.set(false);
                        lastFailureTime = System.currentTimeMillis();
                        if (onFailure != null) onFailure.run();
                    }

                    @Override
                    public void onJsonSuccess(int statusCode, JSONObject response) {
                        boolean success = false;
                        try {
                            JSONArray globalRanges = response.getJSONArray("global_ranges");
                            JSONArray privateRanges = response.getJSONArray("owned_ranges");

                            // Each JSON entry fills two slots, so three global entries give a
                            // six-element array. A missing min or max throws JSONException and
                            // abandons the whole update.
                            long[] gradngs = new long[globalRanges.length()*2];
                            long[] pradngs = new long[privateRanges.length()*2];
                            for (int i = 0; i < globalRanges.length(); i++) {
                                JSONObject entry = globalRanges.getJSONObject(i);
                                long min = entry.getLong("min");
                                long max = entry.getLong("max");
                                gradngs[2 * i] = min;
                                gradngs[2 * i + 1] = max;
                            }
                            for (int i = 0; i < privateRanges.length(); i++) {
                                JSONObject entry = privateRanges.getJSONObject(i);
                                long min = entry.getLong("min");
                                long max = entry.getLong("max");
                                pradngs[2 * i] = min;
                                pradngs[2 * i + 1] = max;
                            }

                            // Store to database
                            long now = System.currentTimeMillis();
                            // Stored as comma-separated text, so ranges {1,5} and {10,20} become
                            // "1,5,10,20".
                            StringBuilder globalBuilder = new StringBuilder();
                            for (int i = 0; i < gradngs.length; i++) {
                                if (i != 0)
                                    globalBuilder.append(',');
                                globalBuilder.append(gradngs[i]);
                            }
                            StringBuilder privateBuilder = new StringBuilder();
                            for (int i = 0; i < pradngs.length; i++) {
                                if (i != 0)
                                    privateBuilder.append(',');
                                privateBuilder.append(pradngs[i]);
                            }
                            SQLiteDatabase db = database.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("timestamp", now);
                            values.put("global_ranges", globalBuilder.toString());
                            values.put("owned_ranges", privateBuilder.toString());
                            // Updates the row for this app id and inserts a row only when none
                            // matched, so repeated refreshes reuse the same row.
                            if (db.update("ranges", values, "app_id = ?", new String[]{appId}) == 0) {
                                values.put("app_id", appId);
                                db.insert("ranges", null, values);
                            }
                            // The pair is replaced only after the database write and with a new
                            // Pair, so readers see either the old lists or the new ones, never a
                            // mix.
                            ranges = new Pair(gradngs, pradngs);
                            lastUpdateTime = now;
                            lastFailureTime = 0;
                            if (onSuccess != null) onSuccess.run();
                            success = true;

                        } catch (JSONException ignored) { }
                        // Cleared on both outcomes so a later refresh can start. A JSONException
                        // skips the assignments above, which leaves the previous ranges in place
                        // and counts as a failure.
                        downloading.set(false);
                        if (!success) {
                            lastFailureTime = System.currentTimeMillis();
                            if (onFailure != null) onFailure.run();
                        }
                    }
                });
            }
        });

        return true;
    }
}
