/*
 * Runs as a foreground location service that serves three independently switched features
 * (location tracking, a geofence flag and a screen on/off power-button receiver) and stays alive
 * while any of them is on. Commands arrive either as start intents in onStartCommand or as
 * broadcasts to actionReceiver. Both paths funnel into handleAction, which flips the feature flags
 * and then rebuilds the single foreground notification listing the active features. In tracking
 * mode 2, fixes from CurrentLocationHelper are filtered by distance and time, sent as location
 * packets on a queue registered in onCreate, and checked against a speed limit that triggers an
 * alarm packet on a second queue. When every flag is off, stopIfIdle stops the service.
 */
package com.renvatro.android.smartpanicsNG.service.impl

import android.app.ActivityManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication.Companion.instance
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity
import app.location.CurrentLocationHelper
import app.location.NotificationHelper
import location.LocationUtils
import receiver.PowerButtonReceiver
import packets.Packet
import packets.PacketListener
import packets.AlarmPacket
import packets.AlarmRequest
import packets.LocationPacket
import packets.PacketSender
import permissions.DeviceInfo
import permissions.ReceiverRegistrar
import permissions.ServerUrls
import tracking.TrackingConfig
import alerts.AlertSender
import alarmprefs.AlarmPrefs
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

class TrackingNewService : Service() {

    /**
     * Holds the current location helper; null means no updates are running, and checkTracking
     * treats that as "must start".
     */
    private var locationTracker: CurrentLocationHelper? = null
    /**
     * Reference point for the distance filter: the last sent fix, or the first fix ever received.
     */
    private var lastLocation: Location? = null
    /**
     * These two hold the thresholds in force. checkTracking compares new settings against them to
     * decide whether to restart the helper.
     */
    private var minDistance = 0f
    private var intervalMillis = 0
    /**
     * Wall-clock time of the last sent location; 0 until the first send.
     */
    private var lastSendTime = 0L

    /**
     * Set only when a speed alarm packet succeeds; while it is false, every qualifying fix sends
     * another alarm.
     */
    private var speedAlertSent = false
    /**
     * Queue ids come from PacketSender.register in onCreate and pick which endpoint a packet is
     * sent through.
     */
    private var locationQueueId: Long = 0
    private var speedQueueId: Long = 0

    /**
     * The service remains alive while any of these four flags is true; stopIfIdle checks all of
     * them.
     */
    private var trackingEnabled = false
    private var geofenceEnabled = false
    private var powerButtonEnabled = false
    private var heartbeatActive = false

    /**
     * Set on the first power-button registration so that it can be unregistered later.
     */
    private var powerButtonReceiver: BroadcastReceiver? = null
    // ----------------- SERVICE LIFECYCLE -----------------

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        instance.setTrackingServiceStatus(true)
        // The action receiver is registered here and unregistered in onDestroy. Without that
        // pairing, the unregister call there would fail.
        registerActionReceiver()

        Log.d(TAG, "onCreate")

        // Positions go to one endpoint and speed alarms to another, each through its own queue.
        locationQueueId = PacketSender.getInstance().register(AlarmRequest("/Rest/p_posicionesSP/${ServerUrls.getQuerySuffix(true)}"))
        speedQueueId = PacketSender.getInstance().register(AlarmRequest("/handler/SmartPanicsAlarmHandler${ServerUrls.getQuerySuffix(true)}"))

        minDistance = TrackingConfig.minDistance().toFloat()
        // Converts minutes to milliseconds, e.g. 5 minutes gives 5 * 60 * 1000 = 300000.
        intervalMillis = TrackingConfig.intervalMinutes() * 60 * 1000

        Log.d(TAG, "Original MinTimeMil: ${TrackingConfig.intervalMinutes()}")

        // Location updates start only in tracking mode 2; in other modes the service runs without
        // a location helper.
        if (TrackingConfig.mode() == 2) {
            startLocationUpdates(minDistance, intervalMillis)
        }
    }

    // ----------------- LOCATION UPDATES -----------------

    private fun startLocationUpdates(minDistance: Float, intervalMillis: Int) {
        // Stops any earlier helper first, so only one location callback is ever active.
        locationTracker?.stopLocationUpdates()
        // The callback captures this call's thresholds, so later changes need a new helper, as
        // noted in checkTracking.
        locationTracker = CurrentLocationHelper(
            this,
            { location -> onLocationUpdate(minDistance, intervalMillis, location) },
            8_000L,
            true
        )
        locationTracker?.checkPermissionAndStart()
    }

    /**
     * Skips a fix only when it is both closer than minDistance and within the interval. With 100 m
     * and 5 minutes, a 40 m move after 2 minutes is dropped, while a 40 m move after 6 minutes, or
     * a 150 m move after 1 minute, is sent.
     */
    private fun onLocationUpdate(minDistance: Float, intervalMillis: Int, location: Location) {
        lastLocation?.let { last ->
            val distance = location.distanceTo(last).roundToInt()
            val timeElapsed = System.currentTimeMillis() - lastSendTime

            if (distance < minDistance && timeElapsed < intervalMillis) return
        } ?: run { lastLocation = location }

        sendLocationIfAllowed(location)
    }

    override fun onDestroy() {
        instance.setTrackingServiceStatus(false)
        unregisterReceiver(actionReceiver)
        Log.d(TAG, "onDestroy")
        // Removes the foreground notification along with stopping foreground state.
        stopForeground(true)
        unregisterPowerButtonReceiver()
        locationTracker?.stopLocationUpdates()
        super.onDestroy()
    }

    /**
     * Failures while unregistering are printed and swallowed so that onDestroy keeps going.
     */
    private fun unregisterPowerButtonReceiver() {
        if (powerButtonReceiver != null) {
            try {
                unregisterReceiver(powerButtonReceiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Broadcast commands take the same path as start commands; a null action becomes "" and is
     * ignored by handleAction.
     */
    private val actionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d(TAG, "Receiving Broadcast, action: ${intent.action}")

            handleAction(intent.action ?: "")
        }
    }

    // ----------------- COMMAND HANDLER -----------------

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "onStartCommand")

        // A restart with no intent or no action does nothing beyond the default start handling.
        val action = intent?.action ?: return super.onStartCommand(intent, flags, startId)

        if (action == "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE") {
            trackingEnabled = true
            // handleAction below runs again for the same action. checkTracking then finds
            // unchanged settings and does not restart the helper.
            checkTracking()
        } else if (action == "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE") {
            // The flag is set here before handleAction runs, so handleAction's own check does not
            // register a second receiver.
            if (!powerButtonEnabled) registerPowerButtonReceiver()
            powerButtonEnabled = true
        }

        handleAction(action)

        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Each recognised action ends by rebuilding the foreground notification; an unrecognised
     * action returns before that.
     */
    private fun handleAction(action: String) {
        when (action) {
            "com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE" -> geofenceEnabled = true
            "com.renvatro.android.smartpanicsNG.STOP_TRACKING_GEOFENCE_SERVICE" -> {
                geofenceEnabled = false
                stopIfIdle()
            }

            "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE" -> {
                trackingEnabled = true
                checkTracking()
            }

            "com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE" -> checkTracking()

            "com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE" -> {
                trackingEnabled = false
                locationTracker?.stopLocationUpdates()
                locationTracker = null
                stopIfIdle()
            }

            "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE" -> {
                if (!powerButtonEnabled) {
                    registerPowerButtonReceiver()
                }
                powerButtonEnabled = true
            }

            "com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE" -> {
                if (powerButtonEnabled) {
                    unregisterReceiver(powerButtonReceiver)
                }
                powerButtonEnabled = false
                stopIfIdle()
            }
            else -> return
        }

        showForegroundNotification()
    }

    // ----------------- RECEIVERS -----------------

    private fun registerPowerButtonReceiver() {
        // Listens for screen off and screen on events through PowerButtonReceiver and keeps the
        // reference for unregistering.
        powerButtonReceiver = PowerButtonReceiver().also { receiver ->
            val filter = IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_SCREEN_ON)
            }
            ReceiverRegistrar.register(this, receiver, filter, true)
        }
    }

    /**
     * Covers every command action, including the heartbeat actions, which handleAction does not
     * match.
     */
    private fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction("com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_TRACKING_GEOFENCE_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.START_HEARTBEAT_SERVICE")
        filter.addAction("com.renvatro.android.smartpanicsNG.STOP_HEARTBEAT_SERVICE")
        ReceiverRegistrar.register(this, actionReceiver, filter, true)
    }

    /**
     * Does nothing outside mode 2, so the helper keeps its current state there.
     */
    private fun checkTracking() {
        if (TrackingConfig.mode() == 2) {
            Log.d(TAG, "checkTrackingService")

            trackingEnabled = true
            val newDistance = TrackingConfig.minDistance().toFloat()
            val newTime = TrackingConfig.intervalMinutes() * 60 * 1_000

            // Start when no helper is running, else restart only on a changed setting. The location
            // listener captured the old values, so a change takes effect only through a new helper.
            if (locationTracker == null || newTime != intervalMillis || newDistance != minDistance) {
                minDistance = newDistance
                intervalMillis = newTime
                startLocationUpdates(minDistance, intervalMillis)
            }
        }
    }

    // ----------------- LOCATION HANDLING -----------------

    private fun sendLocationIfAllowed(location: Location) {
        // While tracking is paused, neither the reference fix nor the send time is updated, so the
        // next fix is measured against the last fix actually sent.
        if (!TrackingConfig.isPaused()) {
            Log.d(TAG, "sendData: $location")
            sendLocationPacket(location)
            // Moves the distance and time reference forward only after a successful hand-off to
            // the sender.
            lastLocation = location
            lastSendTime = System.currentTimeMillis()

            checkSpeedLimit(location)
        }
    }

    /**
     * Each packet takes the next application-wide sequence number and the device's battery level
     * and id.
     */
    private fun sendLocationPacket(location: Location) {
        val packetSequence = instance.nextSequence()
        val time = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault()).time
        val packet = LocationPacket(
            location,
            time,
            packetSequence,
            DeviceInfo.getBatteryLevel(this),
            "Test",
            DeviceInfo.getDeviceId(this),
            "TRACKER"
        )
        Log.d(TAG, packet.describe())
        Log.i(TAG, "PAQUET LOCATION -> " + packet.getPayload())
        // The same payload is handed to AlertSender and also queued on the location queue.
        AlertSender().send("PAQUET LOCATION -> " + packet.getPayload())
        PacketSender.getInstance().send(packet, locationQueueId)
    }

    private fun checkSpeedLimit(location: Location) {
        // Speed is converted from m/s to km/h and rounded, e.g. 25 m/s gives 90 km/h, which meets
        // a limit of 90. A limit of 0 or less turns the check off.
        if (TrackingConfig.speedLimit() > 0 &&
            (location.speed * 3.6).roundToInt() >= TrackingConfig.speedLimit() &&
            !speedAlertSent
        ) {
            sendMaxSpeedAlert(location)
        }
    }

    private fun sendMaxSpeedAlert(location: Location) {
        // No speed alarm is built unless a message phone is configured.
        if (RenvaTroApplication.mAppConfigData.messagePhone != null &&
            TrackingConfig.speedLimit() != 0
        ) {
            val geofence = getGeofenceCode(
                location.latitude,
                location.longitude,
                location.accuracy
            )

            val packet: Packet = AlarmPacket(
                object : PacketListener {
                    override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                        instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                    }

                    override fun onSuccess(packetId: String, sequence: Long, response: String) {
                        speedAlertSent = true
                    }

                    override fun onFailure(packetId: String, sequence: Long) {
                    }
                },
                Date().time,
                "MAX_SPEED_EXCEEDED",
                instance.nextPacketId(),
                0,
                "SPEV",
                DeviceInfo.getDeviceId(this),
                location.latitude.toString(),
                location.longitude.toString(),
                location.accuracy.toString(),
                LocationUtils.getProviderCode(location.provider),
                DeviceInfo.getBatteryLevel(this).roundToInt(),
                location.bearing.roundToInt(),
                "0",
                "",
                "",
                (location.speed * 3.6).roundToInt().toString(),
                "",
                geofence
            )
            Log.d(TAG, packet.describe())
            Log.i(TAG, "PAQUET SPEED MAX -> " + packet.getPayload())
            AlertSender().send("PAQUET SPEED MAX -> " + packet.getPayload())
            PacketSender.getInstance().send(packet, speedQueueId)
        }
    }

    /**
     * With more than two geofence coordinates, the status comes from LocationUtils; otherwise the
     * fixed code "V" is used.
     */
    private fun getGeofenceCode(lat: Double, lon: Double, accuracy: Float): String =
        if (RenvaTroApplication.getGeocercaDealer().geocercaCoords.size > 2)
            LocationUtils.getGeofenceStatus(lat, lon, accuracy)!!
        else
            "V"

    // ----------------- FOREGROUND NOTIFICATION -----------------

    private fun showForegroundNotification() {
        try {
            val notificationIntent = Intent(this, SplashActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }

            // FLAG_IMMUTABLE satisfies the requirement from Android 12 onward that a PendingIntent
            // declare its mutability.
            val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

            val pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, flags)

            val notificationHelper = NotificationHelper(applicationContext)
            val message = buildNotificationText()
            val builder = notificationHelper.createPriorityNotification(
                getText(R.string.app_name).toString(),
                message
            )
            builder.setContentIntent(pendingIntent)

            val notification = builder.build()

            // From Android Q, the foreground service type must be given; id 400 means every call
            // replaces the same notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(400, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                startForeground(400, notification)
            }
        } catch (e: Exception) {
            Log.d(TAG, "showNotificationAndStart exception: ${e.localizedMessage}")
        }
    }

    /**
     * Joins the active feature labels with " - ", e.g. "<tracking label> - <geofence label>", and
     * puts the battery service label first when that service is found.
     */
    private fun buildNotificationText(): String {
        var message = findBatteryServiceLabel()
        //Tracking
        if (trackingEnabled) {
            val tracking = applicationContext.resources.getString(R.string.trackingModeOption)
            message = if (message.isEmpty()) {
                tracking
            } else {
                "$message - $tracking"
            }
        }
        // Geofence
        if (geofenceEnabled) {
            val geofence = applicationContext.resources.getString(R.string.label_geofence)
            message = if (message.isEmpty()) {
                geofence
            } else {
                "$message - $geofence"
            }
        }
        // PowerButton Message
        if (powerButtonEnabled) {
            // An empty stored alarm name is replaced by the generic alert label.
            var alertType = AlarmPrefs.getCurrentAlarm()
            alertType = if (alertType.isEmpty()) {
                getText(R.string.alert).toString()
            } else {
                alertType
            }
            val powerNotif = "${getText(R.string.powerbtnnot)} $alertType"
            message = if (message.isEmpty()) {
                powerNotif
            } else {
                "$message - $powerNotif"
            }
        }
        return message
    }

    private fun findBatteryServiceLabel(): String {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Scans the running services returned by ActivityManager for BatteryService by class name
        // and returns its label on the first match.
        for (service in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (BatteryService::class.java.name == service.service.className) {
                return getString(R.string.batteryrunning)
            }
        }
        return ""
    }

    private fun stopIfIdle() {
        // Stops only when all four feature flags are off; stopForeground(true) also removes the
        // notification.
        if (!trackingEnabled && !heartbeatActive && !powerButtonEnabled && !geofenceEnabled) {
            Log.d(TAG, "Stoping Service")
            stopForeground(true)
            stopSelf()
        }
    }

    companion object {

        private val TAG = "@-" + TrackingNewService::class.java.simpleName
    }
}
