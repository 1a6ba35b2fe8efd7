/*
 * Analytics event reporting that a software update was started for a device, sent with the
 * initiated-update event type. Its payload holds the device id with the current and update
 * versions, and PoicEvent nests it under data. One constructor defers context and id to the
 * parent; the other takes them explicitly.
 */
package app.bluetooth;

import app.analytics.EventContext;

import com.google.gson.JsonObject;

final class SoftwareUpdateInitiatedEvent extends PoicEvent {
    SoftwareUpdateInitiatedEvent(AnalyticsEvent.ClientInfo clientInfo, PoicEvent.LibraryInfo libraryInfo, SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData data) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_INITIATED, clientInfo, libraryInfo, data);
    }

    static final class SoftwareUpdateInitiatedData extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer currentVersion;
        final Integer updateVersion;

        SoftwareUpdateInitiatedData(String deviceId, Integer currentVersion, Integer updateVersion) {
            this.deviceId = deviceId;
            this.currentVersion = currentVersion;
            this.updateVersion = updateVersion;
        }

        @Override
        final JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", deviceId);
            // These keys differ from the completed and failed events, which use old_version and
            // new_version; null values become JSON null.
            json.addProperty("current_version", currentVersion);
            json.addProperty("update_version", updateVersion);
            return json;
        }
    }

    SoftwareUpdateInitiatedEvent(AnalyticsEvent.ClientInfo clientInfo,
                                 PoicEvent.LibraryInfo libraryInfo,
                                 SoftwareUpdateInitiatedEvent.SoftwareUpdateInitiatedData data,
                                 EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_INITIATED, clientInfo, libraryInfo, data, context, eventId);
    }
}
