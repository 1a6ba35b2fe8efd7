package com.renvatro.android.smartpanicsNG.service.workers;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.tracking.LocationTracker;
import app.location.NotificationHelper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;


/**
 * Worker that starts location tracking and posts a notification. It drives the application's
 * LocationTracker, so the application's stopTrackingService stops what this worker started.
 */
public final class WorkerTrackingLocation extends Worker {

    private final Context workerContext;
    private final WorkerParameters workerParams;
    private final LocationTracker locationManager;

    public WorkerTrackingLocation(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.workerContext = appContext;
        this.workerParams = workerParams;
        this.locationManager = RenvaTroApplication.getInstance().getLocationManager();
    }

    /**
     * Clicking the notification opens SplashActivity as a launcher-style entry. Ongoing and no
     * auto-cancel keep the notification until it is removed by code, and the fixed id makes a
     * repeat run replace the notification instead of adding another.
     */
    private final void showForegroundNotification() {
        Intent notificationIntent = new Intent(workerContext, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 with FLAG_IMMUTABLE: the system cannot change the wrapped Intent when the
        // PendingIntent is sent.
        PendingIntent pendingIntent = PendingIntent.getActivity(workerContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        String notificationTitle = workerContext.getResources().getString(R.string.libraryService);
        String notificationContent = workerContext.getResources().getString(R.string.makeDefaultAlert);

        // Use our NotificationHelper
        NotificationHelper nHelper = new NotificationHelper(getApplicationContext());
        NotificationCompat.Builder builder = nHelper.createPriorityNotification(notificationTitle, notificationContent);
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.build();

        NotificationManagerCompat.from(
                workerContext).notify(400, notification);
    }

    @Override
    public ListenableWorker.Result doWork() {
        ListenableWorker.Result result = null;
        try {
            // Start tracking
            locationManager.startTracking();

            // Show notification
            showForegroundNotification();

            Log.d("spTag", "doWork starting");
            result = ListenableWorker.Result.success();
        } catch (Exception e) {
            Log.d("spTag", "doWork exception: " + e.getLocalizedMessage());
            result = ListenableWorker.Result.failure();
        }

        return result;
    }
}
