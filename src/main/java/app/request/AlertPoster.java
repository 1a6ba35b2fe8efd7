package app.request;

import login.LoginResponse;

import async.Call;
import async.Callback2;

import com.google.gson.Gson;

import credentials.BasicCredentials;

import app.api.ApiClient;
import app.api.RequestFactories;

import base.BaseRequest;

public class AlertPoster extends BaseRequest<LoginResponse> {

    private final ApiClient client = RequestFactories.getApiClient();
    private BasicCredentials payload;

    public AlertPoster(Callback2 success, Callback2 failure) {
        super(success, failure);
    }

    @Override
    protected Call<LoginResponse> load() {
        // setPayload has to run before load; the payload is turned into JSON only here, and null
        // becomes "null".
        return client.send(new Gson().toJson(payload));
    }

    public void setPayload(BasicCredentials payload) {
        this.payload = payload;
    }
}
