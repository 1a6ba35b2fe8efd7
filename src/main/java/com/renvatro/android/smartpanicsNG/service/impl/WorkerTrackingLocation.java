/*
 * WorkManager worker that starts location updates through an injected TrackingLocationManager and
 * posts an ongoing notification that reopens the app at SplashActivity. doWork runs both steps
 * synchronously and reports success once they return; an exception from either step turns into
 * failure. The constructor takes a third argument, so WorkManager's default reflective factory
 * cannot build this worker, and a custom WorkerFactory must supply the manager.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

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

import com.renvatro.android.PanicAssistant.R;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

import helpers.NotificationHelper;

import tracking.TrackingLocationManager;

public final class WorkerTrackingLocation extends Worker {

    private final Context context;
    private final WorkerParameters workerParams;
    private final TrackingLocationManager locationManager;

    public WorkerTrackingLocation(
            Context appContext,
            WorkerParameters workerParams,
            TrackingLocationManager locationManager) {
        super(appContext, workerParams);
        this.context = appContext;
        this.workerParams = workerParams;
        this.locationManager = locationManager;
    }

    @Override
    public ListenableWorker.Result doWork() {
        final String TAG = "spTag";
        Exception e = null;
        try {
            // Updates start before the notification, so if startLocationUpdates throws, no
            // notification is posted.
            locationManager.startLocationUpdates();
            showTrackingNotification();
            Log.d(TAG, "doWork starting");
            // Success only means updates were requested; the worker does not wait for any
            // location.
            return ListenableWorker.Result.success();
        } catch (Exception ex) {
            e = ex;
            Log.d(TAG, "doWork exception: " + e.getLocalizedMessage());
            return ListenableWorker.Result.failure();
        }
    }

    private void showTrackingNotification() {
        Context aContext = context;
        Intent notificationIntent = new Intent(aContext, SplashActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        // The MAIN action with the LAUNCHER category makes a tap open the app as a home-screen
        // launch would.
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // FLAG_IMMUTABLE is required for PendingIntents when targeting Android 12 or later;
        // request code 0 is the only one used here.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE);

        String title = context.getResources().getString(R.string.notification_tracking_desc);
        Context applicationContext = getApplicationContext();
        NotificationHelper notificationHelper = new NotificationHelper(applicationContext);
        String appTitle = aContext.getResources().getString(R.string.app_name);
        NotificationCompat.Builder builder = notificationHelper.createBuilder(appTitle, title);
        // Ongoing with no auto-cancel, so the user can't swipe it away and tapping it doesn't
        // remove it.
        builder.setOngoing(true);
        builder.setAutoCancel(false);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();

        NotificationManagerCompat manager = NotificationManagerCompat.from(aContext);
        // A fixed id makes each run replace the same notification instead of stacking new ones.
        int uniqueNotificationId = 400;
        manager.notify(uniqueNotificationId, notification);
    }
}
