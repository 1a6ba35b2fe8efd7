/*
 * Request that creates a geofence account: buildRequest passes the stored GeofenceItem to
 * GeoFenceAccountApi.createGeoFenceAccount and returns the resulting JSONObject stream. setPayload
 * must be called before the base class builds the request, since the field is read only then.
 */
package app.network;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import app.api.GeoFenceAccountApi;
import app.api.RequestFactories;

import geofence.GeofenceItem;

import org.json.JSONObject;

import base.BaseRequest;

public class JsonRequest extends BaseRequest<JSONObject> {
    private GeofenceItem payload;
    /**
     * The API is taken from RequestFactories when each request object is constructed.
     */
    private GeoFenceAccountApi requestFactory = RequestFactories.getGeoFenceAccountApi();

    public JsonRequest(
            Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<JSONObject> buildRequest() {
        return requestFactory.createGeoFenceAccount(payload);
    }

    public void setPayload(GeofenceItem payload) {
        this.payload = payload;
    }
}
