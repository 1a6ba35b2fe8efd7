/*
 * Fetches the device's last known location once and passes it, or null, to a callback.
 */
package app.location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import com.google.android.gms.tasks.Task;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;


public final class LastLocationFetcher {
   private FusedLocationProviderClient client;

   public final void getLastLocation(Context context, Function1<? super Location, Unit> callback) {
      // The client is created on the first call with that call's context and reused afterwards.
      if (this.client == null) {
         this.client = LocationServices.getFusedLocationProviderClient(context);
      }

      // Either fine or coarse permission is enough; with neither, the callback gets null at once.
      if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
         FusedLocationProviderClient locationClient = this.client;
         // Two listeners are attached. The completion listener handles success and cancellation,
         // while a failure reaches the callback only through onLocationFailure.
         locationClient.getLastLocation().addOnCompleteListener(task -> onLocationResult(callback, task)).addOnFailureListener(exception -> onLocationFailure(callback, exception));
         return;
      }

      callback.invoke(null);
   }

   private static final void onLocationResult(Function1 callback, Task task) {
      // A failed task is reported by onLocationFailure.
      if (!task.isSuccessful() && !task.isCanceled()) {
         return;
      }

      // A successful task with no cached location, or a canceled task, gives null.
      callback.invoke(task.isSuccessful() && task.getResult() != null ? task.getResult() : null);
   }

   private static final void onLocationFailure(Function1 callback, Exception exception) {
      callback.invoke(null);
   }
}
