// A stand-in for Play services' GeofencingClient (play-services-location), for runs here: watches Android's LocationManager and sends the PendingIntent on a transition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofencingClient {
    private static final int ENTER = 1, EXIT = 2, DWELL = 4;

    /** The geofences added in this process, whichever client added them. */
    private static final List<Watched> watched = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static LocationListener listener;
    /** The LocationManager the listener watches: another one means another run of the app, whose geofences start anew. */
    private static LocationManager listened;

    private final Context context;
    private final LocationManager locationManager;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static final class Watched {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;
        Runnable dwell;

        Watched(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        try {
            Location last = null;
            for (String provider : FusedLocationProviderClient.PROVIDERS) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
            }
            if (listened != locationManager) {
                watched.clear();
                listener = null;
                listened = locationManager;
            }
            if (listener == null) {
                listener = this::onLocation;
                for (String provider : FusedLocationProviderClient.PROVIDERS) {
                    if (locationManager.getAllProviders().contains(provider)) {
                        // Every fix from these providers comes with no minimum time or distance
                        // and is tested at once, so transitions fire as soon as a fix arrives;
                        // Play services may hold alerts back by its notification responsiveness.
                        locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                    }
                }
            }
            for (Geofence geofence : request.geofences) {
                remove(pendingIntent, geofence.requestId);
                watched.add(new Watched(geofence, pendingIntent, request.initialTrigger));
            }
            if (last != null) onLocation(last);
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        remove(pendingIntent, null);
        if (watched.isEmpty() && listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
        return Tasks.forResult(null);
    }

    /** Drops the geofences sent to pendingIntent, all of them or the one with requestId. */
    private static void remove(PendingIntent pendingIntent, String requestId) {
        for (Watched w : new ArrayList<>(watched)) {
            if (w.pendingIntent.equals(pendingIntent) && (requestId == null || requestId.equals(w.geofence.requestId))) {
                if (w.dwell != null) main.removeCallbacks(w.dwell);
                watched.remove(w);
            }
        }
    }

    private void onLocation(Location location) {
        for (Watched w : new ArrayList<>(watched)) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), w.geofence.latitude, w.geofence.longitude, distance);
            boolean inside = distance[0] <= w.geofence.radius;
            Boolean was = w.inside;
            w.inside = inside;
            // The first fix after adding fires only the transitions of the initial trigger.
            int allowed = was == null ? w.geofence.transitionTypes & w.initialTrigger : w.geofence.transitionTypes;
            if (inside && !Boolean.TRUE.equals(was)) {
                if ((allowed & ENTER) != 0) send(w, ENTER, location);
                if ((allowed & DWELL) != 0) {
                    w.dwell = () -> {
                        w.dwell = null;
                        if (watched.contains(w) && Boolean.TRUE.equals(w.inside)) send(w, DWELL, location);
                    };
                    main.postDelayed(w.dwell, w.geofence.loiteringDelayMs);
                }
            } else if (!inside && !Boolean.FALSE.equals(was)) {
                if (w.dwell != null) main.removeCallbacks(w.dwell);
                w.dwell = null;
                if ((allowed & EXIT) != 0) send(w, EXIT, location);
            }
        }
    }

    private void send(Watched w, int transition, Location location) {
        // Each intent here names a single geofence, where Play services may list several geofences
        // crossed by the same fix in one event.
        Intent extras = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<>(Collections.singletonList(w.geofence.requestId)))
                .putExtra(GeofencingEvent.EXTRA_LOCATION, location);
        try {
            w.pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            remove(w.pendingIntent, null);
        }
    }
}
