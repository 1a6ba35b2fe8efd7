/*
 * Analytics event marking that a button connected, carrying its device id and revision. The type
 * is fixed to POIC_BUTTON_CONNECTED, and the longer constructor adds an EventContext and a server
 * event id.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class ButtonConnectedEvent extends PoicEvent {
    ButtonConnectedEvent(ClientInfo sourceInfo, LibraryInfo libraryInfo, ButtonConnectedPayload payload) {
        super(FlicEvent.EventType.POIC_BUTTON_CONNECTED, sourceInfo, libraryInfo, payload);
    }

    ButtonConnectedEvent(ClientInfo sourceInfo, LibraryInfo libraryInfo, ButtonConnectedPayload payload, EventContext eventContext, String serverEventID) {
        super(FlicEvent.EventType.POIC_BUTTON_CONNECTED, sourceInfo, libraryInfo, payload, eventContext, serverEventID);
    }
    static final class ButtonConnectedPayload extends FlicEvent.EventPayload {
        final String deviceId;
        final Integer revision;
        ButtonConnectedPayload(String deviceId, Integer revision) {
            this.deviceId = deviceId;
            this.revision = revision;
        }
        /**
         * A null revision or device id is written as JSON null.
         */
        @Override
        final JsonObject toJson() {
            JsonObject result = new JsonObject();
            result.addProperty("device_id", this.deviceId);
            result.addProperty("revision",this.revision);
            return result;
        }
    }
}
