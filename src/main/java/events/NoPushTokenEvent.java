package events;

/** Posted on EventBus after a login when there is no push token to register. */
public class NoPushTokenEvent {
}
