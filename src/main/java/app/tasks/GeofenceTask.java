/*
 * Starts the geofence download. execute stores the listener and builds the URL from the server
 * address and port, a JSON filter on the device id, and the shared query suffix. It then runs an
 * HttpRequest in HYBRID mode whose reply goes to GeofenceCallback. The callback reads the listener
 * back through the static getListener, and cancel stops the request if one was started.
 */
package app.tasks;

import android.net.Uri;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import network.RequestMode;

import http.HttpRequest;

import alerts.AlertSender;

import permissions.DeviceInfo;
import permissions.ServerUrls;

public final class GeofenceTask {
    private HttpRequest request;
    private TaskListener listener;

    public static final TaskListener getListener(GeofenceTask task) {
        return task.listener;
    }

    public final void cancel() {
        HttpRequest asyncHttpRequest = request;
        if (asyncHttpRequest != null) {
            asyncHttpRequest.cancel();
        }
    }

    public final void execute(TaskListener taskListener) {
        this.listener = taskListener;
        String port = String.valueOf(RenvaTroApplication.Companion.getMAppServerData().getPort());
        String server = RenvaTroApplication.Companion.getMAppServerData().getIp();
        String imei = DeviceInfo.getDeviceId(RenvaTroApplication.Companion.getInstance());
        String configuration = ServerUrls.getQuerySuffix(false);
        AlertSender alertSender = new AlertSender();
        String url = server + ":" + port + "/rest/smarttrackgeofense/?limit=1000&filter=" +
                Uri.encode("[{\"property\":\"Imei\",\"value\":\"" + imei + "\"}]") + configuration;

        request = new HttpRequest(url, new GeofenceCallback(alertSender, this), RequestMode.HYBRID);
        request.execute();
    }
}
