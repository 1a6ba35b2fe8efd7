/*
 * Keeps the device's registered geofences in step with a list of model geofences, and starts or
 * stops location tracking around them. addGeofences first removes every geofence tied to one
 * shared broadcast PendingIntent. Its remove callback then stops tracking, converts the enabled
 * entries and registers them against that same PendingIntent. On success it clears flags in the
 * "CONFIG" preferences and starts the tracker and the tracking service. removeGeofences only
 * removes, and records the result in the same preferences; the nested comparer tells whether a
 * fresh list differs from the current one.
 */
package app.location;

import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.Task;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.receiver.GeofenceReceiver;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;

import model.Geofence;

import alerts.AlertSender;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import license.LicenseManager;

import helpers.Constants;

/**
 * Each instance owns its client, cached PendingIntent and tracker, so stopTrackingService on a new
 * instance has no tracker to stop.
 */
public final class GeofenceHelper {
   private final Context context;
   private final GeofencingClient geofencingClient;
   /**
    * Null until getGeofencePendingIntent first runs, then reused for every remove and add on this
    * instance.
    */
   private PendingIntent geofencePendingIntent;
   /**
    * Set by startLocationTracking after a successful add; stopTrackingService stops its updates
    * but keeps the reference.
    */
   private CurrentLocationHelper locationTracker;
   private CurrentLocationHelper.LocationListener2 locationCallback;
   /**
    * Shared and stateless; the null argument only selects the public constructor.
    */
   public static final GeofenceListComparer comparer = new GeofenceListComparer(null);

   public GeofenceHelper(Context mContext) {
      this.context = mContext;
      GeofencingClient client = LocationServices.getGeofencingClient(this.context);
      this.geofencingClient = client;
   }

   /**
    * Registration replaces everything: the add runs inside the removal's completion listener, so
    * it waits for the removal and is skipped if the removal fails.
    */
   public final void addGeofences(ArrayList<Geofence> geofenceList) {
      this.geofencingClient.removeGeofences(this.getGeofencePendingIntent()).addOnCompleteListener(task -> onRemoveCompleteThenAdd(this, geofenceList, task));
   }

   private static final void onRemoveCompleteThenAdd(GeofenceHelper helper, ArrayList geofenceList, Task task) {
      if (task.isSuccessful()) {
         helper.logGeofenceMessage("Geofence: Local geofences removed");
         // The dirty flag is set on both branches, so a failed removal also sets it.
         LicenseManager.setGeofenceDirty(true);
         helper.logGeofenceMessage("Geofence: Creating " + geofenceList.size() + " local geofences");
         // Tracking is stopped before the new set is built and restarts only from onGeofencesAdded
         // on success. An all-disabled list or a missing permission therefore leaves tracking off.
         helper.stopTrackingService();
         ArrayList<com.google.android.gms.location.Geofence> googleGeofenceList = new ArrayList<>();
         Iterator iterator = geofenceList.iterator();

         while(iterator.hasNext()) {
            Object next = iterator.next();
            Geofence geofence = (Geofence)next;
            // Only entries whose enabled value is exactly 1 are registered; with none, no add is
            // made and no preference flags are written.
            if (geofence.getEnabled() == 1) {
               googleGeofenceList.add(helper.buildGeofence(geofence));
            }
         }

         if (!googleGeofenceList.isEmpty()) {
            try {
               // Without fine location permission this returns with nothing added and no flags
               // written.
               if (ContextCompat.checkSelfPermission(helper.context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                  return;
               }

               GeofencingClient client = helper.geofencingClient;
               GeofencingRequest request = helper.buildGeofencingRequest(googleGeofenceList);
               PendingIntent pendingIntent = helper.getGeofencePendingIntent();
               // Uses the same cached PendingIntent as the removal, so the next removal clears
               // these geofences too.
               client.addGeofences(request, pendingIntent).addOnCompleteListener(addTask -> onGeofencesAdded(helper, addTask));
            } catch (Exception e) {
               helper.logGeofenceMessage("Geofence: Exception error creating geofences: " + e.getMessage());
               e.printStackTrace();
            }
         }
      } else {
         helper.logGeofenceMessage("Geofence: Error removing local geofences");
         LicenseManager.setGeofenceDirty(true);
      }

   }

   private static final void onGeofencesAdded(GeofenceHelper helper, Task task) {
      // Success clears both flags and failure sets both to true; commit writes synchronously
      // before the method returns.
      SharedPreferences.Editor editor = helper.context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();
      if (task.isSuccessful()) {
         helper.logGeofenceMessage("Geofence: Geofences created");
         editor.putBoolean("CONFIGURE_GEOFENCE", false);
         editor.putBoolean("GEOFENCE_PERMISSION_ERROR", false);
         // The only place tracking is restarted after a refresh.
         helper.startLocationTracking();
      } else {
         helper.logGeofenceMessage("Geofence: Error creating geofences");
         editor.putBoolean("CONFIGURE_GEOFENCE", true);
         editor.putBoolean("GEOFENCE_PERMISSION_ERROR", true);
      }

      editor.commit();
   }

   private final com.google.android.gms.location.Geofence buildGeofence(Geofence geofence) {
      // Copies the model id, latitude, longitude and radius into a circular region that never
      // expires (-1) and has a 10000 ms loitering delay.
      com.google.android.gms.location.Geofence googleGeofence = (new com.google.android.gms.location.Geofence.Builder()).setRequestId(geofence.getId()).setCircularRegion(geofence.getLatitud(), geofence.getLongitud(), geofence.getRadio()).setExpirationDuration(-1L).setTransitionTypes(6).setLoiteringDelay(10000).build();
      return googleGeofence;
   }

   /**
    * Used when the tracking service cannot be started. The second setAction replaces the first, so
    * tapping opens the splash screen with the geofence-check action, and the notification cancels
    * itself. Posting under id 400 replaces an earlier one with that id.
    */
   private final void showGeofenceNotification() {
      Intent intent = new Intent(this.context, SplashActivity.class);
      intent.setAction("android.intent.action.MAIN");
      intent.setAction("CHECK_GEOFENCE_FLAG_ACTION");
      intent.addCategory("android.intent.category.LAUNCHER");
      PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
      String notificationMessage = this.context.getResources().getString(R.string.panic_mode_activation_notification_body);
      NotificationHelper notification = new NotificationHelper(this.context);
      String title = this.context.getResources().getString(R.string.app_name);
      NotificationCompat.Builder builder = notification.createPriorityNotification(title, notificationMessage);
      builder.setOngoing(false);
      builder.setAutoCancel(true);
      builder.setContentIntent(pendingIntent);
      Notification geofenceNotification = builder.build();
      NotificationManagerCompat.from(this.context).notify(400, geofenceNotification);
   }

   /**
    * Exceptions thrown while starting the removal are only printed; the outcome is recorded by
    * onGeofencesRemoved.
    */
   public final void removeGeofences() {
      try {
         this.logGeofenceMessage("Geofence borrar: Borrar geocercas");
         this.geofencingClient.removeGeofences(this.getGeofencePendingIntent()).addOnCompleteListener(task -> onGeofencesRemoved(this, task));
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static final void onGeofencesRemoved(GeofenceHelper helper, Task task) {
      SharedPreferences.Editor editor = helper.context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();
      if (task.isSuccessful()) {
         helper.logGeofenceMessage("Geofence: Local geofences removed");
         // Success sets CONFIGURE_GEOFENCE to false and failure sets it to true; unlike
         // onGeofencesAdded, GEOFENCE_PERMISSION_ERROR is left as it was.
         editor.putBoolean("CONFIGURE_GEOFENCE", false);
      } else {
         helper.logGeofenceMessage("Geofence: Error removing local geofences");
         editor.putBoolean("CONFIGURE_GEOFENCE", true);
      }

      editor.commit();
   }

   /**
    * Request code 0 with FLAG_UPDATE_CURRENT makes each call resolve to the same system
    * PendingIntent for the geofence receiver, so removals match earlier registrations.
    */
   private final PendingIntent getGeofencePendingIntent() {
      Log.d("@_GeofenceHelper", "getGeofencePendingIntent");
      if (this.geofencePendingIntent == null) {
         Intent intent = new Intent(this.context, GeofenceReceiver.class);
         int flags;
         Context receiverContext;
         // From API 31 a mutability flag is required; it must be mutable so the geofencing service
         // can add the event data when it fires.
         if (Build.VERSION.SDK_INT >= 31) {
            receiverContext = this.context;
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            this.geofencePendingIntent = PendingIntent.getBroadcast(receiverContext, 0, intent, PendingIntent.FLAG_MUTABLE | flags);
            return this.geofencePendingIntent;
         } else {
            receiverContext = this.context;
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
            this.geofencePendingIntent = PendingIntent.getBroadcast(receiverContext, 0, intent, flags);
         }
      }

      return this.geofencePendingIntent;
   }

   private final GeofencingRequest buildGeofencingRequest(ArrayList<com.google.android.gms.location.Geofence> geofenceList) {
      GeofencingRequest.Builder build = new GeofencingRequest.Builder();
      byte initialTrigger = 6;
      build.setInitialTrigger(initialTrigger);
      build.addGeofences(geofenceList);
      return build.build();
   }

   /**
    * Builds a fresh tracker with a callback that ignores locations, updating at
    * Constants.LOCATION_UPDATES_INTERVAL. The tracker checks permission itself before starting,
    * then the tracking service is started.
    */
   private final void startLocationTracking() {
      this.locationCallback = location -> onLocation(location);
      Context trackerContext = this.context;
      CurrentLocationHelper.LocationListener2 listener = this.locationCallback;
      Number interval = Constants.LOCATION_UPDATES_INTERVAL;
      this.locationTracker = new CurrentLocationHelper(trackerContext, listener, interval.longValue(), true);
      CurrentLocationHelper tracker = this.locationTracker;
      tracker.checkPermissionAndStart();
      this.startTrackingService();
   }

   /**
    * Sends the stop action to the tracking service and stops the tracker if one exists. Any
    * exception is swallowed, so the geofence refresh goes on.
    */
   private final void stopTrackingService() {
      try {
         Intent intent = new Intent(this.context, TrackingNewService.class);
         intent.setAction("com.renvatro.android.smartpanicsNG.STOP_TRACKING_GEOFENCE_SERVICE");
         this.context.startService(intent);
         CurrentLocationHelper tracker = this.locationTracker;
         if (tracker != null) {
            tracker.stopLocationUpdates();
         }

         this.locationCallback = null;
      } catch (Exception e) {
      }

   }

   /**
    * From API 26 a foreground-service start is used; if starting throws, the user gets the
    * notification instead.
    */
   private final void startTrackingService() {
      try {
         Intent intent = new Intent(this.context, TrackingNewService.class);
         intent.setAction("com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE");
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.context.startForegroundService(intent);
         } else {
            this.context.startService(intent);
         }
      } catch (Exception e) {
         this.showGeofenceNotification();
      }

   }

   private static final void onLocation(Location location) {
   }

   private final void logGeofenceMessage(String message) {
      (new AlertSender()).send(message);
      Log.i("@_GeofenceHelper", message);
   }

   public static final class GeofenceListComparer {
      private GeofenceListComparer() {
      }

      // Returns true when the new list differs from the old one.
      public final boolean areDifferent(ArrayList<Geofence> listOfOld, ArrayList<Geofence> listOfNew) {
         // A size difference returns true without looking at entries.
         if (listOfNew.size() != listOfOld.size()) {
            return true;
         } else {
            // With equal sizes, each new entry is matched by id against the old list. For example,
            // old [A, B] and new [A, C] give true because C is not found. Old [A, B] and new [A,
            // A] with unchanged fields give false, since every new id is found.
            boolean flagCambio = false;
            Iterator<Geofence> iterator = listOfNew.iterator();

            while(iterator.hasNext()) {
               Object next = iterator.next();
               Geofence geofenceNew = (Geofence)next;
               boolean flagExists = false;
               Iterator<Geofence> localIterator = listOfOld.iterator();

               while(localIterator.hasNext()) {
                  Object nextOld = localIterator.next();
                  Geofence geofenceOld = (Geofence)nextOld;
                  if (Intrinsics.areEqual(geofenceNew.getId(), geofenceOld.getId())) {
                     // A matched entry that differs in enabled, type, latitude, longitude, name or
                     // radius returns true at once. Numbers are compared exactly, so any change
                     // counts.
                     if (geofenceNew.getEnabled() != geofenceOld.getEnabled() || !Intrinsics.areEqual(geofenceNew.getGeoType(), geofenceOld.getGeoType()) || geofenceNew.getLatitud() != geofenceOld.getLatitud() || geofenceNew.getLongitud() != geofenceOld.getLongitud() || !Intrinsics.areEqual(geofenceNew.getNombre(), geofenceOld.getNombre()) || geofenceNew.getRadio() != geofenceOld.getRadio()) {
                        return true;
                     }

                     flagExists = true;
                  }
               }

               if (!flagExists) {
                  flagCambio = true;
               }
            }

            return flagCambio;
         }
      }

      /**
       * The marker is ignored; this only delegates to the private constructor.
       */
      public GeofenceListComparer(DefaultConstructorMarker marker) {
         this();
      }
   }
}
