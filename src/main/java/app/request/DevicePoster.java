package app.request;

import login.LoginResponse;

import async.Call;
import async.Callback2;

import com.google.gson.Gson;

import credentials.ExtendedCredentials;

import app.api.ApiClient;
import app.api.RequestFactories;

import base.BaseRequest;

public class DevicePoster extends BaseRequest<LoginResponse> {

    private final ApiClient client = RequestFactories.getApiClient();
    private ExtendedCredentials payload;

    public DevicePoster(Callback2 success, Callback2 failure) {
        super(success, failure);
    }

    @Override
    protected Call<LoginResponse> load() {
        // Serialized at load time, so setPayload must precede it; a null payload is sent as the
        // JSON text "null".
        return client.send(new Gson().toJson(payload));
    }

    public void setPayload(ExtendedCredentials payload) {
        this.payload = payload;
    }
}
