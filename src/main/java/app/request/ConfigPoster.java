package app.request;

import login.LoginResponse;

import async.Call;
import async.Callback2;

import com.google.gson.Gson;

import payload.ApiRequest;

import app.api.ApiClient;
import app.api.RequestFactories;

import base.BaseRequest;

public class ConfigPoster extends BaseRequest<LoginResponse> {

    private final ApiClient client = RequestFactories.getApiClient();
    private ApiRequest payload;

    public ConfigPoster(Callback2 success, Callback2 failure) {
        super(success, failure);
    }

    @Override
    protected Call<LoginResponse> load() {
        // The payload is serialized only when load runs, so setPayload must come first; Gson
        // writes a null payload as "null".
        return client.send(new Gson().toJson(payload));
    }

    public void setPayload(ApiRequest payload) {
        this.payload = payload;
    }
}
