/*
 * Builds the vehicle search request from a parameter map converted by ServerConfig.toQueryMap,
 * plus the current time in milliseconds. Because of the time value, each build passes different
 * arguments even with equal params. The API client is made in the constructor, and buildRequest
 * recreates it only if it is null.
 */
package app.tasks;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import app.api.RequestFactories;
import app.api.VehicleSearchApi;

import permissions.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class TimestampedTask extends base.BaseRequest<Object> {
    private VehicleSearchApi api;
    private HashMap<String, String> params;

    public TimestampedTask(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
        api = RequestFactories.createVehicleSearchApi();
    }

    @Override
    protected Observable<Object> buildRequest() {
        if (api == null) {
            api = RequestFactories.createVehicleSearchApi();
        }

        String map = ServerConfig.toQueryMap(params);
        return api.searchVehicles(map, System.currentTimeMillis());
    }
}
