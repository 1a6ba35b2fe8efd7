/*
 * Turns the credentials into JSON with Gson when the request is built and passes the text to the
 * shared ApiClient, which gives back a LoginResponse. The two schedulers are handed to
 * BaseRequest.
 */
package usecase;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.RequestFactories;
import base.BaseRequest;
import credentials.BasicCredentials;
import io.reactivex.Observable;
import io.reactivex.Scheduler;
import login.LoginResponse;

/**
 * Logs in on the stored server with the user's name and phone, sent as JSON.
 */
public class LoginUseCase extends BaseRequest<LoginResponse> {

    /**
     * The client is fetched once, when the use case is created.
     */
    private final ApiClient client = RequestFactories.getApiClient();
    private BasicCredentials params;

    public LoginUseCase(Scheduler executorThread, Scheduler uiThread) {
        super(executorThread, uiThread);
    }

    @Override
    protected Observable<LoginResponse> buildRequest() {
        // setParams has to run before execute; a null payload is sent as the JSON text "null".
        return client.send(new Gson().toJson(params));
    }

    public void setParams(BasicCredentials params) {
        this.params = params;
    }
}
