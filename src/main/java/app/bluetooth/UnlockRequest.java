/*
 * Sends an unlock HTTP request for the device in a scan flow and records its state on the
 * connection. While holding the connection's lock, it builds a JSON body with the app id and
 * secret plus hex strings of r1Bytes and r2Bytes. It saves the raw r1 and r2 bytes in storage
 * under the flow context's id, then posts the body to a URL derived from the device address. It
 * keeps the returned request in connection.pendingRequest, and the response goes to
 * UnlockCallback.
 */
package app.bluetooth;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

final class UnlockRequest implements Runnable {
    final ButtonManager.ScanFlow scanFlow;
    final long timestamp;

    UnlockRequest(ButtonManager.ScanFlow scanFlow, long timestamp) {
        this.scanFlow = scanFlow;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        String str;
        synchronized (this.scanFlow.connection) {
            JSONObject payload = new JSONObject();
            try {
                payload.put("appId", this.scanFlow.manager.appId);
                payload.put("appSecret", this.scanFlow.manager.appSecret);
                payload.put("r1", ByteUtils.toHex(this.scanFlow.r1Bytes));
                payload.put("r2", ByteUtils.toHex(this.scanFlow.r2Bytes));
            } catch (JSONException e) {
                ButtonManager.log.error("", e);
            }
            this.scanFlow.manager.store.storage.put(this.scanFlow.context.getId(), "r1", this.scanFlow.r1Bytes);
            this.scanFlow.manager.store.storage.put(this.scanFlow.context.getId(), "r2", this.scanFlow.r2Bytes);
            StringEntity body = null;
            // If encoding fails, body stays null and the post below is still made with it.
            try {
                body = new StringEntity(payload.toString());
                body.setContentType("application/json");
            } catch (UnsupportedEncodingException e) {
                ButtonManager.log.error("", e);
            }
            StringBuilder stringBuilder = new StringBuilder("https://api.flic.io/api/v1/buttons/");
            // The formatted, lowercased address both forms the URL path and is stored as
            // connection.buttonId.
            stringBuilder.append(ByteUtils.formatAddress(this.scanFlow.deviceAddress).toLowerCase());
            stringBuilder.append("/unlock");
            str = stringBuilder.toString();
            this.scanFlow.connection.buttonId = ByteUtils.formatAddress(this.scanFlow.deviceAddress).toLowerCase();
            // Each request gets its own short-timeout client with a Connection: close header.
            HttpClient httpClient = HttpClients.createShortTimeoutClient();
            httpClient.addHeader("Connection", "close");
            this.scanFlow.connection.pendingRequest = httpClient.post(this.scanFlow.manager.context, str, body, "application/json", new UnlockCallback(this));
        }
    }
}
