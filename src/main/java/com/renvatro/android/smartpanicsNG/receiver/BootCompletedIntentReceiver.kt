/*
 * On device boot, restores the app's background features, but only if a server address is stored
 * and the license is not rejected. In that case it restarts tracking, geofences, the power-button
 * listener, the configured Bluetooth button service and the heartbeat. Whatever the intent action,
 * it then sends a reconnect alert and schedules a repeating broadcast to BTAlarmReceiver every 15
 * minutes. All settings and services are reached through static RenvaTroApplication members.
 */
package com.renvatro.android.smartpanicsNG.receiver

import alerts.AlertSender
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.KbeaconButtonService
import app.location.GeofenceHelper
import license.LicenseManager
import state.AppState
import tracking.TrackingConfig
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class BootCompletedIntentReceiver : BroadcastReceiver() {
    private var appContext: Context? = null
    private val TAG = "BootCompletedIntentReceiver"
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "intent: " + intent.action)
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            Log.i(TAG, "onReceive BOOT_COMPLETED")
            AlertSender().send("BootCompleted: " + Intent.ACTION_BOOT_COMPLETED)
            appContext = context

            // Both a stored server IP and a license that is not rejected are required. Without
            // them none of the restarts below happen, but the alarm scheduling in the try block
            // still runs.
            if(RenvaTroApplication.mAppServerData.getIp() != null
                && !(LicenseManager.isLicenseRejected())) {

                // The tracking service is restarted only when the tracking mode value is 2.
                if (TrackingConfig.getTrackingMode() == 2) {
                    RenvaTroApplication.instance.startTrackingService(false)
                }

                // The stored geofence list is registered again through GeofenceHelper. This step
                // is skipped when the list is empty.
                if (RenvaTroApplication.instance.getGeocercas().isNotEmpty()){
                    val mGeofenceHelper = GeofenceHelper(context)
                    Log.i("GEOCERCAS","Reiniciar Geocercas")
                    mGeofenceHelper.addGeofences(RenvaTroApplication.instance.getGeocercas())
                }

                // A value of 1 starts the listener and any other value stops it, so after boot the
                // service matches the setting.
                if (com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.mAppGlobalData.getSosOnPowerButton() == 1) {
                    com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.instance.startPowerButtonListenerService()
                } else {
                    com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.instance.stopPowerButtonListenerService()
                }

                if (AppState.isPanicButtonConfigured()) {
                    Log.d(TAG, "PanicButtonConfigured, brand: " + com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.mAppConfigData.getBtButtonType())
                    val brand =
                        com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.mAppConfigData.getBtButtonType()
                    // Value 1 starts both Flic services. Values 2, 3 and 4 each start one service,
                    // and 3 and 4 pass "START_SCAN". Any other value starts no button service.
                    when (brand) {
                        1 -> {
                            RenvaTroApplication.instance.startBluetoothService(Flic2ButtonService::class.java, null)
                            RenvaTroApplication.instance.startBluetoothService(FlicButtonService::class.java, null)
                        }
                        2 -> RenvaTroApplication.instance.startBluetoothService(
                            ValrtService::class.java, null
                        )

                        3 -> RenvaTroApplication.instance.startBluetoothService(
                            GarnetButtonService::class.java, "START_SCAN"
                        )

                        4 -> RenvaTroApplication.instance.startBluetoothService(
                            KbeaconButtonService::class.java, "START_SCAN"
                        )
                    }
                }

                RenvaTroApplication.instance.scheduleHeartBeat(0);

            }

        }

        // This block runs for every intent delivered here, not only BOOT_COMPLETED. Any exception
        // is logged and swallowed, so onReceive still returns normally.
        try {
            val df: DateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
            val dateTime = df.format(Date())
            // The formatted string always has 14 characters, so the first 8 are the date and the
            // last 6 the time. For example, 13:05:09 yields the time part "130509".
            val date = dateTime.substring(0, 8)
            val time = dateTime.substring(8, 14)
            AlertSender().send(
                "BTAlarm",
                date,
                time,
                "MUST_RECONNECT_BOOT",
                "BTAlarm",
                "",
                ""
            )

            val am =
                RenvaTroApplication.instance.getSystemService(
                    Context.ALARM_SERVICE
                ) as AlarmManager
            val intent = Intent(RenvaTroApplication.instance, BTAlarmReceiver::class.java)
            // The explicit intent and request code 0 are the same on every call, so they match any
            // earlier PendingIntent. AlarmManager then cancels the earlier alarm for it, so a new
            // alarm replaces the old one instead of stacking.
            val pendingIntent = PendingIntent.getBroadcast(
                RenvaTroApplication.instance, 0, intent, PendingIntent.FLAG_IMMUTABLE
            )
            // The first broadcast comes one second from now and then repeats every 1000*60*15 =
            // 900000 ms, which is 15 minutes. RTC_WAKEUP wakes the device, and the system may
            // batch repeats.
            am.setRepeating(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
                1000 * 60 * 15.toLong(), pendingIntent
            )
        } catch (ex: Exception) {
            Log.e("BootCompletedIntentReceiver", "Error setting repeating alarm", ex)
        }
    }

}
