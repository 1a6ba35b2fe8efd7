/*
 * Carries one battery log sample as an analytics event and converts its payload to and from JSON.
 * The event constructors fix the type to POIC_BATTERY_LOG_SAMPLE and hand the rest to PoicEvent;
 * the five-argument form rebuilds a stored event with its saved context and uuid. The payload's
 * toJson writes the keys device_id, revision, battery_log and start_index that fromJson reads
 * back, so the two must change together.
 */
package app.bluetooth;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BatteryLogSampleEvent extends PoicEvent {
    BatteryLogSampleEvent(FlicEvent.ClientInfo clientInfo, PoicEvent.LibraryInfo libraryInfo, BatteryLogSampleEvent.BatteryLogSamplePayload payload) {
        super(FlicEvent.EventType.POIC_BATTERY_LOG_SAMPLE, clientInfo, libraryInfo, payload);
    }

    BatteryLogSampleEvent(FlicEvent.ClientInfo clientInfo, PoicEvent.LibraryInfo libraryInfo, BatteryLogSampleEvent.BatteryLogSamplePayload payload, app.analytics.EventContext context, String uuid) {
        super(FlicEvent.EventType.POIC_BATTERY_LOG_SAMPLE, clientInfo, libraryInfo, payload, context, uuid);
    }

    static final class BatteryLogSamplePayload extends FlicEvent.EventPayload {
        final String deviceId;
        final Integer revision;
        final Integer batteryLog[];
        final Integer startIndex;

        BatteryLogSamplePayload(String deviceId, Integer revision, Integer batteryLog[], Integer startIndex) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.batteryLog = batteryLog;
            this.startIndex = startIndex;
        }

        /**
         * Requires the device_id, revision and start_index keys to be present and battery_log to
         * be an array. A JSON null revision becomes a null field, while a missing key or a
         * non-numeric entry throws. For example battery_log [3010, 2990] becomes an Integer array
         * of length 2.
         */
        static BatteryLogSampleEvent.BatteryLogSamplePayload fromJson(JsonObject object) {
            JsonArray vs = object.getAsJsonArray("battery_log");
            Integer voltageValues[] = new Integer[vs.size()];
            for (int i = 0 ; i < vs.size() ; i++) {
                voltageValues[i] = vs.get(i).getAsInt();
            }

            return new BatteryLogSamplePayload(
                    object.get("device_id").getAsString(),
                    object.get("revision").isJsonNull() ? null : object.get("revision").getAsInt(),
                    voltageValues,
                    object.get("start_index").getAsInt());
        }

        @Override
        final JsonObject toJson() {
            JsonArray vs = new JsonArray();
            for (Integer voltage : batteryLog) {
                vs.add(voltage);
            }

            JsonObject object = new JsonObject();
            object.addProperty("device_id", this.deviceId);
            // A null revision is written as JSON null, which fromJson maps back to null.
            object.addProperty("revision", this.revision);
            object.add("battery_log", vs);
            object.addProperty("start_index", this.startIndex);
            return object;
        }
    }
}
