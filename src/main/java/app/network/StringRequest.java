/*
 * Request that searches geofences by dealer: buildRequest calls searchGeoFenceByDealer with 1000L,
 * the stored query and the dealer id from ServerUrls. setQuery must come before the request is
 * built, since the query is read only at that point.
 */
package app.network;

import app.api.GeoFenceApi;
import app.api.RequestFactories;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import permissions.ServerUrls;

import base.BaseRequest;

public class StringRequest extends BaseRequest<String> {
    private String query;
    private GeoFenceApi requestFactory = RequestFactories.getGeoFenceApi();

    public StringRequest(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<String> buildRequest() {
        return requestFactory.searchGeoFenceByDealer(1000L, query, ServerUrls.getDealerId());
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
