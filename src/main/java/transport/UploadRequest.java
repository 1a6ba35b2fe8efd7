/*
 * Takes the token at construction and returns it from getToken, overriding AlarmRequest's token
 * for this request.
 */
package transport;

import packets.AlarmRequest;

/** An upload endpoint on the monitoring server, sent with the user's token. */
public class UploadRequest extends AlarmRequest {
    private final String token;

    public UploadRequest(String url, String token) {
        super(url);
        this.token = token;
    }

    @Override
    public String getToken() {
        return token;
    }
}
