/*
 * Handles the server reply for the geofence download that GeofenceTask starts. On success it
 * parses the rows array into Geofence objects and keeps only rows whose parseJson returns true. It
 * then either registers the fences already stored or stores and registers the new list, and
 * reports step 3 to the task's listener. A failed request or a parse exception reports onFailure
 * instead. Every outcome also sends a status message through AlertSender.
 */
package app.tasks;

import android.os.Build;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import app.location.GeofenceHelper;

import http.ResponseCallback;

import license.LicenseManager;

import alerts.AlertSender;

import model.Geofence;

import permissions.DeviceInfo;

import java.util.ArrayList;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeofenceCallback implements ResponseCallback {
    final AlertSender alertSender;
    final GeofenceTask task;

    /**
     * Only an enabled value of exactly 1 counts as on.
     */
    private static final boolean isEnabled(Geofence geofence) {
        return geofence.getEnabled() == 1;
    }

    GeofenceCallback(AlertSender alertSender, GeofenceTask task) {
        this.alertSender = alertSender;
        this.task = task;
    }

    @Override
    public void onResponse(boolean success, String response) {
        ArrayList<Geofence> geofences = new ArrayList<>();
        if (success) {
            // A parse error ends in onFailure and leaves the stored fences untouched.
            try {
                JSONObject data = new JSONObject(response);
                JSONArray rows = data.getJSONArray("rows");
                DeviceInfo.refresh();

                int length = rows.length();
                for (int i = 0; i < length; ++i) {
                    Geofence fence = new Geofence();
                    if (fence.parseJson(rows.getJSONObject(i))) {
                        geofences.add(fence);
                    }
                }
            } catch (Exception e) {
                this.alertSender.send("Geofence: Error - Getting remote geofences: " + e.getMessage());
                e.printStackTrace();
                TaskListener listener = GeofenceTask.getListener(this.task);
                if (listener != null) {
                    listener.onFailure();
                }
                return;
            }

            this.alertSender.send("Geofence: OK - Getting remote geofences:  " + geofences.size());
            RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
            GeofenceHelper helper = new GeofenceHelper(app.getInstance());
            // The stored list is kept when the comparer finds no difference and LicenseManager
            // reports no refresh is required. Otherwise the downloaded list replaces it, even when
            // that list is empty.
            if (!GeofenceHelper.comparer.areDifferent(app.getInstance().getGeocercas(), geofences) && !LicenseManager.isRefreshRequired()) {
                this.alertSender.send("Geofence: Remote geofences are already storaged: " + app.getInstance().getGeocercas().size());
                ArrayList<Geofence> fences = app.getInstance().getGeocercas();
                // Stored fences are registered again only on API level 24 or higher, where
                // java.util.stream is available, and only when at least one is enabled. For
                // example, a stored list whose enabled values are all 0 registers nothing but
                // still reports success.
                if (fences.size() > 0 && Build.VERSION.SDK_INT >= 24) {
                    Stream<Geofence> stream = fences.stream();
                    if (stream.anyMatch(GeofenceCallback::isEnabled)) {
                        helper.addGeofences(app.getInstance().getGeocercas());
                    }
                }
            } else {
                app.getInstance().saveGeocercas(geofences);
                // Registers the list getGeocercas returns after saving, not the local list.
                helper.addGeofences(app.getInstance().getGeocercas());
            }

            TaskListener listener = GeofenceTask.getListener(this.task);
            if (listener != null) {
                listener.onSuccess(3);
            }
        } else {
            TaskListener listener = GeofenceTask.getListener(this.task);
            if (listener != null) {
                listener.onFailure();
            }

            this.alertSender.send("Geofence: Error - Getting remote geofences");
        }

    }
}
