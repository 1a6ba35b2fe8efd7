/*
 * Holds the process-wide state of the app and the operations that load, save and clear it.
 * attachBaseContext creates the three in-memory holders kept in the companion object. onCreate
 * sets up the preference stores, the shake detector and EventBus, then calls clearLocalAlarm to
 * fill those holders from SQLite tables and AppPrefs. A successful login runs through
 * setLoginResponse, which writes the server's answer back to the same tables and preference
 * stores, so the next start reloads it. The class also decides how foreground services for alarms,
 * tracking, the power button, the battery and Bluetooth buttons are started. Two flags shape later
 * calls: trackingNewServiceOn turns later tracking and power-button requests into broadcasts, and
 * hasPendingAlarm holds an alarm intent until the app is back in the foreground.
 */
package com.renvatro.android.smartpanicsNG.application

import alarmprefs.AlarmPrefs
import alarmprefs.AlarmPrefsStore
import android.app.Activity
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.DatabaseUtils
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorkerFactory
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import appdata.AppGlobalData
import appdata.AppServerData
import appprefs.AppPrefs
import appprefs.AppPrefsStore
import app.prefs.AppSettings
import app.prefs.ConfigPrefs
import base.DefaultObserver
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.renvatro.android.smartpanicsNG.domain.AlarmEvent
import com.renvatro.android.smartpanicsNG.domain.Contact
import com.renvatro.android.smartpanicsNG.domain.DelayedEvent
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress
import com.renvatro.android.smartpanicsNG.domain.ImageDownload
import com.renvatro.android.smartpanicsNG.domain.Language
import com.renvatro.android.smartpanicsNG.domain.TimerAlarmConfiguration
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.KbeaconButtonService
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.receiver.LocationProviderIntentReceiver
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService
import com.renvatro.android.smartpanicsNG.service.impl.BatteryService
import com.renvatro.android.smartpanicsNG.service.impl.HeartBeatService
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService
import com.renvatro.android.smartpanicsNG.service.impl.SendPendingEventService
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService
import com.renvatro.android.smartpanicsNG.service.workers.WorkerTrackingLocation
import com.renvatro.android.smartpanicsNG.utils.ForegroundBackgroundListener
import com.renvatro.android.smartpanicsNG.widget.WidgetProvider
import packets.PacketSender
import db.DatabaseHelper
import device.DeviceManager
import device.DevicePrefs
import eventprefs.EventPrefs
import eventprefs.EventPrefsStore
import events.NoPushTokenEvent
import api.ApiClient
import model.Geofence as Geocerca
import geofence.GeocercaDealer
import helpers.AlarmCodes
import helpers.AlertsSyncTask
import helpers.Constants
import helpers.ImageDownloadListener
import helpers.ImageDownloadTask
import helpers.PermissionHelper
import permissions.AlarmCallbacks
import permissions.ReceiverRegistrar
import helpers.ShakeDetector
import helpers.UrlHelper
import permissions.ServerUrls
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.RejectedExecutionException
import localprefs.LocalPrefsStore
import app.tracking.LocationTracker
import locationprefs.LocationPrefsStore
import managers.SessionManager
import managers.StartupManager
import model.AlertButton
import login.LoginResponse
import app.api.ApiClientFactory
import network.RestClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import packets.AlarmRequest
import queue.SmsQueue
import credentials.BasicCredentials as LoginRequest
import app.tasks.GeofenceTask
import app.tasks.ModulesTask
import app.tasks.SettingTask
import app.settings.ShakeConfig
import serverprefs.ServerPrefs
import serverprefs.ServerPrefsStore
import sessionprefs.SessionPrefs
import sessionprefs.SessionPrefsStore
import auth.AuthProvider
import alerts.AlertSender
import trackingprefs.TrackingPrefs
import trackingprefs.TrackingPrefsStore
import usecase.LoginUseCase
import usecase.PushRegistrationUseCase
import usecase.PushSubscriptionUseCase
import userprefs.UserPrefsStore

/**
 * Acts as WorkManager's Configuration.Provider so workers are built by the Hilt factory, and as
 * the Maps callback that receives the renderer requested in onCreate.
 */
class RenvaTroApplication : Application(), OnMapsSdkInitializedCallback, Configuration.Provider {

    /**
     * Single-method callback that setRenvaTroAppInterface stores behind a WeakReference and
     * getRenvaTroAppInterface returns; being a fun interface, it can be passed as a lambda.
     */
    fun interface RenvaTroAppInterface {
        fun onDataChanged()
    }

    /**
     * Added to ProcessLifecycleOwner in onCreate; its isInForeground flag decides whether
     * checkAlarm and onSendAlarm open the alarm map, and it is written to Crashlytics when
     * tracking starts.
     */
    val lifecycleListener = ForegroundBackgroundListener()

    /**
     * Created on first use, which here is the custom key written by startTrackingService.
     */
    val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

    /**
     * This is the app's LocationTracker, not the platform LocationManager; it is created lazily,
     * on the stopTracking call in stopTrackingService's worker branch.
     */
    val locationManager: LocationTracker by lazy { LocationTracker(this) }

    /**
     * Handed to WorkManager through getWorkManagerConfiguration, so WorkerTrackingLocation is
     * constructed by this factory.
     */
    val workerFactory = HiltWorkerFactory()

    /**
     * A second drawable decoded from the same background file as _mBackground, so the two never
     * share one Bitmap object; clearCachedImages fills both and clears both on any failure.
     */
    private var _mBackgroundCopy: BitmapDrawable? = null
    /**
     * Weak so the activity can be collected; onCreate puts a newly constructed HomeActivity here
     * and setMainAppActivity replaces it.
     */
    private var mainAppActivity: WeakReference<HomeActivity>? = null
    /**
     * Records the last choice startBatteryService made: true after a start, false after a stop.
     */
    private var batteryServiceOn = false
    /**
     * Makes startLocationReceiver ask for location settings at most once per process; it is set to
     * false after the first request and never set back.
     */
    private var checkLocationProvider = true
    /**
     * Kept after startTrackingWorkerRequest enqueues it, together with the WorkManager instance
     * below.
     */
    private var workRequest: OneTimeWorkRequest? = null
    private var manager: WorkManager? = null
    /**
     * Stops startTrackingWorkerRequest from enqueuing a second worker; it is cleared only by
     * stopTrackingService, and only when both this flag and trackingNewServiceOn are true.
     */
    private var trackingWorkerStarted = false
    /**
     * Assigned in onCreate; getCurrentActivity throws UninitializedPropertyAccessException if
     * called before that.
     */
    private lateinit var appLifecycleCallback: AppLifecycleCallback
    /**
     * Created and registered by registerCancelReceiver, and unregistered in onTerminate.
     */
    private lateinit var cancelAlarmReceiver: BroadcastReceiver
    /**
     * The last AlarmEvent received through checkAlarm; onSendAlarm uses it once to open
     * MapAlarmsActivity and then sets it back to null.
     */
    private var alarmEvent: AlarmEvent? = null
    /**
     * Set together with pendingIntent when sendAlarm could not start AlarmBackgroundService from
     * the background; sendPendingAlarm starts the stored intent and clears both.
     */
    private var hasPendingAlarm = false
    private var pendingIntent: Intent? = null
    /**
     * Weak, so a registered callback does not keep its owner alive; it stays null until
     * setRenvaTroAppInterface is first called.
     */
    private var _currentMainActivity: WeakReference<RenvaTroAppInterface?>? = null
    /**
     * Filled by clearLocalAlarm from the language table, or from the device locale when that table
     * is empty, and replaced by setLanguage.
     */
    var appLanguage: Language? = null
        private set
    /**
     * Cached images: _mSign is decoded from PATH_ALT_BACKGROUND only when no background decodes,
     * and _mLogo falls back to a bundled drawable; clearCachedImages refills all three.
     */
    private var _mSign: BitmapDrawable? = null
    private var _mLogo: Bitmap? = null
    private var _mBackground: BitmapDrawable? = null
    /**
     * True once this process has started TrackingNewService, or when setTrackingServiceStatus says
     * so. While true, tracking and power-button requests are sent as broadcasts to the running
     * service instead of starting it again.
     */
    private var trackingNewServiceOn: Boolean = false
    /**
     * Long.MIN_VALUE means no event time has been recorded, because any real millisecond timestamp
     * compares greater than it.
     */
    private var lastEventTime: Long = Long.MIN_VALUE
    var context: Context? = null
    /**
     * Created in onCreate with a random int passed to its constructor, so it is always set before
     * any component uses it.
     */
    lateinit var smsQueue: SmsQueue
    /**
     * The sensor manager, accelerometer and shake detector are all set once in onCreate; setters
     * are private so other classes only read them.
     */
    var mSensorManager: SensorManager? = null
        private set
    var mAccelerometer: Sensor? = null
        private set
    var sensorService: ShakeDetector? = null
        private set

    // Number of shakes needed to send an SOS alarm
    private var APP_SOS_DELAYED_NOW_CODE = 4
    var isEnterPin: Boolean = false
    /**
     * Cleared by cancelAlarmReceiver whenever the cancel broadcast arrives; onSendAlarm opens the
     * alarm map only while it is true.
     */
    var isAlarmRunning = false
    var MLKitEnabled: Boolean = false
    var honeyWellCompatability = false
    /**
     * While true, startBluetoothService refuses START_SCAN for the Garnet and Kbeacon button
     * services.
     */
    var btButtonServiceBlocked: Boolean = false
    /**
     * Starts true and is set to true again each time a cached image file is deleted.
     */
    var imagesChanged: Boolean = true
    var scannerNotificationVersion: String? = null

    /**
     * True if any of the five home buttons has a visibility other than 0. For example,
     * visibilities 0, 0, 0, 1, 0 give true, while all five at 0 give false; after
     * resetHomeConfiguration all are 1, so it is true.
     */
    val isMandatoryContactConfigured: Boolean
        get() = mAppConfigData.getSosButtonVisible() != 0 || mAppConfigData.getEmergencyButtonVisible() != 0 ||
                mAppConfigData.getFireButtonVisible() != 0 || mAppConfigData.getOnMyWayButtonVisible() != 0 ||
                mAppConfigData.getIAmHereButtonVisible() != 0

    /**
     * Builds WorkManager's configuration from workerFactory.
     */
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setWorkerFactory(workerFactory).build()

    /**
     * The four counters below are read from the SECURITY preferences with a default of 0;
     * saveSecurityCounters writes them together and clearApplicationData wipes the file.
     */
    val restoration: Int
        get() = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).getInt("ALARM_RESTORATION", 0)

    val alarmStarts: Int
        get() = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).getInt("ALARM_STARTS", 0)

    val appStarts: Int
        get() = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).getInt("APP_STARTS", 0)

    val configurationCount: Int
        get() = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).getInt("CONFIGURATION", 0)

    /**
     * Scale from dp to pixels for the current display, for example 2.0 on a screen where one dp is
     * two pixels.
     */
    val density: Float
        get() = resources.displayMetrics.density

    /**
     * Backed only by the in-memory field, so it is lost when the process restarts and goes back to
     * Long.MIN_VALUE through resetLastEventSmsTime.
     */
    var lastEventSmsTime: Long
        get() = lastEventTime
        set(value) {
            lastEventTime = value
        }

    /**
     * Defaults to true when setEventsProcessed has never written the key.
     */
    val isEventsProcessed: Boolean
        get() = getSharedPreferences("EVENTS", Context.MODE_PRIVATE).getBoolean("EVENTS_PROCESSED", true)

    /**
     * Empties the home_configuration table and sets all five buttons to visible in memory. The
     * AppPrefs copies are untouched here; both callers run AppPrefs.clear() afterwards.
     */
    private fun resetHomeConfiguration() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("home_configuration")
        dbHelper.close()
        mAppConfigData.setSosButtonVisible(1)
        mAppConfigData.setFireButtonVisible(1)
        mAppConfigData.setEmergencyButtonVisible(1)
        mAppConfigData.setOnMyWayButtonVisible(1)
        mAppConfigData.setIAmHereButtonVisible(1)
    }

    /**
     * Removes the sign, logo and background files and their cached copies, then marks images as
     * changed.
     */
    private fun deleteImages() {
        deleteSign()
        deleteLogo()
        deleteBackground()
        imagesChanged = true
    }

    private fun resetLastEventSmsTime() {
        lastEventTime = Long.MIN_VALUE
    }

    /**
     * DatabaseUtils.sqlEscapeString doubles inner single quotes and wraps the text in quotes, so
     * O'Neil becomes 'O''Neil' and 5 becomes '5'. A null value becomes the quoted text 'null',
     * because Kotlin's toString on a null Any? returns "null".
     */
    private fun sqlQuote(value: Any?): String {
        return DatabaseUtils.sqlEscapeString(value.toString())
    }

    /**
     * Stops tracking before wiping LOCAL_TRACKING; commit writes synchronously, so the preferences
     * are empty when this returns.
     */
    private fun clearLocalTracking() {
        stopTrackingService()
        val editor = getSharedPreferences("LOCAL_TRACKING", Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
    }

    private fun clearSettings() {
        val editor = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Also stops tracking, and wipes the sequence preferences so the next nextSequence call
     * returns 1.
     */
    private fun clearSequencePrefs() {
        stopTrackingService()
        val editor = getSharedPreferences(Constants.PREFS_SEQUENCE, Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
    }

    /**
     * Enqueues WorkerTrackingLocation at most once while trackingWorkerStarted is set. It is
     * expedited, and if the expedited quota is used up WorkManager runs it as ordinary work
     * instead of rejecting it.
     */
    private fun startTrackingWorkerRequest() {
        if (!trackingWorkerStarted) {
            trackingWorkerStarted = true
            workRequest = OneTimeWorkRequest.Builder(WorkerTrackingLocation::class.java)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()
            manager = WorkManager.getInstance(this)
            manager!!.enqueue(workRequest!!)
        }
    }

    /**
     * Below API 31 a service may be started from the background, so this is true; from API 31 on,
     * PermissionHelper decides.
     */
    private fun canStartBackgroundService(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || PermissionHelper.canStartForegroundFromBackground(this)
    }

    /**
     * Rebuilds the in-memory holders from the SQLite tables, then copies the module flags from
     * AppPrefs. The prefs stores must be initialised first, as onCreate does before calling this.
     * It ends by scheduling the pending-events service in three minutes and, unless the session is
     * locked, starting or stopping the power-button and tracking services to match the loaded
     * configuration.
     */
    private fun clearLocalAlarm() {
        // Despite its name, clearCachedImages also decodes the images from disk again, so the
        // cached images are ready before anything else loads.
        clearCachedImages()
        val dbHelper = DatabaseHelper(mContext)
        // The list is emptied first, so calling this again replaces the contacts instead of adding
        // them twice.
        mAppGlobalData.getContacts().clear()
        var cursor = dbHelper.select("contacts", null, null)
        //RECUPERAR DATOS DE SQLITE
        if (cursor.moveToFirst()) {
            do {
                //AGREGAR LA INFORMACION A LA LISTA
                val contact = Contact(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("number")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("phoneCall")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("sms")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("sosAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("fireAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("emergencyAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("onMyWayAlarm"))
                )

                mAppGlobalData.getContacts().add(contact)

            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }
        //RECUPERAR DATOS DE SQLITE DE LA TABLA SERVER
        cursor = dbHelper.select("server", null, null)

        // The server table holds one row. If it held several, the last one read would win; if it
        // is empty, mAppServerData keeps the values it already had.
        if (cursor.moveToFirst()) {
            do {
                mAppServerData.setIp(cursor.getString(cursor.getColumnIndexOrThrow("ip")))
                mAppServerData.setPort(cursor.getInt(cursor.getColumnIndexOrThrow("port")).toString())
                mAppServerData.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")))
                mAppServerData.setPhone(cursor.getString(cursor.getColumnIndexOrThrow("phone")))
            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        //RECUPERAR DATOS DE SQLITE DE LA TABLA configuration
        cursor = dbHelper.select("configuration", null, null)

        if (cursor.moveToFirst()) {
            do {
                // Turns the stored pin into a flag: "true" or "false" is kept as it is, any other
                // non-empty text (an actual PIN such as 1234) becomes "true", and "" becomes
                // "false". A null column also becomes "true", because null is not equal to "".
                val localPin = cursor.getString(cursor.getColumnIndexOrThrow("pin"))
                if (localPin == "false" || localPin == "true") {
                    mAppGlobalData.setPin(localPin)
                } else {
                    if (localPin != "")
                        mAppGlobalData.setPin("true")
                    else
                        mAppGlobalData.setPin("false")
                }

                // A stored timer of 0 is skipped, so the holder keeps its current timer value.
                if (cursor.getInt(cursor.getColumnIndexOrThrow("timer")) != 0)
                    mAppGlobalData.setTimer(cursor.getInt(cursor.getColumnIndexOrThrow("timer")))
                mAppGlobalData.setBackground(cursor.getInt(cursor.getColumnIndexOrThrow("background")))
                mAppGlobalData.setSound(cursor.getInt(cursor.getColumnIndexOrThrow("sound")))
                mAppGlobalData.setSosOnPowerButton(cursor.getInt(cursor.getColumnIndexOrThrow("sosOnPowerButton")))
                mAppGlobalData.setRepeatSound(cursor.getInt(cursor.getColumnIndexOrThrow("repeatSound")))
            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        //RECUPERAR DATOS DE SQLITE DE LA TABLA language
        cursor = dbHelper.select("language", null, null)

        // The language table holds one row; if it held several, the last one read would be kept.
        if (cursor.moveToFirst()) {
            do {
                appLanguage = Language(
                    cursor.getString(cursor.getColumnIndexOrThrow("language")),
                    cursor.getString(cursor.getColumnIndexOrThrow("code"))
                )
            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        // A stored language is pushed into DevicePrefs. Otherwise a Language with an empty name
        // and the device locale's code is kept in memory only, without writing to the table or to
        // DevicePrefs.
        if (appLanguage != null) {
            setAppLanguage(appLanguage!!.code)
        } else {
            val code = resources.configuration.locale.language
            appLanguage = Language("", code)
        }

        //RECUPERAR DATOS DE SQLITE DE LA TABLA reader
        cursor = dbHelper.select("reader", null, null)

        if (cursor.moveToFirst()) {
            do {
                // The trim drops spaces and control characters (anything up to ' ') at both ends
                // of the reader IP.
                mAppConfigData.setReaderIp(cursor.getString(cursor.getColumnIndexOrThrow("ip")).trim { it <= ' ' })
                mAppConfigData.setReaderPort(cursor.getInt(cursor.getColumnIndexOrThrow("port")).toString())
                mAppConfigData.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")))
                mAppConfigData.setMessagePhone(cursor.getString(cursor.getColumnIndexOrThrow("messagePhone")))
                mAppConfigData.setCallPhone(cursor.getString(cursor.getColumnIndexOrThrow("callPhone")))
                mAppConfigData.setSosAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("sosAlarmCode")))
                mAppConfigData.setSosCancelAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("sosCancelAlarmCode")))
                mAppConfigData.setAssistanceAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("assistanceAlarmCode")))
                mAppConfigData.setAssistanceCancelAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("assistanceCancelAlarmCode")))
                mAppConfigData.setFireAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("fireAlarmCode")))
                mAppConfigData.setFireCancelAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("fireCancelAlarmCode")))
                mAppConfigData.setTestAlarmCode(cursor.getString(cursor.getColumnIndexOrThrow("testAlarmCode")))
                mAppConfigData.setBtnFire(cursor.getString(cursor.getColumnIndexOrThrow("btnFire")))
                mAppConfigData.setBtnAssistance(cursor.getString(cursor.getColumnIndexOrThrow("btnAssistance")))

                mAppConfigData.setSosDelayedTimerStartCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedTimerStartCode")))
                mAppConfigData.setSosDelayedTimerCancelCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedTimerCancelCode")))
                mAppConfigData.setSosDelayedRestorationCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedRestorationCode")))
                mAppConfigData.setSosDelayedCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedCode")))
                mAppConfigData.setSosDelayedNowCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedNowCode")))
                mAppConfigData.setSosDelayedMinCode(cursor.getString(cursor.getColumnIndexOrThrow("sosDelayedMinCode")))
                mAppConfigData.setAccountId(cursor.getString(cursor.getColumnIndexOrThrow("accountId")))
                mAppConfigData.setGrupoId(cursor.getString(cursor.getColumnIndexOrThrow("grupoId")))
                mAppConfigData.setEnvioAudioAuto(cursor.getString(cursor.getColumnIndexOrThrow("envioAudioAuto")))
                mAppConfigData.setEnvioVideoAuto(cursor.getString(cursor.getColumnIndexOrThrow("envioVideoAuto")))
            } while (cursor.moveToNext())
        }

        if (!cursor.isClosed) {
            cursor.close()
        }

        //Recuperar alertas
        cursor = dbHelper.select("alerts", null, null)
        // Alerts are stored as up to twelve numbered column groups in one row. If slot 1 has no
        // name, the whole list is null. Otherwise empty slots are skipped: names in slots 1, 2 and
        // 5 give a list of three.
        if (cursor.moveToFirst()) {
            do {
                val firstName = cursor.getString(cursor.getColumnIndexOrThrow("btn_nombre_1"))
                if (firstName == null || firstName == "") {
                    mAppConfigData.setAlerts(null)
                } else {
                    val alertas = ArrayList<AlertButton>()
                    for (i in 1..12) {
                        val btnNombre = cursor.getString(cursor.getColumnIndexOrThrow("btn_nombre_$i"))
                        if (btnNombre != null && btnNombre != "") {
                            val alertaInformacion = AlertButton(
                                cursor.getString(cursor.getColumnIndexOrThrow("btn_nombre_$i")),
                                cursor.getString(cursor.getColumnIndexOrThrow("btn_formato_$i")),
                                cursor.getString(cursor.getColumnIndexOrThrow("btn_url_$i")),
                                cursor.getInt(cursor.getColumnIndexOrThrow("btn_target_$i"))
                            )
                            alertas.add(alertaInformacion)
                            Log.d("@-RenvaTroApp", "ALERTA URL: " + alertaInformacion.url)
                        }
                    }
                    Log.d("@-RenvaTroApp", "ALERTAS: " + alertas)
                    mAppConfigData.setAlerts(alertas)
                }
            } while (cursor.moveToNext())
        } else {
            // With no alerts row at all, the alert list is null as well.
            mAppConfigData.setAlerts(null)
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        // The stored packet id is restored so that nextPacketId continues from where the previous
        // process stopped.
        cursor = dbHelper.select("packetid", null, null)
        if (cursor.moveToFirst()) {
            do {
                mAppGlobalData.setPacketId(cursor.getInt(cursor.getColumnIndexOrThrow("packetid")))
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        cursor = dbHelper.select("timerAlarm", null, null)
        if (cursor.moveToFirst()) {
            do {
                mAppGlobalData.setTimerAlarmConfiguration(
                    TimerAlarmConfiguration(
                        cursor.getInt(cursor.getColumnIndexOrThrow("time")),
                        cursor.getString(cursor.getColumnIndexOrThrow("sound")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("background"))
                    )
                )
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        //Recuperar geocercas
        cursor = dbHelper.select("geocercaDealer", null, null)
        // Each geofence dealer row is passed to setGeocercaDealer, in the order the rows are read.
        if (cursor.moveToFirst()) {
            do {
                val geocercaCoords = cursor.getString(cursor.getColumnIndexOrThrow("geocercaCoords"))
                val geocercaName = cursor.getString(cursor.getColumnIndexOrThrow("geocercaName"))
                val geocercaDispersion = cursor.getInt(cursor.getColumnIndexOrThrow("geocercaDispersion"))

                mAppGlobalData.setGeocercaDealer(geocercaName, geocercaDispersion, geocercaCoords)

            } while (cursor.moveToNext())
        }

        // Module flags come from AppPrefs, which setLoginResponse fills, so the configuration from
        // the last login applies right after a restart.
        mAppConfigData.setSosButtonVisible(AppPrefs.getSosButtonVisible())
        mAppConfigData.setEmergencyButtonVisible(AppPrefs.getEmergencyButtonVisible())
        mAppConfigData.setFireButtonVisible(AppPrefs.getFireButtonVisible())
        mAppConfigData.setOnMyWayButtonVisible(AppPrefs.getOnMyWayButtonVisible())
        mAppConfigData.setIAmHereButtonVisible(AppPrefs.getIAmHereButtonVisible())
        mAppConfigData.setDispatchEnabled(AppPrefs.getDispatchEnabled())

        mAppConfigData.setNotificationsEnabled(AppPrefs.getNotificationsEnabled())
        mAppConfigData.setServerUrl(AppPrefs.getServerUrl())
        mAppConfigData.setWidgetEnabled(AppPrefs.getWidgetEnabled())
        mAppConfigData.setBtButtonType(AppPrefs.getBtButtonType())
        mAppConfigData.setBtButtonEnabled(AppPrefs.getBtButtonEnabled())
        mAppConfigData.setShakeSensitivity(AppPrefs.getShakeSensitivity())

        mAppConfigData.setShakeEnabled(AppPrefs.getShakeEnabled())
        mAppConfigData.setAlertsEnabled(AppPrefs.getAlertsEnabled())

        mAppConfigData.setTrackingInterval(AppPrefs.getTrackingInterval())
        mAppConfigData.setTrackingMode(AppPrefs.getTrackingMode())
        mAppConfigData.setTrackingDistance(AppPrefs.getTrackingDistance())
        mAppConfigData.setTrackingAccuracy(AppPrefs.getTrackingAccuracy())
        mAppConfigData.setBatteryMonitoring(AppPrefs.getBatteryMonitoring())
        mAppConfigData.setTrackingNotification(AppPrefs.getTrackingNotification())

        mAppConfigData.setEmailEnabled(AppPrefs.getEmailEnabled())
        mAppConfigData.setCallEnabled(AppPrefs.getCallEnabled())
        mAppConfigData.setSmsEnabled(AppPrefs.getSmsEnabled())
        mAppConfigData.setAccountStatusEnabled(AppPrefs.getAccountStatusEnabled())
        mAppConfigData.setGeofencesEnabled(AppPrefs.getGeofencesEnabled())
        mAppConfigData.setHistoryEnabled(AppPrefs.getHistoryEnabled())
        mAppConfigData.setAudioEnabled(AppPrefs.getAudioEnabled())
        mAppConfigData.setContactsMenuEnabled(AppPrefs.getContactsMenuEnabled())
        mAppConfigData.setScannerEnabled(AppPrefs.getScannerEnabled())
        mAppConfigData.setVideoEnabled(AppPrefs.getVideoEnabled())
        mAppConfigData.setPhotoEnabled(AppPrefs.getPhotoEnabled())
        mAppConfigData.setChatEnabled(AppPrefs.getChatEnabled())
        mAppConfigData.setNewsEnabled(AppPrefs.getNewsEnabled())
        mAppConfigData.setMapEnabled(AppPrefs.getMapEnabled())

        mAppConfigData.setReportInterval(AppPrefs.getReportInterval())
        mAppConfigData.setProfileVersion(AppPrefs.getProfileVersion())

        dbHelper.close()
        // Wakes SendPendingEventService three minutes from now so that any queued delayed events
        // get another attempt.
        schedulePendingEvents(3)
        // While the session is locked, the power-button and tracking services are left as they
        // are.
        if (!SessionPrefs.isSessionLocked()) {
            updatePowerButtonService()
            updateTrackingService()
        }
    }

    /**
     * Listens for the same action that cancelAlarm broadcasts, so cancelling an alarm through this
     * class also sets isAlarmRunning back to false.
     */
    private fun registerCancelReceiver() {
        cancelAlarmReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Log.d("@-RenvaTroApp", "cancelAlarmReceiver onCancelReceived ")
                this@RenvaTroApplication.isAlarmRunning = false
            }
        }
        val filter = IntentFilter()
        filter.addAction("com.renvatro.android.PanicAssistant.service.impl.CancelAlarmBackgroundService")
        ReceiverRegistrar.register(this, cancelAlarmReceiver, filter, true)
    }

    /**
     * Sends APPWIDGET_UPDATE directly to WidgetProvider with the ids of all its placed widgets
     * under the standard "appWidgetIds" extra, so every widget instance redraws.
     */
    private fun updateWidgets() {
        val intent = Intent(this, WidgetProvider::class.java)
        intent.action = "android.appwidget.action.APPWIDGET_UPDATE"
        intent.putExtra(
            "appWidgetIds",
            AppWidgetManager.getInstance(applicationContext)
                .getAppWidgetIds(ComponentName(applicationContext, WidgetProvider::class.java))
        )
        sendBroadcast(intent)
    }

    /**
     * Only called while hasPendingAlarm is true, so pendingIntent holds the intent that sendAlarm
     * stored. Both fields are cleared afterwards so the alarm is started only once.
     */
    private fun sendPendingAlarm() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(pendingIntent)
        else
            startService(pendingIntent)
        hasPendingAlarm = false
        pendingIntent = null
    }

    /**
     * The AWCC id and token are written with apply, which saves in the background; the matching
     * getters read the same AWCC file.
     */
    private fun saveAwccUserId(userId: Long) {
        val editor = getSharedPreferences("AWCC", Context.MODE_PRIVATE).edit()
        editor.putLong("AWCC_USER_ID", userId)
        editor.apply()
    }

    private fun saveAwccUserToken(token: String?) {
        val editor = getSharedPreferences("AWCC", Context.MODE_PRIVATE).edit()
        editor.putString("AWCC_USER_TOKEN", token)
        editor.apply()
    }

    /**
     * Reads battery monitoring from TrackingPrefs. setLoginResponse writes that value just before
     * calling this, so the service follows the latest login.
     */
    private fun startBatteryService() {
        val intent = Intent(this, BatteryService::class.java)
        if (TrackingPrefs.isBatteryMonitoringEnabled()) {
            batteryServiceOn = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        } else {
            stopService(intent)
            batteryServiceOn = false
        }
    }

    /**
     * Builds a JSON array by joining text, with the group and account ids inserted without quotes:
     * ids 12 and 34 give [{"property":"GrupoId","value":12},{"property":"CuentaId","value":34}].
     * The current time in milliseconds goes as the second argument, and the result and any error
     * are ignored.
     */
    private fun updateDeviceProperties() {
        RestClient.getService().updateProperties(
            "[{\"property\":\"GrupoId\",\"value\":" + mAppConfigData.getGrupoId() +
                    "},{\"property\":\"CuentaId\",\"value\":" + mAppConfigData.getAccountId() + "}]",
            Date().time
        ).subscribe(object : DefaultObserver<Any>() {
            override fun onError(e: Throwable) {}

            override fun onComplete() {}

            override fun onNext(result: Any) {}
        })
    }

    /**
     * Sets the stored next attempt to 0 so the next scheduleHeartBeat plans a fresh time. The
     * PendingIntent is built exactly as in scheduleHeartBeat (request code 0, same intent, same
     * flag), so AlarmManager treats it as the same one and cancels the scheduled alarm.
     */
    private fun cancelHeartBeat() {
        setNextHeartBeatAttempt(0L)
        val service = PendingIntent.getService(
            this, 0, Intent(this, HeartBeatService::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(service)
    }

    /**
     * Only runs once a server IP is known. Since && binds tighter than ||, the settings request is
     * made when neither location permission is granted, or GPS is off, and only while
     * checkLocationProvider is still true.
     */
    private fun startLocationReceiver() {
        if (mAppServerData.getIp() != null) {
            val receiver = LocationProviderIntentReceiver.getInstance()
            if ((ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                        || !receiver.isGpsEnabled(mContext)) && checkLocationProvider
            ) {
                receiver.requestLocationSettings()
                checkLocationProvider = false
            }
        }
    }

    /**
     * The next heart-beat time in milliseconds since the epoch; 0 means none is scheduled, which
     * any current time exceeds.
     */
    private fun getNextHeartBeatAttempt(): Long {
        return getSharedPreferences("HEART_BEAT", Context.MODE_PRIVATE).getLong("NEXT_ATTEMPT", 0L)
    }

    /**
     * commit saves synchronously, so cancelHeartBeat's 0 is on disk before the alarm is cancelled.
     */
    private fun setNextHeartBeatAttempt(time: Long) {
        val editor = getSharedPreferences("HEART_BEAT", Context.MODE_PRIVATE).edit()
        editor.putLong("NEXT_ATTEMPT", time)
        editor.commit()
    }

    /**
     * Empties the configuration table and puts the in-memory defaults back: no pin, a 5000 timer,
     * and background, sound, power-button SOS and repeat sound all 0.
     */
    private fun resetConfiguration() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("configuration")
        dbHelper.close()
        mAppGlobalData.setPin("false")
        mAppGlobalData.setTimer(5000)
        mAppGlobalData.setBackground(0)
        mAppGlobalData.setSound(0)
        mAppGlobalData.setSosOnPowerButton(0)
        mAppGlobalData.setRepeatSound(0)
    }

    /**
     * Keeps the reader table at a single row: it inserts when the table is empty and otherwise
     * updates every row. The insert path quotes each value with sqlQuote, while the update path
     * doubles single quotes itself and leaves nulls as null. Afterwards the alerts table is
     * emptied and rebuilt from alerts.
     */
    private fun saveReader(
        ip: String?,
        port: String?,
        messagePhone: String?,
        callPhone: String?,
        email: String?,
        sosAlarmCode: String?,
        sosCancelAlarmCode: String?,
        assistanceAlarmCode: String?,
        assistanceCancelAlarmCode: String?,
        fireAlarmCode: String?,
        fireCancelAlarmCode: String?,
        testAlarmCode: String?,
        btnFire: String?,
        btnAssistance: String?,
        sosDelayedTimerStartCode: String?,
        sosDelayedTimerCancelCode: String?,
        sosDelayedRestorationCode: String?,
        sosDelayedCode: String?,
        sosDelayedNowCode: String?,
        sosDelayedMinCode: String?,
        accountId: String?,
        grupoId: String?,
        envioAudioAuto: Int,
        envioVideoAuto: Int,
        alerts: ArrayList<AlertButton>?
    ) {
        val dbHelper = DatabaseHelper(mContext)
        // queryNumEntries counts the rows in the table, and 0L means the table is empty.
        if (DatabaseUtils.queryNumEntries(dbHelper.getDatabase(), "reader") == 0L) {
            dbHelper.insert(
                "reader",
                "ip, port, messagePhone, callPhone, email, sosAlarmCode, sosCancelAlarmCode,assistanceAlarmCode, assistanceCancelAlarmCode, fireAlarmCode, fireCancelAlarmCode, testAlarmCode, btnFire, btnAssistance, sosDelayedTimerStartCode, sosDelayedTimerCancelCode, sosDelayedRestorationCode, sosDelayedCode,sosDelayedNowCode, sosDelayedMinCode, accountId, grupoId, envioAudioAuto, envioVideoAuto",
                listOf<Any?>(
                    ip, port, messagePhone, callPhone, email,
                    sosAlarmCode, sosCancelAlarmCode, assistanceAlarmCode,
                    assistanceCancelAlarmCode, fireAlarmCode, fireCancelAlarmCode,
                    testAlarmCode, btnFire, btnAssistance, sosDelayedTimerStartCode,
                    sosDelayedTimerCancelCode, sosDelayedRestorationCode,
                    sosDelayedCode, sosDelayedNowCode, sosDelayedMinCode, accountId,
                    grupoId, envioAudioAuto, envioVideoAuto
                ).joinToString(",") { sqlQuote(it) }
            )
            dbHelper.close()
        } else {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String?> = ArrayList()
            columns.add("ip")
            columns.add("port")
            columns.add("messagePhone")
            columns.add("callPhone")
            columns.add("email")
            columns.add("sosAlarmCode")
            columns.add("sosCancelAlarmCode")
            columns.add("assistanceAlarmCode")
            columns.add("assistanceCancelAlarmCode")
            columns.add("fireAlarmCode")
            columns.add("fireCancelAlarmCode")
            columns.add("testAlarmCode")
            columns.add("btnFire")
            columns.add("btnAssistance")
            columns.add("sosDelayedTimerStartCode")
            columns.add("sosDelayedTimerCancelCode")
            columns.add("sosDelayedRestorationCode")
            columns.add("sosDelayedCode")
            columns.add("sosDelayedNowCode")
            columns.add("sosDelayedMinCode")
            columns.add("accountId")
            columns.add("grupoId")
            columns.add("envioAudioAuto")
            columns.add("envioVideoAuto")
            values.add(ip)
            values.add(port)
            values.add(messagePhone)
            values.add(callPhone)
            values.add(email)
            values.add(sosAlarmCode)
            values.add(sosCancelAlarmCode)
            values.add(assistanceAlarmCode)
            values.add(assistanceCancelAlarmCode)
            values.add(fireAlarmCode)
            values.add(fireCancelAlarmCode)
            values.add(testAlarmCode)
            values.add(btnFire)
            values.add(btnAssistance)
            values.add(sosDelayedTimerStartCode)
            values.add(sosDelayedTimerCancelCode)
            values.add(sosDelayedRestorationCode)
            values.add(sosDelayedCode)
            values.add(sosDelayedNowCode)
            values.add(sosDelayedMinCode)
            values.add(accountId)
            values.add(grupoId)
            values.add(envioAudioAuto.toString())
            values.add(envioVideoAuto.toString())
            // Doubles each single quote, so "it's" becomes "it''s"; null values stay null.
            for (i in values.indices) {
                values[i] = values[i]?.replace("'", "''")
            }
            dbHelper.updateAll("reader", columns, values)
            dbHelper.close()
        }
        // Alerts are numbered by their position in the list, so a nameless alert leaves a gap. For
        // the list A, "", C, the row gets btn_*_1 and btn_*_3, which the loader reads back as two
        // alerts.
        dbHelper.clearTable("alerts")
        if (alerts != null && alerts.size > 0) {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            for (i in 1..alerts.size) {
                val alert = alerts[i - 1]
                if (alert.name != "") {
                    columns.add("btn_nombre_$i")
                    columns.add("btn_formato_$i")
                    columns.add("btn_url_$i")
                    columns.add("btn_target_$i")
                    values.add(sqlQuote(alert.name))
                    values.add(sqlQuote(alert.format))
                    values.add(sqlQuote(alert.url))
                    values.add(sqlQuote(alert.target))
                }
            }
            val columnsText = TextUtils.join(", ", columns)
            val valuesText = TextUtils.join(", ", values)
            // When every alert name is empty, both joined texts are empty and no row is inserted.
            if (columnsText != "" && valuesText != "") {
                dbHelper.insert("alerts", columnsText, valuesText)
            }
        }
    }

    /**
     * Only updates DevicePrefs; the language table is written by setLanguage.
     */
    private fun setAppLanguage(code: String?) {
        DevicePrefs.setLanguage(code)
    }

    /**
     * SQLite table names are not case-sensitive, so "geoCercaDealer" is the same table that
     * clearLocalAlarm reads as "geocercaDealer".
     */
    fun clearGeocercaDealer() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("geoCercaDealer")
        dbHelper.close()
        mAppGlobalData.getGeocercaDealers().clear()
    }

    fun clearGeocercas() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("geocerca")
        dbHelper.close()
    }

    /**
     * Advances the in-memory counter and writes the new value to the packetid table, which
     * clearLocalAlarm reads at the next start. The returned id and the stored id are therefore the
     * same.
     */
    fun nextPacketId(): Int {
        val packetId = mAppGlobalData.nextPacketId()
        val dbHelper = DatabaseHelper(mContext)
        val columns: MutableList<String> = ArrayList()
        val values: MutableList<String> = ArrayList()
        columns.add("packetid")
        values.add(packetId.toString())
        dbHelper.updateAll("packetid", columns, values)
        dbHelper.close()
        return packetId
    }

    /**
     * Reads every queued delayed event. Each one keeps its row _id as text in dbId, so it can
     * later be passed to deleteDelayedEvent; an empty queue gives an empty list.
     */
    fun getDelayedEvents(): ArrayList<DelayedEvent> {
        val events = ArrayList<DelayedEvent>()
        val cursor = DatabaseHelper(mContext).select("delayed_events_queue", null, null)
        if (cursor.moveToFirst()) {
            do {
                val event = DelayedEvent()
                event.setDbId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")).toString())
                event.setType(cursor.getInt(cursor.getColumnIndexOrThrow("type")))
                event.setData(cursor.getString(cursor.getColumnIndexOrThrow("data")))
                events.add(event)
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        return events
    }

    /**
     * All four counters are written in one commit, so the getters never see only part of an
     * update.
     */
    fun saveSecurityCounters(appStarts: Int, alarmStarts: Int, alarmRestoration: Int, configuration: Int) {
        val editor = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).edit()
        editor.putInt("APP_STARTS", appStarts)
        editor.putInt("ALARM_STARTS", alarmStarts)
        editor.putInt("ALARM_RESTORATION", alarmRestoration)
        editor.putInt("CONFIGURATION", configuration)
        editor.commit()
    }

    /**
     * Logs a message only when the value really changes. 1 is reported as ENABLED and any other
     * value as DISABLED, and the new value is saved in either case.
     */
    fun setSmsBackupEnabled(enabled: Int) {
        val sharedPreferences = getSharedPreferences(Constants.PREFS_SMS_BACKUP, Context.MODE_PRIVATE)
        if (enabled != sharedPreferences.getInt("enabled", 0)) {
            AlertSender().send("SMS Backup is now " + (if (enabled == 1) "ENABLED" else "DISABLED"))
        }
        val editor = sharedPreferences.edit()
        editor.putInt("enabled", enabled)
        editor.commit()
    }

    /**
     * Empties the server table and resets the holder. The port becomes "0" rather than null, while
     * the IP becomes null, and startLocationReceiver and changeServer check that null.
     */
    fun clearServer() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("server")
        dbHelper.close()
        mAppServerData.setIp(null)
        mAppServerData.setPort("0")
        mAppServerData.setName(null)
        mAppServerData.setPhone(null)
    }

    /**
     * The shake listener set up in onCreate compares each reported count with this value: at 10,
     * every report with a count of 10 or more sends an SOS.
     */
    fun setShakeThreshold(threshold: Int) {
        APP_SOS_DELAYED_NOW_CODE = threshold
    }

    /**
     * Empties the reader table and resets the holder: the codes become null, the button labels "",
     * the port and account id "0", and the audio, video and reader status values "0".
     */
    fun clearReader() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("reader")
        dbHelper.close()
        mAppConfigData.setReaderIp(null)
        mAppConfigData.setReaderPort("0")
        mAppConfigData.setEmail(null)
        mAppConfigData.setMessagePhone(null)
        mAppConfigData.setCallPhone(null)
        mAppConfigData.setSosAlarmCode(null)
        mAppConfigData.setSosCancelAlarmCode(null)
        mAppConfigData.setAssistanceAlarmCode(null)
        mAppConfigData.setAssistanceCancelAlarmCode(null)
        mAppConfigData.setFireAlarmCode(null)
        mAppConfigData.setFireCancelAlarmCode(null)
        mAppConfigData.setTestAlarmCode(null)
        mAppConfigData.setBtnFire("")
        mAppConfigData.setBtnAssistance("")
        mAppConfigData.setSosDelayedTimerStartCode(null)
        mAppConfigData.setSosDelayedTimerCancelCode(null)
        mAppConfigData.setSosDelayedRestorationCode(null)
        mAppConfigData.setSosDelayedCode(null)
        mAppConfigData.setSosDelayedNowCode(null)
        mAppConfigData.setSosDelayedMinCode(null)
        mAppConfigData.setAccountId("0")
        mAppConfigData.setGrupoId(null)
        mAppConfigData.setEnvioAudioAuto("0")
        mAppConfigData.setEnvioVideoAuto("0")
        mAppConfigData.setReaderStatus("0")
    }

    /**
     * Same single-row pattern as saveReader: insert when the table is empty, otherwise update all
     * rows. The holder is updated after the table is written.
     */
    fun saveTimerAlarmConfiguration(timerAlarmConfiguration: TimerAlarmConfiguration) {
        val dbHelper = DatabaseHelper(mContext)
        if (DatabaseUtils.queryNumEntries(dbHelper.getDatabase(), "timerAlarm") == 0L) {
            dbHelper.insert(
                "timerAlarm", "time, sound, background",
                "'" + timerAlarmConfiguration.secons + "', '" + timerAlarmConfiguration.sound + "', '" +
                        timerAlarmConfiguration.background + "'"
            )
        } else {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            columns.add("time")
            columns.add("sound")
            columns.add("background")
            values.add(timerAlarmConfiguration.secons.toString())
            values.add(timerAlarmConfiguration.sound)
            values.add(timerAlarmConfiguration.background.toString())
            dbHelper.updateAll("timerAlarm", columns, values)
        }
        dbHelper.close()
        mAppGlobalData.setTimerAlarmConfiguration(timerAlarmConfiguration)
    }

    /**
     * Starts AlarmBackgroundService at once when the app is in the foreground or is allowed to
     * start services from the background. Otherwise the intent is stored for onSendAlarm; only one
     * is kept, so a second alarm sent while waiting replaces the first.
     */
    fun sendAlarm(
        alarm: String?,
        code: String?,
        cancelCode: String?,
        queueId: Long,
        packetId: Int
    ) {
        val intent = Intent(this, AlarmBackgroundService::class.java)
        intent.putExtra("ALARM", alarm)
        intent.putExtra("CODE", code)
        intent.putExtra("CANCEL_CODE", cancelCode)
        intent.putExtra("QUEUE_ID", queueId)
        intent.putExtra("PACKET_ID", packetId)

        if (AppLifecycleCallback.isInForeground() || canStartBackgroundService()) {
            hasPendingAlarm = false
            pendingIntent = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        } else {
            // Sent later, once the app is back in the foreground
            hasPendingAlarm = true
            pendingIntent = intent
        }
    }

    /**
     * Clears the cached logo and its file. The next clearCachedImages falls back to the bundled
     * logo.
     */
    fun deleteLogo() {
        _mLogo = null
        val file = File(Constants.PATH_LOGO)
        if (file.exists()) {
            file.delete()
        }
        imagesChanged = true
    }

    /**
     * Refuses to start the service only when all three conditions hold: the class is
     * GarnetButtonService or KbeaconButtonService, the action is START_SCAN, and either
     * btButtonServiceBlocked is set or a foreground start from the background is not allowed. For
     * example, KbeaconButtonService with a different action always starts. Both the attempt and
     * the outcome are logged.
     */
    fun startBluetoothService(cls: Class<*>, action: String?) {
        val logger = AlertSender()
        logger.send(cls.name, "startBluetoothService")
        val className: String
        val message: String
        if (cls != GarnetButtonService::class.java && cls != KbeaconButtonService::class.java ||
            !btButtonServiceBlocked && PermissionHelper.canStartForegroundFromBackground(this) ||
            action != "START_SCAN"
        ) {
            val intent = Intent(this, cls)
            if (action != null) {
                intent.action = action
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
            className = cls.name
            message = "Starting service"
        } else {
            className = cls.name
            message = "returning"
        }
        logger.send(className, message)
    }

    /**
     * If tracking is already on, a CHECK broadcast goes to the running service. Otherwise the flag
     * is set before starting. From the background, API 26–30 uses a foreground start, API 31 and
     * up starts nothing but leaves the flag set, and below API 26 falls through to startService.
     * From the foreground, a failed foreground start hands tracking to the WorkManager worker.
     */
    fun startTrackingService(isFromSecondPlan: Boolean) {
        crashlytics.setCustomKey("App is in Foreground: ", lifecycleListener.isInForeground)
        if (trackingNewServiceOn) {
            val intent = Intent()
            intent.action = "com.renvatro.android.smartpanicsNG.CHECK_TRACKING_SERVICE"
            sendBroadcast(intent)
        } else {
            val intent = Intent(this, TrackingNewService::class.java)
            intent.action = "com.renvatro.android.smartpanicsNG.START_TRACKING_SERVICE"
            trackingNewServiceOn = true
            if (isFromSecondPlan) {
                val sdk = Build.VERSION.SDK_INT
                if (sdk >= Build.VERSION_CODES.O) {
                    if (sdk < Build.VERSION_CODES.S) {
                        startForegroundService(intent)
                    }
                    return
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    startForegroundService(intent)
                    return
                } catch (e: Exception) {
                    startTrackingWorkerRequest()
                    return
                }
            }
            startService(intent)
        }
    }

    fun getProtocolName(): String {
        return "SPIC"
    }

    /**
     * The bundle must not be null; the !! throws a NullPointerException otherwise.
     */
    fun startOnMyWayService(bundle: Bundle?) {
        val intent = Intent(this, OnMyWayService::class.java)
        intent.putExtras(bundle!!)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
    }

    /**
     * Deletes the row, then removes the first matching contact from memory and stops; if the id is
     * not in memory, the list is left as it is.
     */
    fun deleteContact(id: Int) {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.deleteWhere("contacts", "_id", id.toString())
        dbHelper.close()
        val size = mAppGlobalData.getContacts().size
        for (i in 0 until size) {
            if (mAppGlobalData.getContacts()[i].id == id) {
                mAppGlobalData.getContacts().remove(mAppGlobalData.getContacts()[i])
                return
            }
        }
    }

    fun getSosDelayedTimerAlarmCode(): String {
        return AlarmCodes.SOS_DELAYED_TIMER_ALARM_CODE
    }

    /**
     * Uses the same TrackingNewService and shares trackingNewServiceOn with startTrackingService.
     * Whichever call comes first starts the service, and later ones send the START_POWERBTN action
     * as a broadcast. A failed foreground start falls back to the location worker.
     */
    fun startPowerButtonListenerService() {
        Log.d("PanicBtn:", "startPowerButtonListenerService: ")
        if (trackingNewServiceOn) {
            val intent = Intent()
            intent.action = "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE"
            sendBroadcast(intent)
        } else {
            val intent = Intent(this, TrackingNewService::class.java)
            intent.action = "com.renvatro.android.smartpanicsNG.START_POWERBTN_SERVICE"
            trackingNewServiceOn = true
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                startService(intent)
            } else {
                try {
                    Log.d("PanicBtn:", "startForegroundService")
                    startForegroundService(intent)
                } catch (e: Exception) {
                    // If the foreground start throws, the worker takes over location work.
                    Log.d("PanicBtn:", "startTrackingWorkerRequest")
                    startTrackingWorkerRequest()
                }
            }
        }
    }

    fun deleteDestinationAddress(id: Int) {
        DatabaseHelper(mContext).deleteWhere("destination_address", "_id", id.toString())
    }

    /**
     * Reads, increments and commits synchronously, so the first value after a clear is 1 and each
     * returned value is already saved when this returns.
     */
    fun nextSequence(): Long {
        val sharedPreferences = getSharedPreferences(Constants.PREFS_SEQUENCE, Context.MODE_PRIVATE)
        val sequence = sharedPreferences.getLong("sequence", 0L) + 1L
        val editor = sharedPreferences.edit()
        editor.putLong("sequence", sequence)
        editor.commit()
        return sequence
    }

    /**
     * Logs in with the name and phone kept in ServerPrefs and does nothing when no IP is stored.
     * On an error the heart beat is scheduled at once. A response without a user counts as a
     * rejection: it shows a toast, clears the session and all app data, and shows a dialog whose
     * only button sends NAK_BROADCAST. A response with a user is saved and starts the follow-up
     * tasks.
     */
    fun login() {
        ServerPrefsStore.init(this)
        val ip: CharSequence = ServerPrefs.getIp()
        if (ip.length > 0) {
            val observer = object : DefaultObserver<LoginResponse>() {
                override fun onError(e: Throwable) {
                    AlertSender().send("Unable to connect to the server, contact your provider.")
                    this@RenvaTroApplication.scheduleHeartBeat(0)
                }

                override fun onComplete() {}

                override fun onNext(loginResponse: LoginResponse) {
                    if (loginResponse.getUser() == null) {
                        val logger = AlertSender()
                        val text = this@RenvaTroApplication.resources.getString(2131952426)
                        logger.send(text)
                        Toast.makeText(
                            mContext,
                            this@RenvaTroApplication.resources.getString(2131952426),
                            Toast.LENGTH_LONG
                        ).show()
                        SessionManager(this@RenvaTroApplication.applicationContext).clearSession()
                        this@RenvaTroApplication.clearApplicationData()
                        // The dialog is built on the application instance, and its show call is
                        // wrapped so that a failure to display only prints the stack trace.
                        val builder = AlertDialog.Builder(mContext)
                        builder.setMessage(2131952403)
                        builder.setCancelable(false).setPositiveButton(2131951643) { _, _ ->
                            this@RenvaTroApplication.sendBroadcast(Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"))
                        }
                        try {
                            val dialog: Dialog = builder.create()
                            dialog.setCanceledOnTouchOutside(false)
                            dialog.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // The response is posted on EventBus before setLoginResponse stores it, so
                        // subscribers receive it while the stored copy still holds the earlier
                        // login.
                        EventBus.getDefault().post(loginResponse)
                        this@RenvaTroApplication.setLoginResponse(loginResponse, false)
                        this@RenvaTroApplication.downloadImages(null)
                        this@RenvaTroApplication.updateTrackingService()
                        ModulesTask().execute(null)
                        SettingTask().execute(null)
                        GeofenceTask().execute(null)
                        this@RenvaTroApplication.scheduleHeartBeat(0)
                        val intent = Intent("NOTIFICATION_FILTER")
                        intent.putExtra("showBadge", false)
                        this@RenvaTroApplication.sendBroadcast(intent)
                        this@RenvaTroApplication.updateDeviceProperties()
                        AlertSender().send("Login success from App")
                    }
                }
            }
            val useCase = LoginUseCase(ApiClient.getInstance(), AuthProvider.getInstance())
            useCase.setParams(LoginRequest(ServerPrefs.getName(), ServerPrefs.getPhone()))
            useCase.execute(observer)
        }
    }

    fun changeServer(ipConfig: String) {
        val currentIp = mAppServerData.getIp()
        val currentPort = mAppServerData.getPort()
        var newIp: String? = null
        var newPort = "80"
        // Any text containing "http" takes the URL branch, which includes "https".
        if (!ipConfig.contains("http") && !ipConfig.contains("https")) {
            if (ipConfig.contains(":")) {
                val parts = ipConfig.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                newIp = "http://" + parts[0]
                newPort = parts[1].replace(" ".toRegex(), "")
            } else {
                newIp = "http://$ipConfig"
            }
        } else {
            // A full URL splits into the scheme, the "//host" part and an optional port, so
            // parts[0] + ":" + parts[1] puts the URL back together without the port.
            val parts = ipConfig.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val url = parts[0] + ":" + parts[1]
            if (parts.size > 2) {
                val port = parts[2].replace(" ".toRegex(), "")
                if (port.length != 0) {
                    newPort = port
                }
                newIp = url
            } else if (parts[0] == "https") {
                newPort = "443"
                newIp = url
            } else if (parts[0] == "http") {
                newIp = url
            }
        }
        if (newIp != null && currentIp != null && (currentIp != newIp || currentPort != newPort)) {
            Log.d("@-RenvaTroApp", "Cambiando a: $newIp:$newPort")
            // The new address is written to the holder, ServerPrefs and AppSettings, and then the
            // cached API and REST clients are dropped so that the next requests go to the new
            // server.
            mAppServerData.setPort(newPort)
            mAppServerData.setIp(newIp)
            ServerPrefs.setIp(newIp)
            ServerPrefs.setPort(newPort)
            // The primary client reads the server from AppSettings first.
            AppSettings.setServerAddress(newIp)
            AppSettings.setPort(newPort)
            ApiClientFactory.resetClients()
            RestClient.reset()
            if (mAppServerData.getIp() != null) {
                Log.d("@-RenvaTroApp", "Login to: " + mAppServerData.getIp() + ":" + mAppServerData.getPort())
                val observer = object : DefaultObserver<LoginResponse>() {
                    override fun onError(e: Throwable) {
                        AlertSender().send("Unable to connect to the server, contact your provider.")
                        this@RenvaTroApplication.scheduleHeartBeat(0)
                    }

                    override fun onComplete() {}

                    // Handles the result like login(), except that the response is not posted on
                    // EventBus and device properties are sent before the images are downloaded.
                    override fun onNext(loginResponse: LoginResponse) {
                        if (loginResponse.getUser() == null) {
                            val logger = AlertSender()
                            val text = this@RenvaTroApplication.resources.getString(2131952426)
                            logger.send(text)
                            Toast.makeText(
                                mContext,
                                this@RenvaTroApplication.resources.getString(2131952426),
                                Toast.LENGTH_LONG
                            ).show()
                            SessionManager(this@RenvaTroApplication.applicationContext).clearSession()
                            this@RenvaTroApplication.clearApplicationData()
                            val builder = AlertDialog.Builder(mContext)
                            builder.setMessage(2131952403)
                            builder.setCancelable(false).setPositiveButton(2131951643) { _, _ ->
                                this@RenvaTroApplication.sendBroadcast(Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"))
                            }
                            try {
                                val dialog: Dialog = builder.create()
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            this@RenvaTroApplication.setLoginResponse(loginResponse, false)
                            this@RenvaTroApplication.updateDeviceProperties()
                            this@RenvaTroApplication.downloadImages(null)
                            this@RenvaTroApplication.updateTrackingService()
                            ModulesTask().execute(null)
                            SettingTask().execute(null)
                            GeofenceTask().execute(null)
                            this@RenvaTroApplication.scheduleHeartBeat(0)
                            val intent = Intent("NOTIFICATION_FILTER")
                            intent.putExtra("showBadge", false)
                            this@RenvaTroApplication.sendBroadcast(intent)
                            AlertSender().send("Login success from App")
                        }
                    }
                }
                val useCase = LoginUseCase(ApiClient.getInstance(), AuthProvider.getInstance())
                useCase.setParams(LoginRequest(mAppServerData.getName(), mAppServerData.getPhone()))
                useCase.execute(observer)
            }
        }
    }

    /**
     * The broadcast also reaches this class's own cancelAlarmReceiver, which clears
     * isAlarmRunning.
     */
    fun cancelAlarm() {
        sendBroadcast(Intent("com.renvatro.android.PanicAssistant.service.impl.CancelAlarmBackgroundService"))
    }

    /**
     * Downloads the alternate background, the background and the logo from the configured server
     * URL on the shared thread pool. Only the background and logo paths go through
     * UrlHelper.encode. When a listener is given, its onRefresh runs when the task reports back; a
     * RejectedExecutionException from a full pool is only printed.
     */
    fun downloadImages(listener: AlarmCallbacks?) {
        val altBackgroundUrl = mAppConfigData.getServerUrl().trim { it <= ' ' } + Constants.URL_ALT_BACKGROUND
        val altBackground = ImageDownload("", Constants.PATH_ALT_BACKGROUND, altBackgroundUrl, 0)
        val backgroundUrl = mAppConfigData.getServerUrl().trim { it <= ' ' } +
                UrlHelper.encode(Constants.URL_IMAGE_BACKGROUND)
        val background = ImageDownload("", Constants.PATH_BACKGROUND, backgroundUrl, 1)
        val logoUrl = mAppConfigData.getServerUrl().trim { it <= ' ' } +
                UrlHelper.encode(Constants.URL_IMAGE_LOGO)
        val logo = ImageDownload("", Constants.PATH_LOGO, logoUrl, 1)
        try {
            ImageDownloadTask(listener?.let { ImageDownloadListener { it.onRefresh() } }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, altBackground, background, logo)
        } catch (e: RejectedExecutionException) {
            e.printStackTrace()
        }
    }

    /**
     * When the worker path was used, both flags are cleared and the LocationTracker is stopped
     * directly. When only the service was started, a STOP broadcast is sent and
     * trackingNewServiceOn stays true. When nothing was started, nothing happens.
     */
    fun stopTrackingService() {
        val serviceOn = trackingNewServiceOn
        if (serviceOn && trackingWorkerStarted) {
            trackingNewServiceOn = false
            trackingWorkerStarted = false
            locationManager.stopTracking()
        } else if (serviceOn) {
            val intent = Intent()
            intent.action = "com.renvatro.android.smartpanicsNG.STOP_TRACKING_SERVICE"
            sendBroadcast(intent)
        }
    }

    /**
     * Writes 0 to phoneCall and sms whatever the contact holds, plus its four alarm flags. In
     * memory the old entry is replaced by the new one, which is added at the end, so the list is
     * sorted by id again afterwards.
     */
    fun updateContact(contact: Contact) {
        val dbHelper = DatabaseHelper(mContext)
        val columns: MutableList<String> = ArrayList()
        val values: MutableList<Int> = ArrayList()
        columns.add("phoneCall")
        columns.add("sms")
        columns.add("sosAlarm")
        columns.add("fireAlarm")
        columns.add("emergencyAlarm")
        columns.add("onMyWayAlarm")
        values.add(0)
        values.add(0)
        values.add(contact.sosAlarm)
        values.add(contact.fireAlarm)
        values.add(contact.emergencyAlarm)
        values.add(contact.onMyWayAlarm)
        dbHelper.updateByIdInts("contacts", contact.id.toString(), columns, values)
        dbHelper.close()
        val size = mAppGlobalData.getContacts().size
        for (i in 0 until size) {
            if (mAppGlobalData.getContacts()[i].id == contact.id) {
                mAppGlobalData.getContacts().removeAt(i)
                mAppGlobalData.getContacts().add(contact)
                break
            }
        }
        Collections.sort(mAppGlobalData.getContacts(), compareBy<Contact> { it.id })
    }

    fun stopOnMyWayService() {
        stopService(Intent(this, OnMyWayService::class.java))
    }

    /**
     * Single quotes in the name and description are doubled before the update; coordinates are
     * written as their Double text.
     */
    fun updateDestinationAddress(destinationAddress: DestinationAddress) {
        val dbHelper = DatabaseHelper(mContext)
        val columns: MutableList<String> = ArrayList()
        val values: MutableList<String> = ArrayList()
        columns.add("name")
        columns.add("latitude")
        columns.add("longitude")
        columns.add("address")
        values.add(destinationAddress.name.replace("'", "''"))
        values.add(destinationAddress.latitude.toString())
        values.add(destinationAddress.longitude.toString())
        values.add(destinationAddress.description.replace("'", "''"))
        dbHelper.updateById("destination_address", destinationAddress.id.toString(), columns, values)
    }

    fun getSmsBackupEnabled(): Int {
        return getSharedPreferences(Constants.PREFS_SMS_BACKUP, Context.MODE_PRIVATE).getInt("enabled", 0)
    }

    /**
     * Only sends the STOP_POWERBTN broadcast when the service was started, and leaves
     * trackingNewServiceOn unchanged because the same service may still be tracking.
     */
    fun stopPowerButtonListenerService() {
        if (trackingNewServiceOn) {
            val intent = Intent()
            intent.action = "com.renvatro.android.smartpanicsNG.STOP_POWERBTN_SERVICE"
            sendBroadcast(intent)
        }
    }

    /**
     * The row is chosen by the id argument, not by geocerca.id; only ultimoRecibido is updated.
     */
    fun updateGeocercaLastReceived(id: String?, geocerca: Geocerca) {
        val dbHelper = DatabaseHelper(mContext)
        val columns: MutableList<String> = ArrayList()
        val values: MutableList<String> = ArrayList()
        columns.add("ultimoRecibido")
        values.add(geocerca.ultimoRecibido)
        dbHelper.updateById("geocerca", id, columns, values)
        dbHelper.close()
    }

    fun vibrate() {
        (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200L)
    }

    /**
     * Drops the cached images, then decodes them again from their files. An undecodable background
     * leaves its field null, and any exception, OutOfMemoryError or ExceptionInInitializerError
     * clears both background fields. The logo starts as the bundled drawable and is replaced by
     * the file if one exists. The sign is decoded only when no background is available.
     */
    fun clearCachedImages() {
        _mBackground = null
        _mBackgroundCopy = null
        _mLogo = null
        _mSign = null
        try {
            val file = File(Constants.PATH_BACKGROUND)
            if (file.exists()) {
                val drawable = BitmapDrawable(resources, BufferedInputStream(FileInputStream(file)))
                _mBackground = drawable
                if (drawable.bitmap == null) {
                    _mBackground = null
                }
                val copy = BitmapDrawable(resources, BufferedInputStream(FileInputStream(file)))
                _mBackgroundCopy = copy
                if (copy.bitmap == null) {
                    _mBackgroundCopy = null
                }
            }
        } catch (e: Exception) {
            _mBackground = null
            _mBackgroundCopy = null
        } catch (e: OutOfMemoryError) {
            _mBackground = null
            _mBackgroundCopy = null
        } catch (e: ExceptionInInitializerError) {
            _mBackground = null
            _mBackgroundCopy = null
        }
        _mLogo = BitmapFactory.decodeResource(resources, 2131231529)
        try {
            val file = File(Constants.PATH_LOGO)
            if (file.exists()) {
                // decodeStream returns null instead of throwing for a file it cannot decode, which
                // leaves _mLogo null rather than the bundled drawable.
                _mLogo = BitmapFactory.decodeStream(BufferedInputStream(FileInputStream(file)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        }
        if (_mBackground == null) {
            try {
                val file = File(Constants.PATH_ALT_BACKGROUND)
                if (file.exists()) {
                    val drawable = BitmapDrawable(resources, BufferedInputStream(FileInputStream(file)))
                    _mSign = drawable
                    if (drawable.bitmap == null) {
                        _mSign = null
                    }
                }
            } catch (e: Exception) {
                _mSign = null
            } catch (e: OutOfMemoryError) {
                _mSign = null
            } catch (e: ExceptionInInitializerError) {
                _mSign = null
            }
        }
    }

    /**
     * Returns 0 when no AWCC user id has been saved.
     */
    fun getAwccUserId(): Long {
        return getSharedPreferences("AWCC", Context.MODE_PRIVATE).getLong("AWCC_USER_ID", 0L)
    }

    /**
     * Opens MapAlarmsActivity for the stored alarm event when the app is in the foreground and an
     * alarm is running, and then uses up the event. Otherwise it starts an alarm service intent
     * that sendAlarm had to hold back.
     */
    fun onSendAlarm() {
        Log.d("@-RenvaTroApp", "onSendAlarm isInForeground: " + lifecycleListener.isInForeground)
        Log.d("@-RenvaTroApp", "onSendAlarm isAlarmRunning: $isAlarmRunning")
        Log.d("@-RenvaTroApp", "onSendAlarm alarmEvent: $alarmEvent")
        if (lifecycleListener.isInForeground && isAlarmRunning && alarmEvent != null) {
            Log.d("@-RenvaTroApp", "onSendAlarm: Entered")
            AlarmPrefs.setCurrentAlarm(alarmEvent!!.alarm)
            val myIntent = Intent(this, MapAlarmsActivity::class.java)
            myIntent.putExtra("code", alarmEvent!!.code)
            myIntent.putExtra("cancelCode", alarmEvent!!.cancelCode)
            myIntent.putExtra("alarm", alarmEvent!!.alarm)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(myIntent)

            alarmEvent = null
        } else if (hasPendingAlarm) {
            Log.d("@-RenvaTroApp", "sendAlarmWhenBackToForeground: ")
            sendPendingAlarm()
        }
    }

    /**
     * Returns "" when no token has been saved.
     */
    fun getAwccUserToken(): String? {
        return getSharedPreferences("AWCC", Context.MODE_PRIVATE).getString("AWCC_USER_TOKEN", "")
    }

    fun getSignImage(): BitmapDrawable? {
        return _mSign
    }

    /**
     * Parks an event that could not be sent (type: the alarm kind, data: the packet's JSON) in
     * delayed_events_queue; SendPendingEventService sends it in 3 minutes and again while any is
     * left.
     */
    fun saveDelayedEvent(type: Int, data: String?) {
        // The row is inserted through ContentValues, so type and data are bound as values and need
        // no quoting.
        val values = ContentValues()
        values.put("type", type)
        values.put("data", data)
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.getDatabase().insert("delayed_events_queue", null, values)
        dbHelper.close()
        // AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so each save
        // moves the pending-events run to three minutes after the latest save.
        schedulePendingEvents(3)
    }

    /**
     * Takes the text _id that getDelayedEvents put into dbId.
     */
    fun deleteDelayedEvent(dbId: String) {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.deleteWhere("delayed_events_queue", "_id", dbId)
        dbHelper.close()
    }

    fun getBackgroundImage(): BitmapDrawable? {
        return _mBackground
    }

    /**
     * If the stored next attempt has passed (or is 0), a new alarm is set for now plus minutes and
     * that time is stored. Otherwise the stored time is armed again, so repeated calls do not
     * delay it: with an attempt due in 10 minutes, scheduleHeartBeat(0) still fires in 10 minutes.
     * RTC_WAKEUP uses wall-clock time and wakes the device.
     */
    fun scheduleHeartBeat(minutes: Int) {
        Log.d("@-RenvaTroApp", "scheduleHeartBeat -  ingreso")
        val now = Calendar.getInstance().timeInMillis
        val service = PendingIntent.getService(
            this, 0, Intent(this, HeartBeatService::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (now > getNextHeartBeatAttempt()) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.MINUTE, minutes)
            val nextAttempt = calendar.timeInMillis
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAttempt, service)
            setNextHeartBeatAttempt(nextAttempt)
            // The pattern uses 12-hour hh, and the formatted text is only used in the log line.
            val format: DateFormat = SimpleDateFormat("dd/MM/yy hh:mm:ss", Locale.US)
            Log.d(
                "@-RenvaTroApp",
                "scheduleHeartBeat - " + format.format(Date(now)) + " | " + format.format(Date(nextAttempt))
            )
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, getNextHeartBeatAttempt(), service)
        }
    }

    /**
     * Uses the same PendingIntent each time, so a later call replaces any pending-events alarm
     * that is still waiting.
     */
    fun schedulePendingEvents(minutes: Int) {
        val service = PendingIntent.getService(
            this, 0, Intent(this, SendPendingEventService::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.MINUTE, minutes)
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
            AlarmManager.RTC_WAKEUP, calendar.timeInMillis, service
        )
    }

    /**
     * Only logs which Maps renderer was chosen; the legacy renderer case does nothing.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LATEST -> Log.d("@-RenvaTroApp", "latest version")
            MapsInitializer.Renderer.LEGACY -> {}
        }
    }

    /**
     * Same single-row insert-or-update pattern as the other config tables; the pin has its single
     * quotes doubled on both paths. The holder receives the pin exactly as given.
     */
    fun saveConfiguration(pin: String, timer: Int, background: Int, sound: Int, sosOnPowerButton: Int, repeatSound: Int) {
        val dbHelper = DatabaseHelper(mContext)
        if (DatabaseUtils.queryNumEntries(dbHelper.getDatabase(), "configuration") == 0L) {
            dbHelper.insert(
                "configuration", "pin, timer, background, sound, sosOnPowerButton, repeatSound",
                "'" + pin.replace("'", "''") + "', '" + timer + "', '" + background + "', '" + sound + "', '" +
                        sosOnPowerButton + "', '" + repeatSound + "'"
            )
        } else {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            columns.add("pin")
            columns.add("timer")
            columns.add("background")
            columns.add("sound")
            columns.add("sosOnPowerButton")
            columns.add("repeatSound")
            values.add(pin.replace("'", "''"))
            values.add(timer.toString())
            values.add(background.toString())
            values.add(sound.toString())
            values.add(sosOnPowerButton.toString())
            values.add(repeatSound.toString())
            dbHelper.updateAll("configuration", columns, values)
        }
        dbHelper.close()
        mAppGlobalData.setPin(pin)
        mAppGlobalData.setTimer(timer)
        mAppGlobalData.setBackground(background)
        mAppGlobalData.setSound(sound)
        mAppGlobalData.setSosOnPowerButton(sosOnPowerButton)
        mAppGlobalData.setRepeatSound(repeatSound)
    }

    /**
     * Throws if called before onCreate has set appLifecycleCallback.
     */
    fun getCurrentActivity(): Activity? {
        return appLifecycleCallback.currentActivity
    }

    /**
     * Throws if setRenvaTroAppInterface was never called, and returns null once the referent has
     * been collected.
     */
    fun getRenvaTroAppInterface(): RenvaTroAppInterface? {
        return _currentMainActivity!!.get()
    }

    fun getDestinationAddresses(): List<DestinationAddress> {
        val cursor = DatabaseHelper(mContext).select("destination_address", null, null)
        val addresses: MutableList<DestinationAddress> = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"))
                val name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                val longitude = cursor.getString(cursor.getColumnIndexOrThrow("longitude")).toDouble()
                val latitude = cursor.getString(cursor.getColumnIndexOrThrow("latitude")).toDouble()
                val address = cursor.getString(cursor.getColumnIndexOrThrow("address"))
                addresses.add(DestinationAddress(id, name, longitude, latitude, address))
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        return addresses
    }

    /**
     * Lets other code report whether the tracking service is running, which changes how the start
     * and stop methods act.
     */
    fun setTrackingServiceStatus(status: Boolean) {
        trackingNewServiceOn = status
    }

    fun setRenvaTroAppInterface(app: RenvaTroAppInterface?) {
        _currentMainActivity = WeakReference(app)
    }

    /**
     * Same parsing as destination addresses: coordinates are text converted to Double, and radio
     * and enabled are read as numbers.
     */
    fun getGeocercas(): ArrayList<Geocerca> {
        val dbHelper = DatabaseHelper(mContext)
        val cursor = dbHelper.select("geocerca", null, null)
        val geocercas = ArrayList<Geocerca>()
        if (cursor.moveToFirst()) {
            do {
                val geocerca = Geocerca()
                geocerca.setId(cursor.getString(cursor.getColumnIndexOrThrow("_id")))
                geocerca.setNombre(cursor.getString(cursor.getColumnIndexOrThrow("nombre")))
                geocerca.setLatitud(cursor.getString(cursor.getColumnIndexOrThrow("latitud")).toDouble())
                geocerca.setLongitud(cursor.getString(cursor.getColumnIndexOrThrow("longitud")).toDouble())
                geocerca.setRadio(cursor.getLong(cursor.getColumnIndexOrThrow("radio")))
                geocerca.setEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("enabled")))
                geocerca.setGeoType(cursor.getString(cursor.getColumnIndexOrThrow("tipo")))
                geocerca.setUltimoRecibido(cursor.getString(cursor.getColumnIndexOrThrow("ultimoRecibido")))
                geocercas.add(geocerca)
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        dbHelper.close()
        return geocercas
    }

    /**
     * Inserts the contact with phoneCall and sms set to 0, reloads the whole contact list from the
     * table, and returns the id of the last row read. A null name or number ends up as the text
     * 'null'.
     */
    fun addContact(contact: Contact): Int {
        val dbHelper = DatabaseHelper(mContext)
        val name = contact.name?.replace("'", "''")
        val number = contact.number?.replace("'", "''")
        dbHelper.insert(
            "contacts", "name, number, phoneCall,  sms, sosAlarm, fireAlarm, emergencyAlarm, onMyWayAlarm",
            "'" + name + "','" + number + "',0,0," + contact.sosAlarm + "," + contact.fireAlarm + "," +
                    contact.emergencyAlarm + "," + contact.onMyWayAlarm
        )
        val cursor = dbHelper.select("contacts", null, null)
        mAppGlobalData.getContacts().clear()
        if (cursor.moveToFirst()) {
            do {
                val storedContact = Contact(
                    cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("number")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("phoneCall")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("sms")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("sosAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("fireAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("emergencyAlarm")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("onMyWayAlarm"))
                )
                mAppGlobalData.getContacts().add(storedContact)
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        dbHelper.close()
        return mAppGlobalData.getContacts()[mAppGlobalData.getContacts().size - 1].id
    }

    fun addDestinationAddress(destinationAddress: DestinationAddress) {
        val dbHelper = DatabaseHelper(mContext)
        val name = destinationAddress.name.replace("'", "''")
        val latitude = destinationAddress.latitude
        val longitude = destinationAddress.longitude
        val description = destinationAddress.description.replace("'", "''")
        dbHelper.insert(
            "destination_address", "name, latitude, longitude, address",
            "'" + name + "','" + latitude + "','" + longitude + "','" + description + "'"
        )
    }

    fun setEventsProcessed(processed: Boolean) {
        val editor = getSharedPreferences("EVENTS", Context.MODE_PRIVATE).edit()
        editor.putBoolean("EVENTS_PROCESSED", processed)
        editor.commit()
    }

    fun getHeartBeatAlarmCode(): String {
        return AlarmCodes.HEART_BEAT_ALARM_CODE
    }

    /**
     * Replaces the whole geocerca table with the list. Text fields go through sqlQuote, while
     * radio and enabled are inserted as bare numbers.
     */
    fun saveGeocercas(lista: ArrayList<Geocerca>) {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("geocerca")
        for (geocerca in lista) {
            val id = geocerca.id
            val nombre = geocerca.nombre
            dbHelper.insert(
                "geocerca", "_id, nombre, latitud, longitud, radio, enabled, tipo, ultimoRecibido",
                sqlQuote(id) + ", " + sqlQuote(nombre) + ", " + sqlQuote(geocerca.latitud) + ", " +
                        sqlQuote(geocerca.longitud) + ", " + geocerca.radio + ", " + geocerca.enabled + ", " +
                        sqlQuote(geocerca.geoType) + ", " + sqlQuote(geocerca.ultimoRecibido)
            )
        }
        dbHelper.close()
    }

    /**
     * Looks for the class name among the running services. From API 26 on, getRunningServices
     * lists only this app's own services.
     */
    fun isServiceRunning(serviceClass: Class<*>): Boolean {
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (info in activityManager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == info.service.className) {
                return true
            }
        }
        return false
    }

    fun getDeviceIdentifier(): String? {
        return DevicePrefs.getDeviceId()
    }

    /**
     * A power-button setting of exactly 1 starts the listener; any other value stops it.
     */
    fun updatePowerButtonService() {
        if (mAppGlobalData.getSosOnPowerButton() == 1) {
            startPowerButtonListenerService()
        } else {
            stopPowerButtonListenerService()
        }
    }

    fun setHereNotificationUnread(unread: Boolean) {
        val editor = getSharedPreferences("PARAMETER_NOTIFICATIONS", Context.MODE_PRIVATE).edit()
        editor.putBoolean("PARAMETER_HERE_NOTIFICATION_UNREAD", unread)
        editor.commit()
    }

    /**
     * Switches tracking between on (mode 2) and off (mode 0), keeps the choice for the next start
     * and applies it.
     */
    fun toggleTracking() {
        // Any mode other than 2 becomes 2, so mode 1 turns into 2. The mode is written to the
        // holder, AppPrefs and TrackingPrefs so that the next clearLocalAlarm and the tracking
        // code see the same value.
        val mode = if (mAppConfigData.getTrackingMode() == 2) 0 else 2
        mAppConfigData.setTrackingMode(mode)
        AppPrefs.setTrackingMode(mode)
        TrackingPrefs.setTrackingMode(mode)
        updateTrackingService()
    }

    /**
     * The device's last known position as "latitude,longitude" (GPS, else network), or "" when
     * there is none or location is not allowed.
     */
    fun lastLocation(): String {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // A missing location permission makes getLastKnownLocation throw SecurityException, which
        // is turned into null here and so gives "".
        val location = try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } catch (e: SecurityException) {
            null
        }
        return if (location != null) "${location.latitude},${location.longitude}" else ""
    }

    /**
     * Only tracking mode 2 runs the tracking service; every other mode stops it.
     */
    fun updateTrackingService() {
        if (mAppConfigData.getTrackingMode() == 2) {
            startTrackingService(false)
        } else {
            stopTrackingService()
        }
    }

    /**
     * Checks for an existing row with a cursor instead of a count, then inserts or updates all
     * rows, and afterwards asks every widget to redraw.
     */
    fun saveHomeConfiguration(sosVisible: Int, fireVisible: Int, emergencyVisible: Int, onMyWayVisible: Int, iAmHereVisible: Int) {
        val dbHelper = DatabaseHelper(mContext)
        val cursor = dbHelper.select("home_configuration", null, null)
        if (!cursor.moveToFirst()) {
            dbHelper.insert(
                "home_configuration",
                "sosButtonVisible, fireButtonVisible, emergencyButtonVisible, onMyWayButtonVisible, iAmHereButtonVisible",
                "'" + sosVisible + "', '" + fireVisible + "', '" + emergencyVisible + "', '" + onMyWayVisible +
                        "', '" + iAmHereVisible + "'"
            )
        } else {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            columns.add("sosButtonVisible")
            columns.add("fireButtonVisible")
            columns.add("emergencyButtonVisible")
            columns.add("onMyWayButtonVisible")
            columns.add("iAmHereButtonVisible")
            values.add(sosVisible.toString())
            values.add(fireVisible.toString())
            values.add(emergencyVisible.toString())
            values.add(onMyWayVisible.toString())
            values.add(iAmHereVisible.toString())
            dbHelper.updateAll("home_configuration", columns, values)
        }
        dbHelper.close()
        cursor.close()
        updateWidgets()
    }

    /**
     * Only starts the sync when alerts are enabled (1) and a list of alerts is loaded.
     */
    fun syncAlerts() {
        if (mAppConfigData.getAlertsEnabled() == 1 && mAppConfigData.getAlerts() != null) {
            AlertsSyncTask().execute()
        }
    }

    /**
     * Insert-or-update on the single server row: the insert path uses sqlQuote, and the update
     * path doubles quotes. The holder is then set to the raw values.
     */
    fun saveServer(ip: String, port: String, nombre: String, telefono: String) {
        var dbHelper = DatabaseHelper(mContext)
        if (DatabaseUtils.queryNumEntries(dbHelper.getDatabase(), "server") == 0L) {
            dbHelper.insert(
                "server", "ip, port, name, phone",
                sqlQuote(ip) + "," + sqlQuote(port) + "," + sqlQuote(nombre) + "," + sqlQuote(telefono)
            )
        } else {
            dbHelper = DatabaseHelper(mContext)
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            columns.add("ip")
            columns.add("port")
            columns.add("name")
            columns.add("phone")
            values.add(ip.replace("'", "''"))
            values.add(port.replace("'", "''"))
            values.add(nombre.replace("'", "''"))
            values.add(telefono.replace("'", "''"))
            dbHelper.updateAll("server", columns, values)
        }
        dbHelper.close()
        mAppServerData.setIp(ip)
        mAppServerData.setPort(port)
        mAppServerData.setName(nombre)
        mAppServerData.setPhone(telefono)
    }

    /**
     * Clears the cached sign and its file; PATH_ALT_BACKGROUND is also the file that
     * downloadImages writes the alternate background to.
     */
    fun deleteSign() {
        _mSign = null
        val file = File(Constants.PATH_ALT_BACKGROUND)
        if (file.exists()) {
            file.delete()
        }
        imagesChanged = true
    }

    fun getLogoImage(): Bitmap? {
        return _mLogo
    }

    /**
     * Always refreshes the widgets after the language is saved.
     */
    fun changeLanguage(language: Language) {
        setLanguage(language, true)
    }

    fun deleteBackground() {
        _mBackground = null
        val file = File(Constants.PATH_BACKGROUND)
        if (file.exists()) {
            file.delete()
        }
        imagesChanged = true
    }

    fun getLowBatteryAlarmCode(): String {
        return AlarmCodes.LOW_BATTERY_ALARM_CODE
    }

    /**
     * Sets the language in memory and in DevicePrefs first, then updates the stored row if there
     * is one, or inserts it.
     */
    fun setLanguage(language: Language, updateWidget: Boolean) {
        appLanguage = language
        setAppLanguage(language.code)
        val dbHelper = DatabaseHelper(mContext)
        var storedLanguage: Language? = null
        val cursor = dbHelper.select("language", null, null)
        if (cursor.moveToFirst()) {
            do {
                storedLanguage = Language(
                    cursor.getString(cursor.getColumnIndexOrThrow("language")),
                    cursor.getString(cursor.getColumnIndexOrThrow("code"))
                )
            } while (cursor.moveToNext())
        }
        if (!cursor.isClosed) {
            cursor.close()
        }
        if (storedLanguage != null) {
            val columns: MutableList<String> = ArrayList()
            val values: MutableList<String> = ArrayList()
            columns.add("language")
            columns.add("code")
            values.add(language.language)
            values.add(language.code)
            dbHelper.updateAll("language", columns, values)
        } else {
            dbHelper.insert("language", "language,code", "'" + language.language + "','" + language.code + "'")
        }
        if (updateWidget) {
            updateWidgets()
        }
    }

    /**
     * Logs the reset with the date part (first eight characters) and the time part (last six) of a
     * yyyyMMddHHmmss stamp. Then it removes everything tied to the server connection and resets
     * the API clients. Contacts, the configuration table, SETTINGS, CONFIG and the SECURITY
     * counters are kept, and no cancel broadcast is sent.
     */
    fun clearConnectionData() {
        val date = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val logger = AlertSender()
        logger.send("Connection data cleared.", date.substring(0, 8), date.substring(8, 14), "", "", "")
        cancelHeartBeat()
        stopOnMyWayService()
        clearServer()
        clearReader()
        deleteImages()
        clearSequencePrefs()
        clearLocalTracking()
        clearGeocercas()
        clearGeocercaDealer()
        clearDelayedEvents()
        resetHomeConfiguration()
        SessionPrefs.clear()
        val editor = getSharedPreferences("CONFIGURE_GROUP", Context.MODE_PRIVATE).edit()
        editor.clear()
        editor.commit()
        AppPrefs.clear()
        stopPowerButtonListenerService()
        ApiClientFactory.resetClients()
        RestClient.reset()
    }

    fun clearContacts() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("contacts")
        dbHelper.close()
        mAppGlobalData.getContacts().clear()
    }

    /**
     * Full reset, used when a login is rejected: besides the connection data it removes contacts,
     * the configuration table, SETTINGS, CONFIG, the SECURITY counters and the last event time,
     * and it broadcasts an alarm cancel. Unlike clearConnectionData it does not reset the API
     * clients.
     */
    fun clearApplicationData() {
        val date = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val logger = AlertSender()
        logger.send("Application data cleared.", date.substring(0, 8), date.substring(8, 14), "", "", "")
        clearSettings()
        cancelHeartBeat()
        cancelAlarm()
        stopOnMyWayService()
        clearServer()
        resetConfiguration()
        clearReader()
        deleteImages()
        clearSequencePrefs()
        clearLocalTracking()
        clearGeocercas()
        clearGeocercaDealer()
        clearDelayedEvents()
        resetHomeConfiguration()
        clearContacts()
        resetLastEventSmsTime()
        val configEditor = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit()
        configEditor.clear()
        configEditor.commit()
        val securityEditor = getSharedPreferences("SECURITY", Context.MODE_PRIVATE).edit()
        securityEditor.clear()
        securityEditor.commit()
        val groupEditor = getSharedPreferences("CONFIGURE_GROUP", Context.MODE_PRIVATE).edit()
        groupEditor.clear()
        groupEditor.commit()
        AppPrefs.clear()
        stopPowerButtonListenerService()
    }

    /**
     * Stores the login response in the companion cache, AppPrefs and the config holder, then saves
     * the server, reader, AWCC, tracking, home and module settings, starts or stops the battery
     * service, syncs alerts, refreshes widgets and registers the push token. fromConfiguration
     * takes the server address from the reader settings; otherwise the server address already held
     * is kept.
     */
    fun setLoginResponse(loginResponse: LoginResponse, fromConfiguration: Boolean) {
        Log.d("@-RenvaTroApp", "setLoginResponse, status: " + loginResponse.getStatus())
        currentLoginResponse = loginResponse
        mAppGlobalData.setLastLoginTime(System.currentTimeMillis())
        AppPrefs.setLoginResponse(loginResponse)
        mAppConfigData.setLoginResponse(loginResponse)
        mAppConfigData.updateFromLoginResponse()
        if (fromConfiguration) {
            // getReaderIp must not be null here; the !! throws otherwise.
            val ip = mAppConfigData.getReaderIp()!!.trim { it <= ' ' }
            val port = mAppConfigData.getReaderPort().toString()
            val name = mAppConfigData.getAccountName() ?: ""
            val phone = mAppConfigData.getAccountPhone() ?: ""
            saveServer(ip, port, name, phone)
        } else {
            // The current server IP and port must be set; both !! calls throw if either is null.
            val ip = mAppServerData.getIp()!!
            val port = mAppServerData.getPort()!!
            val name = mAppConfigData.getAccountName() ?: ""
            val phone = mAppConfigData.getAccountPhone() ?: ""
            saveServer(ip, port, name, phone)
        }
        val readerIp = mAppConfigData.getReaderIp()!!.trim { it <= ' ' }
        saveReader(
            readerIp,
            mAppConfigData.getReaderPort(),
            mAppConfigData.getMessagePhone(),
            mAppConfigData.getCallPhone(),
            mAppConfigData.getEmail(),
            mAppConfigData.getSosAlarmCode(),
            mAppConfigData.getSosCancelAlarmCode(),
            mAppConfigData.getAssistanceAlarmCode(),
            mAppConfigData.getAssistanceCancelAlarmCode(),
            mAppConfigData.getFireAlarmCode(),
            mAppConfigData.getFireCancelAlarmCode(),
            mAppConfigData.getTestAlarmCode(),
            mAppConfigData.getBtnFire(),
            mAppConfigData.getBtnAssistance(),
            mAppConfigData.getSosDelayedTimerStartCode(),
            mAppConfigData.getSosDelayedTimerCancelCode(),
            mAppConfigData.getSosDelayedRestorationCode(),
            mAppConfigData.getSosDelayedCode(),
            mAppConfigData.getSosDelayedNowCode(),
            mAppConfigData.getSosDelayedMinCode(),
            mAppConfigData.getAccountId(),
            mAppConfigData.getGrupoId(),
            mAppConfigData.getEnvioAudioAuto(),
            mAppConfigData.getEnvioVideoAuto(),
            mAppConfigData.getAlerts()
        )
        saveAwccUserId(mAppConfigData.getAwccUserId())
        // Requires the response to have a user; both login paths call this only after checking
        // that getUser is not null.
        mAppConfigData.setLoginToken(loginResponse.getUser().getToken())
        saveAwccUserToken(mAppConfigData.getAwccUserToken())
        // TrackingPrefs are written before startBatteryService, because that method reads battery
        // monitoring from TrackingPrefs.
        TrackingPrefs.setTrackingMode(mAppConfigData.getTrackingMode())
        TrackingPrefs.setTrackingInterval(mAppConfigData.getTrackingInterval())
        TrackingPrefs.setTrackingDistance(mAppConfigData.getTrackingDistance())
        TrackingPrefs.setTrackingAccuracy(mAppConfigData.getTrackingAccuracy())
        TrackingPrefs.setBatteryMonitoring(mAppConfigData.getBatteryMonitoring())
        startBatteryService()
        saveHomeConfiguration(
            mAppConfigData.getSosButtonVisible(),
            mAppConfigData.getFireButtonVisible(),
            mAppConfigData.getEmergencyButtonVisible(),
            mAppConfigData.getOnMyWayButtonVisible(),
            mAppConfigData.getIAmHereButtonVisible()
        )
        // The geofence dealer is replaced only when the response carries both a name and
        // coordinates.
        if (loginResponse.getSettings().getGeocercaName() != null && loginResponse.getSettings().getGeocercaCoords() != null) {
            mAppGlobalData.setGeocercaDealer(
                loginResponse.getSettings().getGeocercaName(),
                loginResponse.getSettings().getGeocercaDispersion(),
                loginResponse.getSettings().getGeocercaCoords()
            )
        }
        AppPrefs.setSosButtonVisible(mAppConfigData.getSosButtonVisible())
        AppPrefs.setEmergencyButtonVisible(mAppConfigData.getEmergencyButtonVisible())
        AppPrefs.setFireButtonVisible(mAppConfigData.getFireButtonVisible())
        AppPrefs.setOnMyWayButtonVisible(mAppConfigData.getOnMyWayButtonVisible())
        AppPrefs.setIAmHereButtonVisible(mAppConfigData.getIAmHereButtonVisible())
        AppPrefs.setDispatchEnabled(mAppConfigData.getDispatchEnabled())
        AppPrefs.setWidgetEnabled(mAppConfigData.getWidgetEnabled())
        AppPrefs.setNotificationsEnabled(mAppConfigData.getNotificationsEnabled())
        AppPrefs.setBtButtonType(mAppConfigData.getBtButtonType())
        AppPrefs.setBtButtonEnabled(mAppConfigData.getBtButtonEnabled())
        AppPrefs.setShakeSensitivity(mAppConfigData.getShakeSensitivity())
        AppPrefs.setShakeEnabled(mAppConfigData.getShakeEnabled())
        AppPrefs.setAlertsEnabled(mAppConfigData.getAlertsEnabled())
        AppPrefs.setContactsMenuEnabled(mAppConfigData.getContactsMenuEnabled())
        AppPrefs.setTrackingInterval(mAppConfigData.getTrackingInterval())
        AppPrefs.setTrackingMode(mAppConfigData.getTrackingMode())
        AppPrefs.setTrackingDistance(mAppConfigData.getTrackingDistance())
        AppPrefs.setTrackingAccuracy(mAppConfigData.getTrackingAccuracy())
        AppPrefs.setBatteryMonitoring(mAppConfigData.getBatteryMonitoring())
        AppPrefs.setTrackingNotification(mAppConfigData.getTrackingNotification())
        AppPrefs.setReportInterval(mAppConfigData.getReportInterval())
        AppPrefs.setEmailEnabled(mAppConfigData.getEmailEnabled())
        AppPrefs.setCallEnabled(mAppConfigData.getCallEnabled())
        AppPrefs.setSmsEnabled(mAppConfigData.getSmsEnabled())
        AppPrefs.setAccountStatusEnabled(mAppConfigData.getAccountStatusEnabled())
        AppPrefs.setGeofencesEnabled(mAppConfigData.getGeofencesEnabled())
        AppPrefs.setHistoryEnabled(mAppConfigData.getHistoryEnabled())
        AppPrefs.setAudioEnabled(mAppConfigData.getAudioEnabled())
        AppPrefs.setSupportEnabled(mAppConfigData.getSupportEnabled())
        AppPrefs.setScannerEnabled(mAppConfigData.getScannerEnabled())
        AppPrefs.setVideoEnabled(mAppConfigData.getVideoEnabled())
        AppPrefs.setPhotoEnabled(mAppConfigData.getPhotoEnabled())
        AppPrefs.setChatEnabled(mAppConfigData.getChatEnabled())
        AppPrefs.setNewsEnabled(mAppConfigData.getNewsEnabled())
        AppPrefs.setMapEnabled(mAppConfigData.getMapEnabled())
        EventPrefs.setEventAccount(mAppConfigData.getEventAccount())
        EventPrefs.setEventPartition(mAppConfigData.getEventPartition())
        // The trimmed URL stored here is what clearLocalAlarm copies back into the holder at the
        // next start.
        AppPrefs.setServerUrl(mAppConfigData.getServerUrl().trim { it <= ' ' })
        syncAlerts()
        updateWidgets()
        // With a token, registration and subscription both run and their results are ignored;
        // without one, NoPushTokenEvent is posted on EventBus instead.
        val pushToken = mAppConfigData.getPushToken()
        if (pushToken != null && pushToken.length != 0) {
            val registration = PushRegistrationUseCase(ApiClient.getInstance(), AuthProvider.getInstance())
            registration.setParams(pushToken)
            registration.execute(object : DefaultObserver<Any>() {
                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onNext(result: Any) {}
            })
            val subscription = PushSubscriptionUseCase(ApiClient.getInstance(), AuthProvider.getInstance())
            subscription.setParams(pushToken)
            subscription.execute(object : DefaultObserver<Any>() {
                override fun onError(e: Throwable) {}

                override fun onComplete() {}

                override fun onNext(result: Any) {}
            })
        } else {
            EventBus.getDefault().post(NoPushTokenEvent())
        }
        AlertSender().send("Try connection success.")
    }

    fun clearDelayedEvents() {
        val dbHelper = DatabaseHelper(mContext)
        dbHelper.clearTable("delayed_events_queue")
        dbHelper.close()
    }

    fun setMainAppActivity(mainAppActivity: HomeActivity) {
        this.mainAppActivity = WeakReference(mainAppActivity)
    }

    /**
     * MultiDex must be installed at attach time, before classes from secondary dex files load.
     * The in-memory holders are created here too, before any component (a manifest receiver such
     * as WidgetProvider) can be instantiated; onCreate fills them.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
        mAppGlobalData = AppGlobalData()
        mAppConfigData = AppConfigData()
        mAppServerData = AppServerData()
    }

    /**
     * EventBus calls this for each AlarmEvent posted while this class is registered, which happens
     * from the end of onCreate. A null event is ignored. The event is stored and handled at once
     * in the foreground; otherwise it waits for a later onSendAlarm.
     */
    @Subscribe
    fun checkAlarm(alarmEvent: AlarmEvent?) {
        Log.d("@-RenvaTroApp", "checkAlarm alarmEvent: $alarmEvent")
        if (alarmEvent != null) {
            this.alarmEvent = alarmEvent
            if (lifecycleListener.isInForeground) {
                onSendAlarm()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, because the companion's instance and every DatabaseHelper in this class use
        // mContext.
        mContext = this
        // Asks Maps for the latest renderer; the result arrives in onMapsSdkInitialized.
        MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)

        StartupManager(this).start()

        // Handler() without arguments binds to the calling thread's looper, which in onCreate is
        // the main thread.
        PacketSender.init(applicationContext, Handler())


        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        mSensorManager = sensorManager

        mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val shakeDetector = ShakeDetector()
        sensorService = shakeDetector
        // Each shake report at or above the threshold sends an SOS alarm. It uses the SOS and
        // cancel codes from the config holder, a queue id from registering the alarm request with
        // PacketSender, and the next packet id.
        shakeDetector.setOnShakeListener { count ->
            if (count >= APP_SOS_DELAYED_NOW_CODE) {
                sendAlarm(
                    "SOS",
                    mAppConfigData.getSosAlarmCode(),
                    mAppConfigData.getSosCancelAlarmCode(),
                    PacketSender.getInstance().register(AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true))),
                    nextPacketId()
                )
            }
        }
        // The shake choice saved in My alarms holds across restarts: registered here with its
        // level, as SettingsMyAlarmsFragment does (no level saved keeps the default 4).
        if (ShakeConfig.isShakeEnabled()) {
            // Lower sensitivity needs more shakes: 16 for low, 10 for medium, and 4 otherwise.
            setShakeThreshold(if (ShakeConfig.isLowLevel()) 16 else if (ShakeConfig.isMediumLevel()) 10 else 4)
            // SENSOR_DELAY_UI sets the rate at which accelerometer readings reach the shake
            // detector.
            sensorManager.registerListener(shakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI)
        }
        ServerPrefsStore.init(this)
        smsQueue = SmsQueue(Random().nextInt())
        mainAppActivity = WeakReference(HomeActivity())

        // All prefs stores are set up before clearLocalAlarm, which reads AppPrefs, SessionPrefs
        // and DevicePrefs and may start services that use TrackingPrefs.
        UserPrefsStore.init(this)
        AppPrefsStore.init(this)
        TrackingPrefsStore.init(this)
        EventPrefsStore.init(this)
        SessionPrefsStore.init(this)
        DeviceManager.init(this)
        DevicePrefs.init(this)
        LocalPrefsStore.init(this)
        LocationPrefsStore.init(this)
        AlarmPrefsStore.init(this)
        ConfigPrefs.getInstance(this)
        clearLocalAlarm()
        // Registered after the state is loaded, so checkAlarm never runs against empty holders.
        EventBus.getDefault().register(this)
        startLocationReceiver()

        // The activity callback serves getCurrentActivity, the process observer drives
        // lifecycleListener.isInForeground, and the receiver handles cancel broadcasts.
        appLifecycleCallback = AppLifecycleCallback()
        registerActivityLifecycleCallbacks(appLifecycleCallback)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleListener)
        registerCancelReceiver()
    }

    override fun onTerminate() {
        EventBus.getDefault().unregister(this)
        unregisterReceiver(cancelAlarmReceiver)
        super.onTerminate()
    }

    /**
     * Static access to the application and its holders. mContext throws until onCreate sets it,
     * and the three holders throw until attachBaseContext creates them.
     */
    companion object {
        lateinit var mContext: RenvaTroApplication
        lateinit var mAppGlobalData: AppGlobalData
        lateinit var mAppConfigData: AppConfigData
        lateinit var mAppServerData: AppServerData
        /**
         * Cache for getLoginResponse; setLoginResponse overwrites it, and getLoginResponse fills
         * it from AppPrefs when it is empty.
         */
        private var currentLoginResponse: LoginResponse? = null

        var webToken: String = ""
            @JvmStatic get

        @JvmStatic
        val instance: RenvaTroApplication
            get() = mContext

        /**
         * Maps an alarm name to its cancel code: "FIRE" and "SOS" use their own cancel codes, "ON
         * MY WAY" uses the delayed restoration code, and any other name, such as "PANIC", uses the
         * assistance cancel code.
         */
        fun getCancelCode(alarm: String): String {
            when (alarm) {
                "FIRE" -> return mAppConfigData.getFireCancelAlarmCode()
                "SOS" -> return mAppConfigData.getSosCancelAlarmCode()
                "ON MY WAY" -> return mAppConfigData.getSosDelayedRestorationCode()
            }
            return mAppConfigData.getAssistanceCancelAlarmCode()
        }

        /**
         * The login response's code is preferred for FIRE, SOS and everything else, with the
         * config holder as a fallback when that code is empty. "ON MY WAY" always uses the delayed
         * code. A login response must be available, or the !! throws.
         */
        fun getAlarmCode(alarm: String): String {
            var code: String
            when (alarm) {
                "FIRE" -> {
                    code = getLoginResponse()!!.getFireAlarmCode()
                    if (code.length == 0) {
                        code = mAppConfigData.getFireAlarmCode()
                    }
                    return code
                }
                "SOS" -> {
                    code = getLoginResponse()!!.getSosAlarmCode()
                    if (code.length == 0) {
                        code = mAppConfigData.getSosAlarmCode()
                    }
                    return code
                }
                "ON MY WAY" -> return mAppConfigData.getSosDelayedCode()
            }
            code = getLoginResponse()!!.getAssistanceAlarmCode()
            if (code.length == 0) {
                code = mAppConfigData.getAssistanceAlarmCode()
            }
            return code
        }

        /**
         * Builds a new dealer from the response in AppPrefs on every call; it does not use the
         * cached currentLoginResponse.
         */
        @JvmStatic
        fun getGeocercaDealer(): GeocercaDealer {
            val response = AppPrefs.getLoginResponse()
            return GeocercaDealer(
                response.getSettings().getGeocercaName(),
                response.getSettings().getGeocercaDispersion(),
                response.getSettings().getGeocercaCoords()
            )
        }

        /**
         * Reads AppPrefs only while the cache is empty; after that, the cached value is returned
         * until setLoginResponse replaces it.
         */
        @JvmStatic
        fun getLoginResponse(): LoginResponse? {
            if (currentLoginResponse == null) {
                currentLoginResponse = AppPrefs.getLoginResponse()
            }
            return currentLoginResponse
        }

        /**
         * Runs GeofenceTask again when an earlier geofence permission error was recorded in CONFIG
         * and background location is now granted; the error flag is left as it is.
         */
        fun checkGeofencePermission() {
            if (mContext.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getBoolean("GEOFENCE_PERMISSION_ERROR", false)
                && ContextCompat.checkSelfPermission(mContext, "android.permission.ACCESS_BACKGROUND_LOCATION") == PackageManager.PERMISSION_GRANTED
            ) {
                GeofenceTask().execute(null)
            }
        }
    }
}
