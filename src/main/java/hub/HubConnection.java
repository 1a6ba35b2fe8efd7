package hub;

/** A connection to a chat hub: listeners by event, start/stop, and invocations of hub methods. */
public interface HubConnection {

    void start();

    void stop();

    /** Sends the hub method with its arguments; throws IllegalStateException when not started. */
    void invoke(String method, Object... args);

    void addListener(String eventName, ChatListener listener);

    void removeListener(String eventName, ChatListener listener);

    void addConnectionListener(ChatConnectionListener listener);

    void removeConnectionListener(ChatConnectionListener listener);
}
