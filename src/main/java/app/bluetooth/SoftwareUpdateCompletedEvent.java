/*
 * Analytics event reporting that a device's software update completed, sent with the
 * completed-update event type. Its payload carries the device id and the versions before and
 * after, which PoicEvent nests under data. One constructor lets the parent supply context and id;
 * the other takes both explicitly.
 */
package app.bluetooth;

import app.analytics.EventContext;

import com.google.gson.JsonObject;

final class SoftwareUpdateCompletedEvent extends PoicEvent {
    SoftwareUpdateCompletedEvent(AnalyticsEvent.ClientInfo clientInfo, PoicEvent.LibraryInfo libraryInfo, SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData data) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_COMPLETED, clientInfo, libraryInfo, data);
    }

    static final class SoftwareUpdateCompletedData extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer oldVersion;
        final Integer newVersion;

        SoftwareUpdateCompletedData(String deviceId, Integer oldVersion, Integer newVersion) {
            this.deviceId = deviceId;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
        }

        @Override
        final JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", deviceId);
            // The versions are nullable Integers; Gson writes a null one as JSON null instead of
            // dropping the key.
            json.addProperty("old_version", oldVersion);
            json.addProperty("new_version", newVersion);
            return json;
        }
    }

    SoftwareUpdateCompletedEvent(AnalyticsEvent.ClientInfo clientInfo,
                                 PoicEvent.LibraryInfo libraryInfo,
                                 SoftwareUpdateCompletedEvent.SoftwareUpdateCompletedData data,
                                 EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_COMPLETED, clientInfo, libraryInfo, data, context, eventId);
    }
}
