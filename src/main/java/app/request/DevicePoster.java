/*
 * Sends an ExtendedCredentials payload to the API as a JSON string and yields the reply as a
 * LoginResponse. buildRequest serializes the payload held at that moment, so setPayload has to
 * come first; without it the body sent is the JSON literal null.
 */
package app.request;

import login.LoginResponse;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import com.google.gson.Gson;

import credentials.ExtendedCredentials;

import app.api.ApiClient;
import app.api.RequestFactories;

import base.BaseRequest;

public class DevicePoster extends BaseRequest<LoginResponse> {

    private final ApiClient client = RequestFactories.getApiClient();
    private ExtendedCredentials payload;

    public DevicePoster(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<LoginResponse> buildRequest() {
        return client.send(new Gson().toJson(payload));
    }

    public void setPayload(ExtendedCredentials payload) {
        this.payload = payload;
    }
}
