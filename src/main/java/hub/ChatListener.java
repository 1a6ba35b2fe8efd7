package hub;

/** Hears the invocations of one hub event (HubConnection.addListener), and the ones this client sent. */
public interface ChatListener {

    void onMessageReceived(ChatMessage message);

    void onMessageSent(ChatMessage message);
}
