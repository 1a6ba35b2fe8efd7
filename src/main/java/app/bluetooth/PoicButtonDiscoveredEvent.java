/*
 * Analytics event for a discovered button, typed POIC_BUTTON_DISCOVERED, whose payload carries the
 * device id, revision, rssi and private mode.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class PoicButtonDiscoveredEvent extends PoicEvent {

    PoicButtonDiscoveredEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, DiscoveredPayload payload) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_DISCOVERED, clientInfo, libraryInfo, payload);
    }

    /**
     * Keeps the given context and event id rather than letting the superclass create new ones.
     */
    PoicButtonDiscoveredEvent(AnalyticsEvent.ClientInfo clientInfo, LibraryInfo libraryInfo, DiscoveredPayload payload, EventContext context, String eventId) {
        super(AnalyticsEvent.EventType.POIC_BUTTON_DISCOVERED, clientInfo, libraryInfo, payload, context, eventId);
    }

    /**
     * Serializes to device_id, revision, rssi and private_mode. A null Integer or Boolean becomes
     * a JSON null under Gson's addProperty, so all four keys are always present.
     */
    final static class DiscoveredPayload extends AnalyticsEvent.EventPayload {
        final String deviceId;
        final Integer revision;
        final Integer rssi;
        final Boolean privateMode;

        DiscoveredPayload(String deviceId, Integer revision, Integer rssi, Boolean privateMode) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.rssi = rssi;
            this.privateMode = privateMode;
        }

        @Override
        final JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("device_id", deviceId);
            o.addProperty("revision", revision);
            o.addProperty("rssi", rssi);
            o.addProperty("private_mode", privateMode);
            return o;
        }
    }
}
