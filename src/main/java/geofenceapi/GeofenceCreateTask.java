/*
 * A one-shot request that BaseRequest runs on the given schedulers. setPayload must be called
 * before the request is built, because buildRequest reads the field at that moment.
 */
package geofenceapi;

import app.api.GeoFenceApi;
import app.api.RequestFactories;
import base.BaseRequest;
import geofence.GeofenceCircleRequest;
import io.reactivex.Observable;
import io.reactivex.Scheduler;

/**
 * Creates a dealer geofence: POST Rest/GeoFense/ with the payload; the answer is the new row.
 */
public class GeofenceCreateTask extends BaseRequest<String> {
    private GeofenceCircleRequest payload;
    /**
     * Taken from RequestFactories when the task is constructed.
     */
    private final GeoFenceApi api = RequestFactories.getGeoFenceApi();

    public GeofenceCreateTask(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<String> buildRequest() {
        return api.createGeoFence(System.currentTimeMillis(), payload);
    }

    public void setPayload(GeofenceCircleRequest payload) {
        this.payload = payload;
    }
}
