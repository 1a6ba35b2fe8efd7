/*
 * Runs a chain of connectivity checks that starts with a login and continues through the server's
 * ButtonsLoader request, the account's IconTabsLoader request, the geofence task and the modules
 * task. Each step is started from the callback of the step before it. The two loader steps move on
 * whether they succeed or fail, so only a failure of login, geofences or modules stops the chain.
 * Each of those failures sends an AlertSender message naming the step and then calls
 * TestCallback.onError. The callback is stored by login, so login must be the entry point.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import permissions.AlarmCallbacks;

import app.request.AlertPoster;
import app.request.ButtonsLoader;
import app.request.IconTabsLoader;

import login.LoginResponse;

import app.tasks.GeofenceTask;
import app.tasks.ModulesTask;
import app.tasks.TaskListener;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import api.ApiClient;
import auth.AuthProvider;
import callbacks.ApiCallback;
import credentials.BasicCredentials;
import model.AlertCounts;
import model.AccountResponse;
import alerts.AlertSender;

public class ConnectivityTestRunner {

    /**
     * Receives the outcome of a run: onError from the login, geofence or modules step, or
     * onSuccess once the modules task succeeds.
     */
    public interface TestCallback {
        void onError();
        void onSuccess();
    }

    /**
     * Each of these fields holds the request or task most recently started by its step, and a new
     * run replaces it.
     */
    private AlertPoster loginRequest;
    private ButtonsLoader serverRequest;
    private IconTabsLoader accountRequest;
    private GeofenceTask geofenceTest;
    private ModulesTask moduleTest;

    private TestCallback callback;

    /**
     * Runs only when the server IP is non-empty. The AlertCounts result is not read, and both
     * outcomes continue to testAccount with the same IP.
     */
    private void testServer(String ipAddress) {
        serverRequest = new ButtonsLoader(ApiClient.getInstance(), AuthProvider.getInstance());
        serverRequest.setPanelId(ipAddress);
        serverRequest.execute(new ApiCallback<AlertCounts>() {
            @Override
            public void onSuccess(AlertCounts result) {
                testAccount(ipAddress);
            }

            @Override
            public void onError(Throwable t) {
                testAccount(ipAddress);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Gets the server IP, or is called straight from login when that IP is null or empty, in which
     * case that value becomes the panel id. Both outcomes continue to testGeofences.
     */
    private void testAccount(String ipAddress) {
        accountRequest = new IconTabsLoader(ApiClient.getInstance(), AuthProvider.getInstance());
        accountRequest.setPanelId(ipAddress);
        accountRequest.execute(new ApiCallback<AccountResponse>() {
            @Override
            public void onSuccess(AccountResponse result) {
                testGeofences();
            }

            @Override
            public void onError(Throwable t) {
                testGeofences();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * First step after login whose failure ends the run; the code passed to onSuccess is not
     * examined.
     */
    private void testGeofences() {
        geofenceTest = new GeofenceTask();
        geofenceTest.execute(new TaskListener() {
            @Override
            public void onSuccess(int code) {
                testModules();
            }
            @Override
            public void onFailure() {
                new AlertSender().send("Test step geofences: error");
                callback.onError();
            }
        });
    }

    /**
     * Last step, and the only place that reaches callback.onSuccess.
     */
    private void testModules() {
        moduleTest = new ModulesTask();
        moduleTest.execute(new TaskListener() {
            @Override
            public void onSuccess(int code) {
                callback.onSuccess();
            }
            @Override
            public void onFailure() {
                new AlertSender().send("Test step modules: error");
                callback.onError();
            }
        });
    }

    /**
     * Stores callback before making any request, so every later step can report through it.
     */
    public void login(TestCallback callback, BasicCredentials credentials) {
        this.callback = callback;
        loginRequest = new AlertPoster(ApiClient.getInstance(), AuthProvider.getInstance());
        loginRequest.setPayload(credentials);
        loginRequest.execute(new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse result) {
                // Application state is updated before the checks run: the response is stored,
                // images are downloaded with an empty refresh handler, and the tracking and power
                // button services are refreshed, all before mAppServerData is read.
                RenvaTroApplication.getInstance().setLoginResponse(result, false);
                RenvaTroApplication.getInstance().downloadImages(new AlarmCallbacks() {
                    @Override
                    public void onRefresh() {
                    }
                });
                RenvaTroApplication.getInstance().updateTrackingService();
                RenvaTroApplication.getInstance().updatePowerButtonService();
                String server = RenvaTroApplication.mAppServerData.getIp();
                if (server != null && !server.isEmpty()) {
                    testServer(server);
                } else {
                    testAccount(server);
                }
            }

            @Override
            public void onError(Throwable t) {
                new AlertSender().send("Test step login: error");
                callback.onError();
            }

            @Override
            public void onComplete() {
            }
        });
    }
}
