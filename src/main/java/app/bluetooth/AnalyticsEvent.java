/*
 * Describes one analytics event as a type, the client it came from, a type-specific payload, a
 * context and a string id, and each subclass builds the event's JSON in toJson. Payloads produce
 * their own JSON through EventPayload, so an event's toJson can combine the shared fields with the
 * payload object. Events built without a context or id get EventContext.create and a random UUID,
 * while the five-argument constructor keeps values the event already has.
 */
package app.bluetooth;

import com.google.gson.JsonObject;

import java.util.UUID;

import app.analytics.EventContext;

abstract class AnalyticsEvent {

    final EventType eventType;
    final ClientInfo clientInfo;
    final EventPayload payload;
    final EventContext context;
    /**
     * A new value for every event made with the short constructor, because UUID.randomUUID gives a
     * fresh 36-character string on each call.
     */
    final String eventId;

    /**
     * Delegates to the full constructor, so each event built this way gets its own
     * EventContext.create call and a fresh random id.
     */
    AnalyticsEvent(EventType eventType, ClientInfo clientInfo, EventPayload payload) {
        this(eventType, clientInfo, payload, EventContext.create(), UUID.randomUUID().toString());
    }

    /**
     * Stores the arguments exactly as given with no checks, so any of them may be null here.
     */
    AnalyticsEvent(EventType eventType, ClientInfo clientInfo, EventPayload payload, EventContext context, String eventId) {
        this.eventType = eventType;
        this.clientInfo = clientInfo;
        this.payload = payload;
        this.context = context;
        this.eventId = eventId;
    }

    abstract JsonObject toJson();

    /**
     * Groups the four client strings sent with every event, including the secret, exactly as they
     * were passed in.
     */
    static final class ClientInfo {
        final String clientId;
        final String clientSecret;
        final String clientVersion;
        final String clientPlatform;

        ClientInfo(String clientId, String clientSecret, String clientVersion, String clientPlatform) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.clientVersion = clientVersion;
            this.clientPlatform = clientPlatform;
        }
    }

    static abstract class EventPayload {
        abstract JsonObject toJson();
    }

    /**
     * Event names, where the POIC_ constants are the ones the Poic...Event classes in this package
     * pass to their superclass.
     */
    enum EventType {
        ACTION_ERROR,
        ACTION_EXECUTED,
        ACTION_LOAD_ERROR,
        APP_START,
        SHOW_RATING_DIALOGUE,
        RATING_DIALOGUE_ACTION,
        BUTTON_CLICK,
        BUTTON_DISCOVERED,
        BUTTON_CONNECTED,
        BUTTON_READY,
        BUTTON_DISCONNECTED,
        BUTTON_CONNECTION_FAILED,
        BUTTON_LOAD_ERROR,
        FLIC_EXCEPTION,
        BOOT_COUNTER_UPDATED,
        PLUGIN_ERROR,
        PLUGIN_LOAD_ERROR,
        PROVIDER_ACTIVATED,
        PROVIDER_AUTHORIZED,
        PROVIDER_DISABLED,
        PROVIDER_ENABLED,
        PROVIDER_ERROR,
        PROVIDER_INACTIVATED,
        PROVIDER_LOAD_ERROR,
        PROVIDER_UNAUTHORIZED,
        USER_LOGIN,
        USER_LOGIN_ERROR,
        USER_LOGIN_FACEBOOK,
        USER_LOGIN_FACEBOOK_ERROR,
        USER_LOGOUT,
        USER_LOGOUT_ERROR,
        USER_RESET_PASSWORD,
        USER_RESET_PASSWORD_ERROR,
        USER_SIGNUP,
        USER_SIGNUP_ERROR,
        IOS_LOCATION_DIALOGUE_ALLOW,
        IOS_LOCATION_MANAGER_CHANGE_AUTHORIZATION_STATUS,
        VIRTUAL_BUTTON_CREATED,
        SHOW_BUTTON_GRABBER,
        BUTTON_GRABBED,
        SOFTWARE_UPDATE_INITIATED,
        SOFTWARE_UPDATE_COMPLETED,
        BATTERY_LOG_SAMPLE,

        POIC_LIB_START,
        POIC_BUTTON_CLICK,
        POIC_BUTTON_DISCOVERED,
        POIC_BUTTON_CONNECTED,
        POIC_BUTTON_READY,
        POIC_BUTTON_DISCONNECTED,
        POIC_BUTTON_CONNECTION_FAILED,
        POIC_BOOT_COUNTER_UPDATED,
        POIC_SOFTWARE_UPDATE_INITIATED,
        POIC_SOFTWARE_UPDATE_COMPLETED,
        POIC_SOFTWARE_UPDATE_FAILED,
        POIC_BATTERY_LOG_SAMPLE,
        POIC_BUTTON_CRASH_EVENT
    }
}
