package app.tasks;

import J8.e_2;
import J8.h_2;

import app.api.RequestFactories;
import app.api.VehicleSearchApi;

import permissions.ServerConfig;

import java.util.HashMap;
import java.util.Map;

public class TimestampedTask extends base.BaseRequest<Object> {
    private VehicleSearchApi api;
    private HashMap<String, String> params;

    public TimestampedTask(h_2 executorThread, h_2 uiThread) {
        super(executorThread, uiThread);
        api = RequestFactories.createVehicleSearchApi();
    }

    @Override
    protected e_2<Object> buildRequest() {
        // The constructor already sets the API; this only recreates it when it is missing.
        if (api == null) {
            api = RequestFactories.createVehicleSearchApi();
        }

        Map<String, String> map = ServerConfig.toQueryMap(params);
        // The current time goes with each request, so repeated searches never send identical
        // arguments.
        return api.searchVehicles(map, System.currentTimeMillis());
    }
}
