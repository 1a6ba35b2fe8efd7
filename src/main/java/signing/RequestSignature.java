/*
 * Fixes the time and nonce when an instance is created, so the getters and the hash of one
 * instance always agree. Each request needs a new instance.
 */
package signing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * The signature headers of one authorised request (ApiClientFactory): the time (_t, epoch
 * milliseconds), a random nonce (_n) and the hash (_h, SHA-256 in hex) of token, method, URL, time
 * and nonce.
 */
public class RequestSignature {
    private final String token;
    private final String method;
    private final String url;
    private final String timestamp = String.valueOf(System.currentTimeMillis());
    private final String nonce = UUID.randomUUID().toString();

    public RequestSignature(String token, String method, String url) {
        this.token = token;
        this.method = method;
        this.url = url;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public String getHash() throws NoSuchAlgorithmException {
        // Joins the five strings with no separator and hashes their UTF-8 bytes; a null field adds
        // the text "null".
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest((token + method + url + timestamp + nonce).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // "%02x" gives two lower-case hex digits per byte, negative bytes included (-1 gives
            // "ff"), so the result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
