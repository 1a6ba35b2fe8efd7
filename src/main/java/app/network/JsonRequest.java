package app.network;

import app.rest.Call;
import app.rest.RequestListener;

import app.api.GeoFenceAccountApi;
import app.api.RequestFactories;

import app.geofence.GeofenceItem;

import org.json.JSONObject;

import app.request.BaseRequest;

/**
 * Request whose call creates a geofence account from the payload.
 */
public class JsonRequest extends BaseRequest<JSONObject> {
    private GeofenceItem payload;
    private GeoFenceAccountApi requestFactory = RequestFactories.getGeoFenceAccountApi();

    public JsonRequest(
            RequestListener successListener, RequestListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected Call<JSONObject> createCall() {
        // The payload is read when the call is created, so setPayload must come first; otherwise
        // null is sent.
        return requestFactory.createGeoFenceAccount(payload);
    }

    public void setPayload(GeofenceItem payload) {
        this.payload = payload;
    }
}
