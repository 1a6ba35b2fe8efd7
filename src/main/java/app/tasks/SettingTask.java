/*
 * Downloads a single setting and saves it in AppPreferences. execute builds the URL from the
 * server address, port, FeatureFlags.settingPath and the query suffix, then sends the request with
 * the stored user token. On success the first row's value is stored and the listener gets step 2.
 * A failed request or any parse error gives onFailure and leaves the stored value as it was.
 */
package app.tasks;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.model.SettingResponse;
import com.renvatro.android.smartpanicsNG.domain.model.SettingRow;

import http.HttpRequest;
import http.ResponseCallback;

import preferences.AppPreferences;

import permissions.FeatureFlags;
import permissions.ServerUrls;

public class SettingTask {
    private HttpRequest request;
    private TaskListener listener;

    static TaskListener getListener(SettingTask settingTask) {
        return settingTask.listener;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void execute(TaskListener listener) {
        this.listener = listener;
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String server = RenvaTroApplication.mAppServerData.getIp();
        String url = server + ":" + port + FeatureFlags.settingPath + ServerUrls.getQuerySuffix(false);
        String token = RenvaTroApplication.getInstance().getAwccUserToken();
        // Unlike the geofence and modules requests, this one passes the token and no RequestMode.
        request = new HttpRequest(url, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    try {
                        Gson gson = new Gson();
                        SettingResponse setting = gson.fromJson(response, SettingResponse.class);
                        // An empty rows list throws here; the catch prints it and reports a
                        // failure to the listener.
                        SettingRow row = (SettingRow) setting.getRows().get(0);
                        // Only row 0 is read; any further rows in the reply are ignored.
                        AppPreferences.setSettingValue(row.getValor());
                        // Step 2 sits between the 1 that ModulesTask reports and the 3 that
                        // GeofenceCallback reports.
                        if (SettingTask.getListener(SettingTask.this) != null) {
                            SettingTask.getListener(SettingTask.this).onSuccess(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (SettingTask.getListener(SettingTask.this) != null) {
                            SettingTask.getListener(SettingTask.this).onFailure();
                        }
                    }
                } else {
                    if (SettingTask.getListener(SettingTask.this) != null) {
                        SettingTask.getListener(SettingTask.this).onFailure();
                    }
                }
            }
        });
        request.execute();
    }
}
