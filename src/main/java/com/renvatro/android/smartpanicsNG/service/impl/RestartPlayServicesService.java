/*
 * Everything happens inside one onStartCommand. It enters the foreground with a notification,
 * hands the application's stored geofences to GeofenceHelper, then drops the notification and
 * stops.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import app.location.GeofenceHelper;
import app.location.NotificationHelper;

/**
 * Started (in the foreground) by LocationProviderIntentReceiver when a location provider comes
 * back while the geofences wait to be set up again: registers the stored geofences anew and stops.
 */
public class RestartPlayServicesService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(401, new NotificationHelper(getApplicationContext())
                .createPriorityNotification(getString(R.string.app_name), getString(R.string.label_geofence)).build());
        new GeofenceHelper(this).addGeofences(RenvaTroApplication.getInstance().getGeocercas());
        // stopForeground(true) also removes the notification shown at the start.
        stopForeground(true);
        stopSelf();
        // START_NOT_STICKY means that, if killed, the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }
}
