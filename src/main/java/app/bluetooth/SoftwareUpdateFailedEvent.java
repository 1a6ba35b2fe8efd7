/*
 * Analytics event reporting a failed software update on a device, sent with the failed-update
 * event type. The payload holds the device id, the old and new versions and a status value, placed
 * by PoicEvent under data. Context and id come from the parent or are passed in, depending on the
 * constructor.
 */
package app.bluetooth;

import app.analytics.EventContext;

import com.google.gson.JsonObject;

final class SoftwareUpdateFailedEvent extends PoicEvent {
    SoftwareUpdateFailedEvent(AnalyticsEvent.ClientInfo clientInfo, PoicEvent.LibraryInfo libraryInfo, SoftwareUpdateFailedEvent.SoftwareUpdateFailedData data) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_FAILED, clientInfo, libraryInfo, data);
    }

    static final class SoftwareUpdateFailedData extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer oldVersion;
        final Integer newVersion;
        final Integer status;

        SoftwareUpdateFailedData(String deviceId, Integer oldVersion, Integer newVersion, Integer status) {
            this.deviceId = deviceId;
            this.oldVersion = oldVersion;
            this.newVersion = newVersion;
            this.status = status;
        }

        @Override
        final JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("device_id", deviceId);
            json.addProperty("old_version", oldVersion);
            json.addProperty("new_version", newVersion);
            // status is a nullable Integer like the versions; a null one becomes JSON null rather
            // than a missing key.
            json.addProperty("status", status);
            return json;
        }
    }

    SoftwareUpdateFailedEvent(AnalyticsEvent.ClientInfo clientInfo,
                              PoicEvent.LibraryInfo libraryInfo,
                              SoftwareUpdateFailedEvent.SoftwareUpdateFailedData data,
                              EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_SOFTWARE_UPDATE_FAILED, clientInfo, libraryInfo, data, context, eventId);
    }
}
