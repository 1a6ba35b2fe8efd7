package app.network;

import app.api.GeoFenceApi;
import app.api.RequestFactories;

import app.rest.Call;
import app.rest.RequestListener;

import permissions.ServerUrls;

import app.request.BaseRequest;

/**
 * Geofence search by dealer, using the query string.
 */
public class StringRequest extends BaseRequest<String> {
    private String query;
    private GeoFenceApi requestFactory = RequestFactories.getGeoFenceApi();

    public StringRequest(RequestListener successListener, RequestListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    protected Call<String> createCall() {
        // The query and the dealer id are both read at call creation, so a query set later is not
        // used.
        return requestFactory.searchGeoFenceByDealer(1000L, query, ServerUrls.getDealerId());
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
