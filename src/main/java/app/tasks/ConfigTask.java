/*
 * Sends stored credentials as a login request. The constructor creates the login API client only
 * when both server and port are non-null, and setRequest stores the credentials. buildRequest
 * serializes the credentials to a JSON string with Gson and passes that string to api.send.
 */
package app.tasks;

import io.reactivex.Observable;
import io.reactivex.Scheduler;

import credentials.BasicCredentials;

import com.google.gson.Gson;

import login.LoginResponse;

import app.api.ApiClient;
import app.api.RequestFactories;

public class ConfigTask extends base.BaseRequest<LoginResponse> {
    private ApiClient api;
    private BasicCredentials request;

    public ConfigTask(Scheduler executorThread, Scheduler uiThread, String server, String port) {
        super(executorThread, uiThread);
        if (server != null && port != null) {
            api = RequestFactories.createLoginApi(server, port);
        }
    }

    @Override
    protected Observable<LoginResponse> buildRequest() {
        Gson gson = new Gson();
        String sr = gson.toJson(request);
        return api.send(sr);
    }

    public void setRequest(BasicCredentials request) {
        this.request = request;
    }
}
