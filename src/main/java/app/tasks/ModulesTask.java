/*
 * Refreshes which security modules are available and records them as three flags in
 * AlarmAvailability. execute first checks the stored user token; when the token is empty, the
 * listener gets step 1 at once and no request is sent. Otherwise it requests the module list in
 * HYBRID mode and parses it with Gson. It resets the three flags to 0, sets each to 1 if a
 * matching module is reported available, and then reports step 1. A failed request reports
 * onFailure and leaves the flags unchanged.
 */
package app.tasks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.SecurityModule;

import network.RequestMode;

import http.HttpRequest;
import http.ResponseCallback;

import awcc.AlarmAvailability;

import permissions.ServerUrls;

import java.lang.reflect.Type;
import java.util.List;

public class ModulesTask {
    private HttpRequest request;
    private TaskListener listener;

    static TaskListener getListener(ModulesTask modulesTask) {
        return modulesTask.listener;
    }

    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    public void execute(TaskListener listener) {
        this.listener = listener;
        String accessKey = RenvaTroApplication.getInstance().getAwccUserToken();
        if (accessKey.equals("")) {
            if (this.listener != null) {
                this.listener.onSuccess(1);
            }
            return;
        }
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String server = RenvaTroApplication.mAppServerData.getIp();
        String url = server + ":" + port + "/Rest/Security/Modules" + ServerUrls.getQuerySuffix(true);
        request = new HttpRequest(url, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    try {
                        Type type = new TypeToken<List<SecurityModule>>(){}.getType();
                        // An empty response body makes Gson return null, so the loop below throws
                        // and control moves to the catch.
                        List<SecurityModule> modules = new Gson().fromJson(response, type);
                        // Resetting before the loop means a module missing from the reply ends up
                        // 0 instead of keeping an earlier value.
                        AlarmAvailability.setAwcc(0);
                        AlarmAvailability.setVideo(0);
                        AlarmAvailability.setTrackGuard(0);
                        // Keys match exactly and case-sensitively, and a flag set to 1 stays 1
                        // even if a later entry with the same key is unavailable. For example,
                        // TrackGuardMonitoreo available and Video unavailable give TrackGuard 1,
                        // Video 0 and Awcc 0.
                        for (SecurityModule module : modules) {
                            if (module.getKeyReference().equals("AWCC") && module.getAvailable()
                            ) {
                                AlarmAvailability.setAwcc(1);
                            }
                            if (module.getKeyReference().equals("Video") && module.getAvailable()
                            ) {
                                AlarmAvailability.setVideo(1);
                            }
                            // Either of two keys turns on the TrackGuard flag; && binds tighter
                            // than ||, so each availability check applies to its own key.
                            if (module.getKeyReference().equals("TrackGuard") && module.getAvailable()
                                    || module.getKeyReference().equals("TrackGuardMonitoreo") && module.getAvailable()
                            ) {
                                AlarmAvailability.setTrackGuard(1);
                            }
                        }
                        if (ModulesTask.getListener(ModulesTask.this) != null) {
                            ModulesTask.getListener(ModulesTask.this).onSuccess(1);
                        }
                    } catch (Exception e) {
                        // On any parse failure every flag is forced to 0 and the listener is told
                        // of the failure.
                        AlarmAvailability.setAwcc(0);
                        AlarmAvailability.setVideo(0);
                        AlarmAvailability.setTrackGuard(0);
                        e.printStackTrace();
                        if (ModulesTask.getListener(ModulesTask.this) != null) {
                            ModulesTask.getListener(ModulesTask.this).onFailure();
                        }
                    }
                } else {
                    if (ModulesTask.getListener(ModulesTask.this) != null) {
                        ModulesTask.getListener(ModulesTask.this).onFailure();
                    }
                }
            }
        }, RequestMode.HYBRID);
        request.execute();
    }
}
