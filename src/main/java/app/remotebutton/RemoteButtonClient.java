/*
 * Turns each RemoteButtonApi call into one HTTP request on the same table path. The two lookups
 * share search, which filters on one column; register, update and getButtonStatus post, update or
 * delete a single record. Request bodies come from record, and text adapts the transport's success
 * flag and body to the RequestCallback's onResult or onError.
 */
package app.remotebutton;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

import callbacks.RequestCallback;
import http.ConfigUpdateTask;
import http.GeofenceDeleteRequest;
import http.GeofencePostRequest;
import http.HttpRequest;
import http.ResponseCallback;
import network.RequestMode;
import permissions.ServerConfig;
import permissions.ServerUrls;

/** RemoteButtonApi over HTTP on the monitoring server ("<ip>:<port>/rest/p_SpRemoteBtn"). */
public class RemoteButtonClient implements RemoteButtonApi {

    private static final String PATH = "/rest/p_SpRemoteBtn";

    @Override
    public void setButtonAction(RequestCallback callback, String ip, int port, String imei, String token) {
        search(callback, ip, port, "srb_spimei", imei, token);
    }

    @Override
    public void checkButtonAssociation(RequestCallback callback, String ip, int port, String buttonUuid, String token) {
        search(callback, ip, port, "srb_button_uuid", buttonUuid, token);
    }

    @Override
    public void registerButton(RequestCallback callback, String ip, int port, String buttonUuid, String action,
                               String buttonName, String imei, String token) {
        // A new row has no Id. The button name is sent only here, never on update.
        String body = record(null, buttonUuid, action, buttonName, imei);
        new GeofencePostRequest(ip + ":" + port + PATH + ServerUrls.getQuerySuffix(true), "application/json", body,
                token, text(callback)).execute();
    }

    @Override
    public void updateButton(RequestCallback callback, String ip, int port, String id, String buttonUuid, String action,
                             String recordId, String imei, String token) {
        // The path carries id while the body's Id field carries recordId; the button name is left
        // out of the body.
        String body = record(recordId, buttonUuid, action, null, imei);
        new ConfigUpdateTask(ip + ":" + port + PATH + "/" + id + ServerUrls.getQuerySuffix(true), "application/json",
                body, token, text(callback)).execute();
    }

    @Override
    public void getButtonStatus(RequestCallback callback, String ip, int port, String token, String id) {
        // Unlike the other calls, this one does not go through text: onResult always receives the
        // Boolean success flag, and onError is never called.
        new GeofenceDeleteRequest(ip + ":" + port + PATH + "/" + id + ServerUrls.getQuerySuffix(true),
                (success, response) -> callback.onResult(success), RequestMode.HYBRID).execute();
    }

    private void search(RequestCallback callback, String ip, int port, String column, String value, String token) {
        // The filter is passed through Uri.encode so that reserved characters in it cannot break
        // the query string.
        String filter = ServerConfig.toQueryMap(Collections.singletonMap(column, value));
        new HttpRequest(ip + ":" + port + PATH + "?filter=" + Uri.encode(filter) + ServerUrls.getQuerySuffix(false),
                token, text(callback)).execute();
    }

    private static String record(String id, String buttonUuid, String action, String buttonName, String imei) {
        try {
            JSONObject row = new JSONObject();
            // A null id or name leaves the key out of the object instead of writing a JSON null.
            if (id != null) row.put("Id", id);
            row.put("srb_button_uuid", buttonUuid);
            row.put("srb_action", action);
            if (buttonName != null) row.put("srb_button_name", buttonName);
            row.put("srb_spimei", imei);
            return row.toString();
        } catch (JSONException e) {
            // JSONException is a checked exception; rethrowing it unchecked keeps it out of the
            // callers' signatures.
            throw new IllegalArgumentException(e);
        }
    }

    private static ResponseCallback text(RequestCallback callback) {
        return (success, response) -> {
            if (success) callback.onResult(response);
            else callback.onError();
        };
    }
}
