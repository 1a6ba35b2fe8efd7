/*
 * Analytics event recording a change of a device's counter from an old value to a new one. Both
 * constructors pass the fixed POIC_BOOT_COUNTER_UPDATED type to PoicEvent, and the longer one also
 * carries an EventContext and a server event id.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import app.analytics.EventContext;

final class BootCounterUpdatedEvent extends PoicEvent {
    BootCounterUpdatedEvent(FlicEvent.ClientInfo info, PoicEvent.LibraryInfo library, BootCounterPayload payload) {
        super(FlicEvent.EventType.POIC_BOOT_COUNTER_UPDATED, info, library, payload);
    }
    BootCounterUpdatedEvent(FlicEvent.ClientInfo info, PoicEvent.LibraryInfo library, BootCounterPayload payload, EventContext context, String serverEventID) {
        super(FlicEvent.EventType.POIC_BOOT_COUNTER_UPDATED, info, library, payload, context, serverEventID);
    }
    static final class BootCounterPayload extends FlicEvent.EventPayload {
        final String deviceId;
        final Integer revision;
        final Integer oldValue;
        final Integer newValue;
        BootCounterPayload(String deviceId, Integer revision, Integer oldValue, Integer newValue) {
            this.deviceId = deviceId;
            this.revision = revision;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
        /**
         * Keys are written in snake_case. Gson's addProperty writes JSON null for a null field, so
         * all four keys appear in every result.
         */
        @Override
        final JsonObject toJson() {
            JsonObject result = new JsonObject();
            result.addProperty("device_id", this.deviceId);
            result.addProperty("revision", this.revision);
            result.addProperty("old_value", this.oldValue);
            result.addProperty("new_value", this.newValue);
            return result;
        }

    }
}
