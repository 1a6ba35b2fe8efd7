/*
 * Both public calls encode their input and delegate to get. get builds the full URL from the
 * server data plus the suffix ServerUrls gives for false, sends it with the login token and parses
 * the reply with Gson into the requested type. Each call returns the started HttpRequest to its
 * caller.
 */
package permissions;

import android.net.Uri;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetails;
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PredictionsResponse;

import http.HttpRequest;

/**
 * Address search on the monitoring server: the suggestions for a typed text
 * (rest/address/autocomplete) and the position of a chosen suggestion (rest/address/details). The
 * listener gets the answer on the main thread, or null when the server can't be reached or
 * answers something else.
 */
public class AddressLookup {

    public interface Listener<T> {
        void onResult(T result);
    }

    public static HttpRequest searchPredictions(String text, Listener<PredictionsResponse> listener) {
        // Uri.encode turns "main st" into input=main%20st.
        return get("/rest/address/autocomplete?input=" + Uri.encode(text), PredictionsResponse.class, listener);
    }

    public static HttpRequest fetchPlaceDetails(String placeId, Listener<PlaceDetails> listener) {
        return get("/rest/address/details?place_id=" + Uri.encode(placeId), PlaceDetails.class, listener);
    }

    static <T> HttpRequest get(String path, final Class<T> type, final Listener<T> listener) {
        // No scheme is added here, unlike in PacketSender, so the stored address is used as it is.
        String url = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort()
                + path + ServerUrls.getQuerySuffix(false);
        HttpRequest request = new HttpRequest(url, RenvaTroApplication.mAppConfigData.getLoginToken(), (success, response) -> {
            T result = null;
            if (success) {
                try {
                    result = new Gson().fromJson(response, type);
                } catch (RuntimeException e) {
                    result = null;
                }
            }
            listener.onResult(result);
        });
        request.execute();
        return request;
    }
}
