/*
 * Asks the fused location provider for the last known location and hands it, or null, to a
 * callback. Permission is checked through PermissionUtil first, and a failed lookup is logged
 * before null is reported.
 */
package app.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.Task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import permissions.PermissionUtil;


public final class LocationHelper {
   private final Context context;
   private final FusedLocationProviderClient client;

   public LocationHelper(Context context) {
      this.context = context;
      FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
      this.client = locationClient;
   }

   /**
    * The lint check is suppressed because hasLocationPermission guards the call just below.
    */
   @SuppressLint({"MissingPermission"})
   public final void requestCurrentLocation(Function1<? super Location, Unit> onResult) {
      if (PermissionUtil.hasLocationPermission(this.context)) {
         Task<Location> lastLocationTask = this.client.getLastLocation();
         Function1<Location, Unit> onLocation = location -> reportLocation(onResult, location);
         // The value goes through invokeCallback and reportLocation to onResult; a successful task
         // with no cached location delivers null.
         lastLocationTask.addOnSuccessListener(value -> invokeCallback(onLocation, value)).addOnFailureListener(error -> logLocationError(onResult, error));
      } else {
         onResult.invoke(null);
      }

   }

   /**
    * Returns Unit so it fits the Function1 shape used by invokeCallback.
    */
   private static final Unit reportLocation(Function1 $onResult, Location location) {
      $onResult.invoke(location);
      return Unit.INSTANCE;
   }

   private static final void invokeCallback(Function1 callback, Object value) {
      callback.invoke(value);
   }

   /**
    * Logs the error and still calls onResult with null, so a failed lookup completes the callback.
    */
   private static final void logLocationError(Function1 onResult, Exception error) {
      Log.e("LocationHelper", "Error al obtener ubicación", (Throwable)error);
      onResult.invoke(null);
   }
}
