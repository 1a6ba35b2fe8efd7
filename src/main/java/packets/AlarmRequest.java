/*
 * Immutable holder of one endpoint path; PacketSender appends getUrl to the server address and
 * port.
 */
package packets;

/**
 * An endpoint on the monitoring server, given as a path with its query (for example
 * "/handler/SmartPanicsAlarmHandler?..."). PacketSender.register turns it into an id.
 */
public class AlarmRequest {
    private final String url;

    public AlarmRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Sent as the Authorization header when not empty. */
    public String getToken() {
        // Always null here, so PacketSender never adds the header for these requests.
        return null;
    }
}
