/*
 * Wraps a geofence delete call as a BaseRequest that runs on the schedulers it is given.
 */
package remote;

import app.api.GeoFenceApi;
import app.api.RequestFactories;
import base.BaseRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Deletes a dealer geofence: DELETE Rest/GeoFense/{id}.
 */
public class GeofenceRemoveRequest extends BaseRequest<String> {
    /**
     * Must be set with setId before the request is built, because buildRequest reads it then.
     */
    private String id;
    private final GeoFenceApi api = RequestFactories.getGeoFenceApi();

    public GeofenceRemoveRequest(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<String> buildRequest() {
        // The current time in milliseconds is passed as the second argument, so the value differs
        // on each call.
        return api.deleteGeoFence(id, System.currentTimeMillis());
    }

    public void setId(String id) {
        this.id = id;
    }
}
