/*
 * Analytics event for a button disconnect that fixes the type to POIC_BUTTON_DISCONNECTED and
 * carries the device id, revision and status in its payload.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class PoicButtonDisconnectedEvent extends PoicEvent {

    PoicButtonDisconnectedEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, DisconnectedPayload payload) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_DISCONNECTED, clientInfo, libraryInfo, payload);
    }

    /**
     * Used when the context and event id already exist, instead of generating new ones.
     */
    PoicButtonDisconnectedEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, DisconnectedPayload payload, EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_DISCONNECTED, clientInfo, libraryInfo, payload, context, eventId);
    }

    /**
     * The boxed fields let any value be absent, and Gson's addProperty writes a null as a JSON
     * null rather than leaving the key out.
     */
    final static class DisconnectedPayload extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer revision;
        final Integer status;

        DisconnectedPayload(String deviceId, Integer revision, Integer status) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.status = status;
        }

        @Override
        final JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("device_id", deviceId);
            o.addProperty("revision", revision);
            o.addProperty("status", status);
            return o;
        }
    }
}
