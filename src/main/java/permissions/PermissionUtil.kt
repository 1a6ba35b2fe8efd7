/*
 * Checks the permissions and system settings the app needs: notifications, foreground and
 * background location, battery optimization exemption and Bluetooth. The check methods return a
 * Boolean or a status code and do not prompt the user. The exception is
 * requestBluetoothPermissions, which asks the user when anything is missing. The open methods only
 * launch system settings screens. Several checks report their result through logPermission, which
 * writes to Logcat and hands the same text to AlertSender.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import alerts.AlertSender

object PermissionUtil {

    /**
     * Returns 0 when notifications can be shown and -1 otherwise. From API 33 it checks the
     * POST_NOTIFICATIONS runtime permission. On API 26 to 32 it asks NotificationManager whether
     * notifications are enabled. Below 26 it always returns 0.
     */
    @JvmStatic
    fun getNotificationPermissionStatus(context: Context): Int{
        val isNotificationGranted = if (Build.VERSION.SDK_INT >= 33) {

            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= 26) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.areNotificationsEnabled()
        } else {
            true
        }
        if(Build.VERSION.SDK_INT >= 26){
            return if(isNotificationGranted) 0 else -1
        }

        return if(isNotificationGranted) 0 else -1
    }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean{
        var hasFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        var hasCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

        return hasFineLocation || hasCoarseLocation
    }

    @JvmStatic
    fun isBatteryOptimizationEnabled(context: Context): Boolean{
        val packageName = context.packageName
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        val isEnable: Boolean
        if (powerManager != null) {
            isEnable = !powerManager.isIgnoringBatteryOptimizations(packageName)
            logPermission("Permissions-Tag", "BATTERY_OPTIMIZATION_ENABLED ->  $isEnable")
            return isEnable
        } else {
            logPermission("Permissions-Tag", "BATTERY_OPTIMIZATION_ENABLED -> false")
            return false
        }

    }

    @JvmStatic
    fun hasBackgroundLocationPermission(context: Context): Boolean{
        var hasFineLocation = context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED

        logPermission("Permissions-Tag", "ACCESS_BACKGROUND_LOCATION -> Granted: $hasFineLocation")


        return hasFineLocation
    }

    private fun hasFineLocationPermission(context: Context): Boolean{
        var hasFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

        logPermission("Permissions-Tag", "ACCESS_FINE_LOCATION -> Granted: $hasFineLocation")
        return hasFineLocation
    }

    /**
     * Because && short-circuits, the fine-location check and its log run only when background
     * access is granted.
     */
    @JvmStatic
    fun hasFullLocationAccess(context: Context) = hasBackgroundLocationPermission(context) && hasFineLocationPermission(context)

    @JvmStatic
    fun openBatteryOptimizationSettings(context: Context){
        // For the manufacturer matched here (ignoring case), the app details screen opens instead.
        // Elsewhere, the system dialog asking to exempt this package is shown, and any failure to
        // start it is logged rather than thrown.
        if(Build.MANUFACTURER.equals("Xiaomi", true)){
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.parse("package:${context.packageName}")
            })
        }else{
            try {
                context.startActivity(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                    data = Uri.parse("package:${context.packageName}")
                })
            } catch (e: Exception) {
                Log.d("Permission Util", "openBatteryOptimizationSettings: ${e.message}")
            }
        }
    }

    @JvmStatic
    fun openAppDetailsSettings(activity: Activity){
        activity.apply {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    @JvmStatic
    fun requestBluetoothPermissions(activity: Activity, requestCode: Int): Boolean{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADVERTISE),
                    requestCode
                )

                return false
            }else return true
        }
        return true
    }


    @JvmStatic
    fun openNotificationSettings(activity: Activity, channelId: String?){
        val intent: Intent

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = Intent()

            intent.action = if(channelId != null) Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS else Settings.ACTION_APP_NOTIFICATION_SETTINGS
            if(channelId != null) intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                // FLAG_ACTIVITY_NEW_TASK is added only from API 28.
                intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else {
            intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("app_package", activity.packageName)
            intent.putExtra("app_uid", activity.applicationInfo.uid)
        }
        activity.startActivity(intent)
    }

    /**
     * Sends each message to Logcat under the given tag and to the send method of a new
     * AlertSender.
     */
    private fun logPermission(tag: String, message: String) {
        Log.d(tag, message)
        AlertSender().send(message)
    }




}
