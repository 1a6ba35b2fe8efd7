/*
 * Persists analytics events in a SQLite events table and uploads them in batches as a JSON array
 * over HTTPS. start2 opens the database, takes the handler, reloads saved rows into the in-memory
 * pendingEvents map keyed by row id, and starts a thread that flushes every eight hours. enqueue
 * writes each event to the table and the map and triggers uploadPending once 100 are pending;
 * uploadPending hands a snapshot to UploadTask through the handler. The result callback then
 * either deletes the snapshot's rows or puts the events back into the map. enqueue, uploadPending
 * and the result callback change the map while holding this object's lock.
 */
package app.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

class StatsUploadQueue {
    /**
     * Opened in start2 and null before that, so enqueue and any upload result need start2 to have
     * run first.
     */
    private StatisticsDbHelper database;

    /**
     * Runs both the batch-building runnable and the UploadTask it posts; set in start2.
     */
    Handler handler;

    static final ByteUtils.Logger LOG = ByteUtils.Logger.forClass(StatsUploadQueue.class);

    /**
     * Cap on in-memory pending events: enqueue refuses new events at this size, and retainPending
     * drops the excess after a failed upload. Rows reloaded in start2 are not checked against it.
     */
    private final int maxQueueSize = 10000;
    /**
     * Pending count at which enqueue starts an upload; each enqueue at or above it tries again,
     * subject to the throttle in uploadPending.
     */
    private final int flushThreshold = 100;
    /**
     * Events waiting for upload, keyed by their row id in the events table, which is how the
     * result callback finds the rows to delete.
     */
    private final Map<Integer, app.bluetooth.FlicEvent> pendingEvents = new HashMap<>();
    /**
     * Context created when the last upload started; null means no upload has started yet or the
     * throttle was reset.
     */
    private app.analytics.EventContext lastFlush = null;

    /**
     * Starts an upload of everything in pendingEvents unless lastFlush is after
     * EventContext.create().minusHours(1). When throttled, the events stay in the map and go out
     * with a later call. Otherwise the map is copied and cleared under the lock, so events
     * enqueued while the request is in flight form the next batch. The batch's rows stay in the
     * table until the result arrives.
     */
    private synchronized void uploadPending() {
        if (lastFlush != null && lastFlush.isAfter(app.analytics.EventContext.create().minusHours(1))) {
            // Throttle uploads relative to the previous one
            if (lastFlush.isAfter(app.analytics.EventContext.create())) {
                // Reset the throttle
                lastFlush = null;
            }

            return;
        }

        // Stamped before the snapshot, so the throttle applies even when this upload fails.
        lastFlush = app.analytics.EventContext.create();

        // The copy gives the callback a fixed set of ids while pendingEvents keeps receiving new
        // events.
        final Map<Integer, app.bluetooth.FlicEvent> pending = new HashMap<>(pendingEvents);
        pendingEvents.clear();

        // The request is built later on the handler's thread, not on the caller's, and without
        // this object's lock held.
        handler.post(new Runnable() {
            @Override
            public void run() {
                final CommandsResponse callback = new CommandsResponse() {
                    // Removes the uploaded batch's rows by id. A database error leaves those rows
                    // in place; the next start2 loads them again, but this run does not.
                    private void deleteEvents() {
                        synchronized (StatsUploadQueue.this) {
                            try {
                                SQLiteDatabase db = StatsUploadQueue.this.database.getWritableDatabase();
                                for (Integer id : pending.keySet()) {
                                    db.delete("events", "id = ?", new String[]{id.toString()});
                                }
                            } catch (SQLiteException err) {
                                // Ignore DB errors
                            }
                        }
                    }

                    // Puts the failed batch back into pendingEvents until it holds maxQueueSize
                    // entries and deletes the rows of the rest, so those events are lost. For
                    // example, with 9,950 newer events already pending and a batch of 100
                    // returned, 50 are kept and the other 50 rows are deleted.
                    private void retainPending() {
                        synchronized (StatsUploadQueue.this) {
                            Map<Integer, app.bluetooth.FlicEvent> overflow = new HashMap<>();
                            for (Map.Entry<Integer, app.bluetooth.FlicEvent> e : pending.entrySet()) {
                                if (StatsUploadQueue.this.pendingEvents.size() < maxQueueSize) {
                                    StatsUploadQueue.this.pendingEvents.put(e.getKey(), e.getValue());
                                } else {
                                    overflow.put(e.getKey(), e.getValue());
                                }
                            }
                            try {
                                SQLiteDatabase db = StatsUploadQueue.this.database.getWritableDatabase();
                                for (Integer id : overflow.keySet()) {
                                    db.delete("events", "id = ?", new String[]{id.toString()});
                                }
                            } catch (SQLiteException err) {
                                // Ignore DB errors
                            }
                        }
                    }

                    @Override
                    void onResult(int result) {
                        switch (result) {
                            case UploadResult.SUCCESS:
                                // Clear pending
                                deleteEvents();
                                break;
                            case UploadResult.BAD_REQUEST:
                                // Clear pending
                                deleteEvents();
                                break;
                            case UploadResult.UNAUTHORIZED:
                                // Clear pending
                                deleteEvents();
                                break;
                            case UploadResult.UNKNOWN_HOST:
                                // Keep pending
                                retainPending();
                                break;
                            case UploadResult.FAILURE:
                                // Keep pending
                                retainPending();
                                break;
                        }
                    }
                };

                // Fixed HTTPS endpoint with an explicit port 443; every batch goes to this one
                // URL.
                String url = new Uri.Builder()
                        .scheme("https")
                        .encodedAuthority("statistics.example:443")
                        .path("api/v1/statistics")
                        .build().toString();
                JsonArray requestJsonArray = new JsonArray();

                // Each event becomes one element of the array, in HashMap iteration order rather
                // than by insertion or row id.
                for (FlicEvent event: pending.values()) {
                    JsonElement eventJson = event.toJson();
                    requestJsonArray.add(eventJson);
                }

                // Pretty-printed only for the log line; the request body uses the compact toString
                // form below.
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                LOG.log("PoicButtonUploadQueue", gson.toJson(requestJsonArray));

                StringEntity entity = null;
                try {
                    // The StringEntity constructor declares UnsupportedEncodingException for the
                    // charset name; if it is thrown, the batch is reported as FAILURE and
                    // retained.
                    entity = new StringEntity(requestJsonArray.toString(), "UTF-8");
                    entity.setContentType("application/json");
                    // Posting to the same handler queues the network call behind other work on it;
                    // the callback later receives one UploadResult code.
                    handler.post(new UploadTask(StatsUploadQueue.this, url, entity, callback));
                } catch (UnsupportedEncodingException e) {
                    callback.onResult(CommandsResponse.UploadResult.FAILURE);
                }
            }
        });

    }

    /**
     * Stores an event in the events table and in pendingEvents, returning true only when both
     * succeed. At maxQueueSize entries, or on a database error, the event is dropped and false is
     * returned, yet the flush check below still runs, so a full queue still triggers an upload
     * attempt.
     */
    final synchronized boolean enqueue(app.bluetooth.FlicEvent event) {
        boolean result = false;
        if (pendingEvents.size() < maxQueueSize) {
            try {
                SQLiteDatabase db = database.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("json", event.toJson().toString());
                // The table's row id becomes the map key, narrowed from long to int.
                Integer eventId = (int) db.insert("events", null, values);
                pendingEvents.put(eventId, event);
                result = true;
            } catch (SQLiteException err) {
                // Ignore sql errors
            }
        }

        // Reaching 100 pending starts an upload, which returns at once while the hourly throttle
        // is active; the next enqueue then checks again.
        if (pendingEvents.size() >= flushThreshold) {
            uploadPending();
        }

        return result;
    }

    /**
     * Called by the eight-hour timer; an empty map skips the upload, so no empty batch is sent and
     * the throttle stamp is not used up.
     */
    final synchronized void flushIfNotEmpty() {
        if (pendingEvents.size() > 0) {
            uploadPending();
        }
    }

    /**
     * Must run before enqueue or any flush, since it sets database and handler. Reads back every
     * stored row so that events from an earlier run are uploaded too. Loaded rows ignore the
     * maxQueueSize cap and trigger no upload themselves, so they wait for an enqueue at the
     * threshold or for the timer. Each call also starts another timer thread.
     */
    final void start2(Context context, Handler handler) {
        database = new StatisticsDbHelper(context);
        this.handler = handler;

        // Load pending events from database
        try {
            SQLiteDatabase db = database.getReadableDatabase();
            Cursor cursor = db.query(
                    "events",
                    new String[] {"id", "json"},
                    null,
                    null,
                    null,
                    null,
                    null);

            // On an empty table moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row is parsed in its own try, so one bad row is skipped while the rest
                // still load; the skipped row stays in the table.
                try {
                    Integer eventId = cursor.getInt(cursor.getColumnIndex("id"));
                    final String json = cursor.getString(cursor.getColumnIndex("json"));

                    JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
                    JsonObject metaJson = jsonObject.getAsJsonObject("meta");
                    // Only meta.version 5 is understood; any other version throws and the catch
                    // below skips the row.
                    int metaVersion = metaJson.get("version").getAsInt();
                    switch (metaVersion) {
                        case 5: {
                            // valueOf throws for a name that is not in EventType, which also skips
                            // the row.
                            FlicEvent.EventType eventType = FlicEvent.EventType.valueOf(jsonObject.get("event_type").getAsString());
                            long createdAt = jsonObject.get("created_at").getAsLong();
                            app.analytics.EventContext eventContext = new app.analytics.EventContext(createdAt);
                            String uuid = jsonObject.get("uuid").getAsString();

                            // Extract client info
                            JsonObject platformJson = jsonObject.getAsJsonObject("platform");
                            // The platform object must carry all four strings; the same ClientInfo
                            // goes to whichever event is rebuilt below.
                            String vendor = platformJson.get("vendor").getAsString();
                            String os = platformJson.get("os").getAsString();
                            String model = platformJson.get("model").getAsString();
                            String manufacturer = platformJson.get("manufacturer").getAsString();

                            FlicEvent.ClientInfo clientInfo = new FlicEvent.ClientInfo(vendor, os, model, manufacturer);

                            // This list admits the event types rebuilt below; any other type
                            // throws and the row is skipped.
                            switch (eventType) {
                                case POIC_LIB_START:
                                case POIC_BUTTON_CONNECTED:
                                case POIC_BUTTON_DISCONNECTED:
                                case POIC_BUTTON_CONNECTION_FAILED:
                                case POIC_BUTTON_CRASH_EVENT:
                                case POIC_BUTTON_CLICK:
                                case POIC_BUTTON_DISCOVERED:
                                case POIC_BUTTON_READY:
                                case POIC_BOOT_COUNTER_UPDATED:
                                case POIC_SOFTWARE_UPDATE_INITIATED:
                                case POIC_SOFTWARE_UPDATE_COMPLETED:
                                case POIC_SOFTWARE_UPDATE_FAILED:
                                case POIC_BATTERY_LOG_SAMPLE:
                                    switch (metaVersion) {
                                        case 5: {
                                            // All the admitted types share the lib object that
                                            // carries lib_version.
                                            JsonObject libJson = jsonObject.getAsJsonObject("lib");
                                            String libVersion = libJson.get("lib_version").getAsString();
                                            PoicEvent.LibraryInfo libraryInfo = new PoicEvent.LibraryInfo(libVersion);

                                            switch (eventType) {
                                                case POIC_LIB_START: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    LibStartEvent.LibStartPayload libPayload = new LibStartEvent.LibStartPayload();
                                                    LibStartEvent libEvent = new LibStartEvent(clientInfo, libraryInfo, libPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, libEvent);
                                                } break;
                                                // A JSON null revision becomes a null Integer, as in
                                                // the other button types, and dump must be a string.
                                                case POIC_BUTTON_CRASH_EVENT: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    String dump = dataJson.get("dump").getAsString();
                                                    ButtonCrashEvent.CrashPayload crashPayload = new ButtonCrashEvent.CrashPayload(deviceId, revision, dump);
                                                    ButtonCrashEvent crashEvent = new ButtonCrashEvent(clientInfo, libraryInfo, crashPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, crashEvent);
                                                } break;
                                                case POIC_BUTTON_CONNECTED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    ButtonConnectedEvent.ButtonConnectedPayload connectedPayload = new ButtonConnectedEvent.ButtonConnectedPayload(deviceId, revision);
                                                    ButtonConnectedEvent connectedEvent = new ButtonConnectedEvent(clientInfo, libraryInfo, connectedPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, connectedEvent);
                                                } break;
                                                // The status key is passed as the payload's reason
                                                // argument, as in the connection-failed and
                                                // update-failed cases.
                                                case POIC_BUTTON_DISCONNECTED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    Integer reason = dataJson.get("status").getAsInt();
                                                    PoicButtonDisconnectedEvent.DisconnectedPayload dataPayload = new PoicButtonDisconnectedEvent.DisconnectedPayload(deviceId, revision, reason);
                                                    PoicButtonDisconnectedEvent event = new PoicButtonDisconnectedEvent(clientInfo, libraryInfo, dataPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_BUTTON_CONNECTION_FAILED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    Integer reason = dataJson.get("status").getAsInt();
                                                    PoicButtonConnectionFailedEvent.ConnectionFailedPayload dataPayload = new PoicButtonConnectionFailedEvent.ConnectionFailedPayload(deviceId, revision, reason);
                                                    PoicButtonConnectionFailedEvent event = new PoicButtonConnectionFailedEvent(clientInfo, libraryInfo, dataPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_BUTTON_CLICK: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String type = dataJson.get("type").getAsString();
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    ButtonClickEvent.ButtonClickPayload clickPayload = new ButtonClickEvent.ButtonClickPayload(type, deviceId, revision);
                                                    ButtonClickEvent clickEvent = new ButtonClickEvent(clientInfo, libraryInfo, clickPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, clickEvent);
                                                } break;
                                                // Both revision and rssi may be JSON null, while
                                                // private_mode must be present as a boolean.
                                                case POIC_BUTTON_DISCOVERED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    Integer rssi = dataJson.get("rssi").isJsonNull() ? null : dataJson.get("rssi").getAsInt();
                                                    Boolean privateMode = dataJson.get("private_mode").getAsBoolean();
                                                    PoicButtonDiscoveredEvent.DiscoveredPayload dataPayload = new PoicButtonDiscoveredEvent.DiscoveredPayload(deviceId, revision, rssi, privateMode);
                                                    PoicButtonDiscoveredEvent event = new PoicButtonDiscoveredEvent(clientInfo, libraryInfo, dataPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_BUTTON_READY: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    PoicButtonReadyEvent.ReadyPayload dataPayload = new PoicButtonReadyEvent.ReadyPayload(deviceId, revision);
                                                    PoicButtonReadyEvent event = new PoicButtonReadyEvent(clientInfo, libraryInfo, dataPayload, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_BOOT_COUNTER_UPDATED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer revision = dataJson.get("revision").isJsonNull() ? null : dataJson.get("revision").getAsInt();
                                                    Integer oldValue = dataJson.get("old_value").getAsInt();
                                                    Integer newValue = dataJson.get("new_value").getAsInt();
                                                    BootCounterUpdatedEvent.BootCounterPayload bootCounterData = new BootCounterUpdatedEvent.BootCounterPayload(deviceId, revision, oldValue, newValue);
                                                    BootCounterUpdatedEvent event = new BootCounterUpdatedEvent(clientInfo, libraryInfo, bootCounterData, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                // The software update types carry version numbers
                                                // and no revision, so no revision key is read for
                                                // them.
                                                case POIC_SOFTWARE_UPDATE_INITIATED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer currentVersion = dataJson.get("current_version").getAsInt();
                                                    Integer updateVersion = dataJson.get("update_version").getAsInt();
                                                    SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData bootCounterData = new SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData(deviceId, currentVersion, updateVersion);
                                                    SoftwareUpdateInitiatedEvent event = new SoftwareUpdateInitiatedEvent(clientInfo, libraryInfo, bootCounterData, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_SOFTWARE_UPDATE_COMPLETED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer oldVersion = dataJson.get("old_version").getAsInt();
                                                    Integer newVersion = dataJson.get("new_version").getAsInt();
                                                    SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData bootCounterData = new SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData(deviceId, oldVersion, newVersion);
                                                    SoftwareUpdateCompletedEvent event = new SoftwareUpdateCompletedEvent(clientInfo, libraryInfo, bootCounterData, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                case POIC_SOFTWARE_UPDATE_FAILED: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    String deviceId = dataJson.get("device_id").getAsString();
                                                    Integer oldVersion = dataJson.get("old_version").getAsInt();
                                                    Integer newVersion = dataJson.get("new_version").getAsInt();
                                                    Integer reason = dataJson.get("status").getAsInt();
                                                    SoftwareUpdateFailedEvent.SoftwareUpdateFailedData bootCounterData = new SoftwareUpdateFailedEvent.SoftwareUpdateFailedData(deviceId, oldVersion, newVersion, reason);
                                                    SoftwareUpdateFailedEvent event = new SoftwareUpdateFailedEvent(clientInfo, libraryInfo, bootCounterData, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                // Battery samples are parsed by the payload's own
                                                // fromJson, which reads the keys its toJson writes.
                                                case POIC_BATTERY_LOG_SAMPLE: {
                                                    JsonObject dataJson = jsonObject.getAsJsonObject("data");
                                                    BatteryLogSampleEvent.BatteryLogSamplePayload payload = BatteryLogSampleEvent.BatteryLogSamplePayload.fromJson(dataJson);
                                                    BatteryLogSampleEvent event = new BatteryLogSampleEvent(clientInfo, libraryInfo, payload, eventContext, uuid);
                                                    pendingEvents.put(eventId, event);
                                                } break;
                                                default:
                                                    throw new IllegalArgumentException("Invalid poic event type");
                                            }
                                        } break;
                                        default:
                                            throw new IllegalArgumentException("Unsupported poic event version");
                                    }
                                    break;
                                default:
                                    throw new IllegalArgumentException("Invalid event type: " + eventType);
                            }

                        } break;
                        default:
                            throw new IllegalArgumentException("Unsupported event version: " + metaVersion);
                    }
                } catch (Exception e) {
                    // Skip entries that cannot be parsed
                }

                // moveToNext returns false past the last row, which ends the loop here;
                // isAfterLast in the condition covers the empty table.
                if (!cursor.moveToNext()) {
                    break;
                }
            }

            cursor.close();
        } catch (SQLiteException e) {
            // Ignore SQL errors
        }

        // Start flushing timer
        Runnable queueFlusher = new Runnable() {
            @Override
            public void run() {
                // Loops for the life of the process: every exception, including an interrupt
                // during sleep, is caught and the loop continues, so interrupting the thread does
                // not end it.
                while (true) {
                    try {
                        // 1000 * 60 * 60 * 8 is 28,800,000 ms, eight hours, which fits in an int;
                        // the first flush comes eight hours after start2, not at once.
                        Thread.sleep(1000 * 60 * 60 * 8);
                        flushIfNotEmpty();
                    } catch (Exception e) {
                        // Catch exceptions and keep running
                    }
                }
            }
        };

        // A plain thread outside the handler, so flushIfNotEmpty runs on it and only the request
        // itself goes through the handler.
        new Thread(queueFlusher).start();
    }

    /**
     * Receives one UploadResult code per upload. The private constructor means only code inside
     * StatsUploadQueue, such as the anonymous callback in uploadPending, can create subclasses.
     */
    static abstract class CommandsResponse {
        abstract void onResult(int result);

        private CommandsResponse() {
        }

        @SuppressWarnings("unused")
        static final class UploadResult {
            public static final int UNKNOWN_HOST = 1;
            public static final int FAILURE = 2;
            public static final int BAD_REQUEST = 3;
            public static final int UNAUTHORIZED = 4;
            public static final int SUCCESS = 5;

            protected UploadResult() {
            }
        }
    }
}
