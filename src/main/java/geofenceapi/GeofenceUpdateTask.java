/*
 * Has the same shape as the create task, but the row id comes from the payload. buildRequest calls
 * payload.getId(), so a payload with its id set must be given first.
 */
package geofenceapi;

import app.api.GeoFenceApi;
import app.api.RequestFactories;
import base.BaseRequest;
import geofence.GeofenceCircleRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Updates a dealer geofence: PUT Rest/GeoFense/{id} with the payload, whose id names the row.
 */
public class GeofenceUpdateTask extends BaseRequest<String> {
    private GeofenceCircleRequest payload;
    private final GeoFenceApi api = RequestFactories.getGeoFenceApi();

    public GeofenceUpdateTask(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<String> buildRequest() {
        // The same id goes into both the path and the body.
        return api.updateGeoFence(payload.getId(), System.currentTimeMillis(), payload);
    }

    public void setPayload(GeofenceCircleRequest payload) {
        this.payload = payload;
    }
}
