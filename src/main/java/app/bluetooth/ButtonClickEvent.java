/*
 * Analytics event for a button click whose payload holds a click type string, a device id and a
 * revision. The event type is fixed to POIC_BUTTON_CLICK, and the second constructor also hands an
 * EventContext and a server event id to PoicEvent.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class ButtonClickEvent extends PoicEvent {

    ButtonClickEvent(ClientInfo sourceInfo, LibraryInfo libraryInfo, ButtonClickPayload payload) {
        super(FlicEvent.EventType.POIC_BUTTON_CLICK, sourceInfo, libraryInfo, payload);
    }
    ButtonClickEvent(ClientInfo sourceInfo, LibraryInfo libraryInfo, ButtonClickPayload payload, EventContext eventContext, String serverEventID) {
        super(FlicEvent.EventType.POIC_BUTTON_CLICK, sourceInfo, libraryInfo, payload, eventContext, serverEventID);
    }
    static final class ButtonClickPayload extends FlicEvent.EventPayload {
        final String type;
        final String deviceId;
        final Integer revision;
        ButtonClickPayload(String type, String deviceId, Integer revision) {
            this.type = type;
            this.deviceId = deviceId;
            this.revision = revision;
        }

        /**
         * Writes the keys type, device_id and revision, and a null value becomes JSON null.
         */
        @Override
        final JsonObject toJson() {
            JsonObject result = new JsonObject();
            result.addProperty("type", this.type);
            result.addProperty("device_id", this.deviceId);
            result.addProperty("revision", this.revision);
            return result;
        }
    }
}
