/*
 * Reacts to location-provider broadcasts in two steps. When a server address is stored and no
 * terms are pending, it logs which providers (GPS, network) are on. If none are on, it sets a
 * CONFIGURE_GEOFENCE flag in the CONFIG preferences. When a provider is on again and that flag is
 * set, it starts RestartPlayServicesService. Then, for PROVIDERS_CHANGED_ACTION, it detects GPS
 * on-to-off edges through gpsEnabledLastSeen and reports each one with a GPS_OFF alarm packet when
 * location alerts are configured. The private constructor and getInstance keep a single lazily
 * created instance, so callers of getInstance share that edge state.
 */
package com.renvatro.android.smartpanicsNG.receiver

import alerts.AlertSender
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import packets.PacketListener
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.service.impl.RestartPlayServicesService
import packets.AlarmPacket
import packets.AlarmRequest
import packets.PacketSender
import permissions.DeviceInfo
import permissions.ServerUrls
import kotlin.math.roundToInt
import java.util.Date

/**
 * Intent receiver that receives intents from GPS or Location Manager.
 */
class LocationProviderIntentReceiver private constructor() : BroadcastReceiver() {
    /**
     * This starts as true, so the first broadcast seen with GPS off counts as an edge. Further off
     * broadcasts send nothing until GPS is seen on again.
     */
    private var gpsEnabledLastSeen = true
    override fun onReceive(context: Context, intent: Intent) {
        Log.i("LocationProvider", "Geofence debug")
        AlertSender().send("LocationProvider Intent received")

        // Everything in this block needs a stored server IP. The GPS edge check further down runs
        // either way.
        if(RenvaTroApplication.mAppServerData.getIp() != null) {
            val sharedPreferences = RenvaTroApplication.instance
                .getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
            val isTermsPending = sharedPreferences.getBoolean("TERMS", false)
            // Provider logging and geofence handling run only while no terms are pending (TERMS false or missing).
            if (!isTermsPending) {
                // The enabledProviders property queries LocationManager on every read, so it is
                // read once here. The local string declared next then shadows that property for
                // the rest of the block.
                val enabledProviderList = enabledProviders
                val dateTime = DeviceInfo.currentTimestamp()
                // This joins the list with ", ". For example, GPS and NET give "GPS, NET", and an
                // empty list gives "none".
                var enabledProviders = ""
                for (provider in enabledProviderList) {
                    if (enabledProviders.isNotEmpty()) {
                        enabledProviders += ", "
                    }
                    enabledProviders += provider
                }
                if (enabledProviders.isEmpty()) {
                    enabledProviders = "none"
                }
                // The timestamp is split at characters 8 and 14, so substring throws if it is
                // shorter than 14 characters.
                AlertSender().send(
                    "Location services configuration changed. Enabled: $enabledProviders",
                    dateTime.substring(0, 8), dateTime.substring(8, 14), "", "", ""
                )

                // An empty list means both GPS and network are off.
                if (enabledProviderList.isEmpty()) {
                    // Services disabled, flag geofences for reconfiguration
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("CONFIGURE_GEOFENCE", true)
                    editor.apply()
                } else {
                    // Services enabled
                    // Check if we have some geofences configured and if we are waiting a broadcast to call play services
                    val geofenceConfig = sharedPreferences.getBoolean("CONFIGURE_GEOFENCE", false)
                    // The restart service starts only when an earlier all-off broadcast left the
                    // flag set and the stored geofence list is not empty. On Android O and later,
                    // a background start must use startForegroundService.
                    if (geofenceConfig) {
                        val all = RenvaTroApplication.instance.getGeocercas()
                        if (all.isNotEmpty()){
                            val intentt = Intent(RenvaTroApplication.instance, RestartPlayServicesService::class.java)
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) RenvaTroApplication.instance.startForegroundService(intentt) else RenvaTroApplication.instance.startService(
                                intentt
                            )
                        }
                    }
                }
            }
        }


        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            val isGpsEnabled = isGpsEnabled(context)
            // onGpsDisabled fires only on a change from on to off. Seeing GPS on re-arms the
            // check.
            if (!isGpsEnabled && gpsEnabledLastSeen) {
                gpsEnabledLastSeen = false
                onGpsDisabled()
            } else if (isGpsEnabled) {
                gpsEnabledLastSeen = true
            }
        }
    }

    /**
     * Each enabled provider also sends an alert line, so every read of this property can produce
     * up to two alerts.
     */
    private val enabledProviders: ArrayList<String>
        private get() {
            val enabledProviderList = ArrayList<String>()
            val locationManager = RenvaTroApplication.instance.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AlertSender().send("LocationProvider GPS is enabled")
                enabledProviderList.add("GPS")
            }
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                AlertSender().send("LocationProvider NET is enabled")
                enabledProviderList.add("NET")
            }
            return enabledProviderList
        }

    /**
     * Every read registers a new AlarmRequest with PacketSender and returns its id. The request
     * path is a fixed handler path plus the ServerUrls query suffix.
     */
    private val handlerId: Long
        private get() = PacketSender.getInstance().register(
            AlarmRequest(
                "/handler/SmartPanicsAlarmHandler"
                        + ServerUrls.getQuerySuffix(true)
            )
        )

    fun isGpsEnabled(context: Context): Boolean {
        val locationManager =
            context.getSystemService(
                Context.LOCATION_SERVICE
            ) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Opens the system location settings so the user can turn location on.
     */
    fun requestLocationSettings() {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The new-task flag is needed because startActivity is called on the application instance,
        // not on an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        RenvaTroApplication.instance.startActivity(intent)
    }

    fun onGpsDisabled() {
        // An empty name is replaced by the device id. A null name stays null and is passed into
        // the packet as is.
        var appusername = RenvaTroApplication.mAppServerData.getName()
        if (appusername != null && appusername.length == 0) appusername =
            DeviceInfo.getDeviceId(RenvaTroApplication.instance)
        Log.i("LocationProvider", "Change state GPS TO OFF")
        AlertSender().send("LocationProvider Change state GPS TO OFF")
        // The packet is sent only when an alert code exists and the enabled value is non-zero.
        if (RenvaTroApplication.mAppConfigData.getLocationAlertCode() != null
            && RenvaTroApplication.mAppConfigData.getLocationAlertEnabled() != 0
        ) {
            // The packet carries the send time, the type "GPS_OFF", the next packet id and the
            // battery level rounded to the nearest integer. The other arguments are fixed values.
            val packet = AlarmPacket(
                PacketCallback(), Date().time,
                "GPS_OFF",
                RenvaTroApplication.instance.nextPacketId(),
                0,
                "SPSG",
                appusername,
                "0",
                "0",
                "0",
                "NULL",
                DeviceInfo.getBatteryLevel(RenvaTroApplication.instance).roundToInt(),
                0,
                "",
                "",
                "",
                "",
                "",
                ""
            )
            PacketSender.getInstance().send(packet, handlerId)
        }
    }

    /**
     * Success and failure are ignored. Only the SMS fallback acts: it queues the given messages
     * and number on the application's SMS queue.
     */
    private class PacketCallback() : PacketListener {
        override fun onFailure(packetId: String, messageRef: Long) {}
        override fun onSuccess(packetId: String, messageRef: Long, response: String) {}
        override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
            RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
        }
    }

    companion object {
        private var instance: LocationProviderIntentReceiver? = null
        /**
         * The first call creates the instance, and later calls return that same object.
         */
        fun getInstance(): LocationProviderIntentReceiver {
            if (instance == null) {
                instance = LocationProviderIntentReceiver()
            }
            return instance!!
        }
    }
}
