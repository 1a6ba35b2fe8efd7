package hub;

/** Hears the state of a HubConnection: opened, closed or lost, and errors of its requests. */
public interface ChatConnectionListener {

    void onConnected();

    void onDisconnected();

    void onError(Exception error);
}
