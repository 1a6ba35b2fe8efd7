/*
 * Builds server strings: the base URL from the saved address and port, and the JSON filter
 * parameter from a map of properties.
 */
package permissions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

import app.prefs.AppSettings;

/**
 * The configured monitoring server and its query format.
 */
public class ServerConfig {

    /** "<scheme>://<host>:<port>" as saved in the connection step. */
    public static String getBaseUrl() {
        // The address and port are read on every call, so a change saved in the connection step
        // takes effect at once.
        return AppSettings.getServerAddress() + ":" + AppSettings.getPort();
    }

    /**
     * The server's filter parameter for the given properties: {"GrupoId": "7"} gives
     * [{"property":"GrupoId","value":"7"}]. No properties give [].
     */
    public static String toQueryMap(Map<String, String> params) {
        JSONArray filter = new JSONArray();
        if (params != null) {
            try {
                // Entries come out in the map's own iteration order, one object per entry.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    filter.put(new JSONObject().put("property", entry.getKey()).put("value", entry.getValue()));
                }
            } catch (org.json.JSONException e) {
                // A JSONException, for example from a null key, becomes an unchecked
                // IllegalArgumentException, so callers need no try block.
                throw new IllegalArgumentException(e);
            }
        }
        return filter.toString();
    }
}
