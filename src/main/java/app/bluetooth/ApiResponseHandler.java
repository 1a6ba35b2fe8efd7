/*
 * Turns the JSON client's callbacks into four outcomes for subclasses: handleSuccess for a 200
 * JSON object, onHttpError for a JSON error body, onUnknownHost when the host lookup failed, and
 * onFailure for everything else. Every callback first logs its tag, status and body. All of them
 * are final, so a subclass can only plug into the outcome hooks.
 */
package app.bluetooth;

import java.net.UnknownHostException;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONObject;

abstract class ApiResponseHandler extends JsonResponseCallback {

    private static final ByteUtils.Logger log = ByteUtils.Logger.getLogger(ApiResponseHandler.class);

    /**
     * Prefixed to every debug line so that log output can be matched to the request that produced
     * it.
     */
    private String tag;

    public ApiResponseHandler(String tag) {
        this.tag = tag;
    }

    @Override
    public final void onStringFailure(int statusCode, String responseString, Throwable throwable) {
        log.debug("API", tag + ", Statuscode: " + statusCode + ", ResponseString: " + responseString + ", Throwable: " + throwable);
        if (throwable instanceof UnknownHostException)
            onUnknownHost();
        else
            onFailure();
    }

    @Override
    public final void onJsonArrayFailure(int statusCode, Throwable throwable, JSONArray response) {
        log.debug("API", tag + ", Statuscode: " + statusCode + ", ResponseString: " + (response == null ? "" : response.toString()) + ", Throwable: " + throwable);
        if (throwable instanceof UnknownHostException)
            onUnknownHost();
        else
            onFailure();
    }

    @Override
    public final void onJsonFailure(int statusCode, Throwable throwable, JSONObject response) {
        log.debug("API", tag + ", Statuscode: " + statusCode + ", ResponseString: " + (response == null ? "" : response.toString()) + ", Throwable: " + throwable);

        try{
            // A null throwable, or an HttpResponseException with a body, means the server
            // answered. getInt and getString throw when code or error is missing or has the wrong
            // type, and the empty catch then sends the call to the generic branch below.
            if ((throwable == null || throwable instanceof HttpResponseException) && response != null) {
                // Only treated as an HTTP error when the body carries both error fields
                response.getInt("code");
                response.getString("error");
                onHttpError(statusCode);
                return;
            }
        } catch (Exception ignored) {

        }

        if (throwable instanceof UnknownHostException)
            onUnknownHost();
        else
            onFailure();
    }

    @Override
    public final void onJsonArraySuccess(int statusCode, JSONArray response) {
        log.debug("API", tag + ", Statuscode: " + statusCode + ", JSONArray: " + (response == null ? "" : response.toString()));
        onFailure();
    }

    @Override
    public final void onJsonSuccess(int statusCode, JSONObject response) {
        log.debug("API", tag + ", Statuscode: " + statusCode + ", JSONObject: " + (response == null ? "" : response.toString()));
        // Only exactly 200 counts, so a 201 or 204 with a JSON body goes to onFailure.
        if (statusCode == 200) {
            handleSuccess(response);
        } else {
            onFailure();
        }
    }

    /**
     * Reports failure unless a subclass overrides it, so a handler that expects data must override
     * this to see the response.
     */
    protected void handleSuccess(JSONObject response) {
        onFailure();
    }

    protected abstract void onHttpError(int statusCode);
    protected abstract void onUnknownHost();
    protected abstract void onFailure();
}
