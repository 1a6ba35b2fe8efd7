/*
 * Analytics event for a button reaching the ready state, typed POIC_BUTTON_READY, with a payload
 * of device id and revision.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class PoicButtonReadyEvent extends PoicEvent {

    PoicButtonReadyEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, ReadyPayload payload) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_READY, clientInfo, libraryInfo, payload);
    }

    /**
     * Reuses an existing context and event id instead of the new ones the three-argument form
     * gets.
     */
    PoicButtonReadyEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, ReadyPayload payload, EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_READY, clientInfo, libraryInfo, payload, context, eventId);
    }

    /**
     * toJson always emits both keys, device_id and revision, writing a JSON null for a null value.
     */
    final static class ReadyPayload extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer revision;

        ReadyPayload(String deviceId, Integer revision) {
            this.deviceId = deviceId;
            this.revision = revision;
        }

        @Override
        final JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("device_id", deviceId);
            o.addProperty("revision", revision);
            return o;
        }
    }
}
