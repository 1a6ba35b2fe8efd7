/*
 * Runs a background service that finds a Bluetooth panic button, connects to it and turns its
 * presses into test broadcasts or alerts. startScan either connects straight to the paired
 * button's stored address or scans for nearby beacons. Each discovered beacon whose name contains
 * "KBPro" is posted on EventBus and picked up by onEvent in this same service, which stops
 * scanning and connects. A Connected state enables the button trigger and subscribes to
 * notifications, after which presses arrive in onNotifyDataReceived. The connected and scanActive
 * flags, disconnectJob and syncFailedJob are shared by the reconnect loop, the 30-second scan
 * watchdog and the connection callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service

import com.kkmcn.kbeaconlib2.KBCfgPackage.KBCfgTrigger
import com.kkmcn.kbeaconlib2.KBConnState
import com.kkmcn.kbeaconlib2.KBException
import com.kkmcn.kbeaconlib2.KBeacon
import com.kkmcn.kbeaconlib2.KBeaconsMgr
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import beacon.KBeaconWrapper
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.btbutton.ButtonFeature
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import alerts.AlertSender
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import state.AppState

class KbeaconButtonService : BluetoothButtonService(), KBeacon.ConnStateDelegate, KBeaconsMgr.KBeaconMgrDelegate, KBeacon.NotifyDataDelegate {

    companion object {
        val TAG = KbeaconButtonService::class.java.simpleName

        // Lightweight function for logging.
        private var logger: AlertSender? = null
        /**
         * Creates one AlertSender on first use and reuses it for every later message, each tagged
         * with TAG.
         */
        fun log(text: String) {
            if (logger == null) {
                logger = AlertSender()
            }
            logger?.send(TAG, text)
        }
    }

    /**
     * Boolean flags
     */
    private var connected = false
    /**
     * Set when a scan starts and cleared on connection; while it is true, a disconnect is reported
     * as a failed sync.
     */
    private var scanActive = false

    /**
     * Key library objects.
     */
    private var disconnectJob: Job? = null

    /**
     * Milliseconds the reconnect loop waits before each new connection attempt.
     */
    private val reconnectDelay = 5000L

    private var centralManager: KBeaconsMgr? = null
    private var kbeacon: KBeacon? = null

    /**
     * Watchdog started by startBeaconScan; onEvent cancels it once a beacon has been chosen.
     */
    private lateinit var syncFailedJob: Job

    /**
     * Marks the button as connected so the reconnect loop's while condition ends, then cancels and
     * forgets that loop so handleDisconnection can start a fresh one after a later drop.
     */
    private fun cancelReconnect() {
        connected = true
        disconnectJob?.cancel()
        disconnectJob = null
    }

    /**
     * Shuts down the beacon and the scan manager (It can be called even if beacon or scan manager are not set)
     */
    private fun stopBeaconAndScan() {
        kbeacon?.disconnect()
        centralManager?.clearBeacons()
    }

    private fun connectBeacon() {
        Log.d(TAG, "connectBeacon")
        // Uses a 6000 ms timeout; the outcome arrives in onConnStateChange because this service is
        // passed as the delegate.
        kbeacon?.connect("0000000000000000", 6000, this)
    }

    /**
     * Enables the button trigger on the connected beacon and subscribes to its notifications.
     */
    private fun enableButtonTrigger() {
        log("enableButtonTriggerEvent2App")
        // The trigger can only be written over a live link, so a beacon that has dropped is
        // reported as a failed sync instead.
        if (!kbeacon!!.isConnected) {
            log("Beacon is not connected")
            notifySyncFailed()
            return
        }

        val bannerItem = KBCfgTrigger(0, 4)
        bannerItem.setTriggerAction(0x10)
        // The subscription to sensor notifications is made only inside the modifyConfig callback,
        // so it always follows the trigger write.
        kbeacon!!.modifyConfig(bannerItem) { error: Boolean, _: KBException? ->
            if (error) {
                kbeacon!!.subscribeSensorDataNotify(null, this) { error, why ->
                    if (error) {
                        log("Btn config SUCCESS")
                        // Stops any running reconnect loop, then passes the beacon's MAC and its
                        // configured name to setButton.
                        cancelReconnect()
                        kbeacon?.commonCfg?.let {
                            // An empty name is stored when mac is null.
                            val name = kbeacon?.mac ?: ""
                            setButton(name, it.name.toString())
                        }
                        // Runs even when commonCfg is null and setButton was skipped.
                        notifyConnected()
                    } else {
                        log("BtnConfigError $why")
                        notifySyncFailed()
                    }
                }
            } else {
                log("BtnConfigError")
                notifySyncFailed()
            }
        }
    }

    /**
     * Launches a task to reconnect to the device.
     */
    private fun handleDisconnection() {
        // The null check keeps a single reconnect loop; it retries every 5 seconds until
        // cancelReconnect or onDestroy cancels it.
        if (disconnectJob == null) {
            disconnectJob = CoroutineScope(Dispatchers.Default).launch {
                while (!connected) {
                    delay(reconnectDelay)
                    connectBeacon()
                }
            }
        }
    }

    /**
     * Initial connection procedure: setup and connection.
     */
    private fun makeAutomaticConnection() {
        if (checkPermissions()) {
            log("makeAutomaticConnection")
            // The stored button UUID serves as the device address for both the KBeacon and
            // getRemoteDevice.
            kbeacon = KBeacon(getButtonUuid(), applicationContext)
            val device = getBluetoothAdapter().getRemoteDevice(getButtonUuid())
            // attach2Device needs the manager, so it is created here when no earlier scan has made
            // it.
            if (centralManager == null) {
                setupBeacon()
            }
            kbeacon?.attach2Device(device, centralManager!!)
            connectBeacon()
        }
    }

    /**
     * Configures "centralManager" to listen for events.
     */
    private fun setupBeacon() {
        val manager = KBeaconsMgr.sharedBeaconManager(applicationContext)
        if (manager != null) {
            manager.delegate = this
            manager.setScanMode(2)
        }
        // The manager is stored even when it is null; startScan checks centralManager before
        // scanning.
        centralManager = manager
    }

    /**
     * Scans for devices.
     */
    private fun startBeaconScan() {
        // scanActive is set before the isScanning check, so a repeated call still marks a scan in
        // progress without starting a second watchdog.
        scanActive = true
        val manager = centralManager!!
        if (manager.isScanning) {
            return
        }

        if (checkPermissions()) {
            log("startBeaconScan")

            // If no beacon is picked within 30 seconds, the scan and any beacon are shut down and
            // the sync is reported as failed.
            syncFailedJob = CoroutineScope(Dispatchers.Default).launch {
                delay(30 * 1000L)
                log("SyncFailedJob executing")
                centralManager?.stopScanning()
                stopBeaconAndScan()
                notifySyncFailed()
            }
            // Beacons weaker than -60 dBm are filtered out by the manager.
            manager.setScanMinRssiFilter(-60)
            val error: Int = manager.startScanning()
            if (error != 0) {
                var errorTextId: Int? = null

                // Codes 1 and 2 get specific messages; any other nonzero code falls back to the
                // generic scanning_failed text.
                when (error) {
                    1 -> errorTextId = R.string.ble_scan_halted
                    2 -> errorTextId = R.string.ble_scan_unsupport_type
                }

                val toastText =
                    if (errorTextId == null) getString(R.string.scanning_failed)
                    else getString(errorTextId)

                Toast.makeText(applicationContext, toastText, Toast.LENGTH_SHORT).show()

            } else {
                log("Scan started")
            }
        }
    }

    /**
     * Starts the button associated to the device.
     */
    private fun startScan() {
        Log.d(TAG, "startScan")
        setButtonUuid(AppState.getPairedButtonUuid())

        // A paired button with a stored UUID is connected directly; otherwise, including a paired
        // state with an empty UUID, nearby beacons are scanned.
        if (AppState.isButtonPaired() && getButtonUuid().isNotEmpty()) {
            // Scans the button associated to the device
            // We already have the serial number thus connect directly.
            Log.d(TAG, "try makeAutomaticConnection")
            makeAutomaticConnection()
        } else {
            // Scans the nearest button, no serial number provided
            Log.d(TAG, "startScan: setupBeacon")
            setupBeacon()
            if (centralManager != null) {
                startBeaconScan()
            }
        }
    }

    private fun stopServiceNow(that: KbeaconButtonService) {
        // Clearing the flag lets the next START_SCAN or null-action start run startScan again.
        RenvaTroApplication.instance.btButtonServiceBlocked = false
        that.stopSelf()
        that.stopForeground(true)
    }

    override fun onScanFailed(errorCode: Int) {
        log("onScanFailed")
        notifySyncFailed()
    }
    override fun onCentralBleStateChang(newState: Int) {
        log("onCentralBleStateChang: $newState")
    }

    /**
     * This event is triggered when a button is pressed.
     */
    @Override
    override fun onNotifyDataReceived(beacon: KBeacon, i: Int, bs: ByteArray) {
        log("Signal from ButtonReceived")
        val app = RenvaTroApplication.instance
        val isAlarmRunning = app.isAlarmRunning
        val isBatteryFlagSet = RenvaTroApplication.mAppGlobalData.isBatteryFlagSet()

        // A paired button with the battery flag set and no alarm sends the test broadcast. With
        // the flag clear and no alarm, the alert service starts. A running alarm, or a set flag on
        // an unpaired button, does nothing.
        if(AppState.isButtonPaired() && isBatteryFlagSet && !isAlarmRunning) {
            // The pressed button is the test button
            log("Test received")
            val intent = Intent("BT_TEST_CLICKED")
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        else if (!isBatteryFlagSet && !isAlarmRunning) { // Button's pushed and alert is neither running nor armed
            log("Start Alert Service")
            startAlertService()
        }
    }
    override fun onBeaconDiscovered(beacons: Array<KBeacon>?) {
        log("onBeaconDiscovered ${beacons?.size}")
        beacons?.forEach {
            // Beacons whose name is null or lacks "KBPro" are not posted.
            if (it.name?.contains("KBPro") == true) {
                log(it.name)
                // onEvent, registered in onCreate, receives this wrapper and connects to the
                // beacon it carries.
                EventBus.getDefault().post(KBeaconWrapper(it))
            }
        }
    }

    override fun onConnStateChange(beacon: KBeacon, state: KBConnState?, reason: Int) {
        log("onConnStateChange $reason")
        when (state) {
            KBConnState.Connected -> {
                log("Device is CONNECTED")
                scanActive = false
                enableButtonTrigger()
            }

            KBConnState.Connecting ->
                log("Connecting")

            KBConnState.Disconnecting ->
                log("Disconnecting")

            KBConnState.Disconnected -> {
                // A drop while scanActive is still true means pairing from a scan did not
                // complete. Only reason 2 starts the reconnect loop; the other reasons are just
                // logged.
                connected = false
                if (scanActive) {
                    notifySyncFailed()
                }
                when (reason) {
                    1 -> {
                        log("DISCONNECTED: connection timeout")
                    }
                    6 -> {
                        log("DISCONNECTED: password error")
                    }
                    2 -> {
                        log("DISCONNECTED: ConnException")
                        handleDisconnection()
                    }
                    else -> log("DISCONNECTED: Other error, reason: $reason")
                }
            }

            else -> {
                // No state reported.
            }
        }
    }

    @Override
    override fun onBluetoothStateChanged(state: Int) {
        // Only a paired button is resumed when Bluetooth comes back on.
        if (state == BluetoothAdapter.STATE_ON) {
            if(AppState.isButtonPaired()) {
                startScan()
            }
        }
    }

    /**
     * Handles the event after receiving the KBeacon object from the bluetooth scan for a button.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public fun onEvent(beacon: KBeaconWrapper) {
        Log.d(ButtonFeature.TAG, "Event bus en buttonService: ${beacon.kBeacon.name}")
        // Stopping the watchdog and the scan here keeps the 30-second timeout from tearing down
        // the connection that starts next.
        syncFailedJob.cancel()
        centralManager?.stopScanning()
        kbeacon = beacon.kBeacon
        connectBeacon()
    }

    override fun onCreate() {
        super.onCreate()
        // Registration is needed for onEvent to receive beacons posted by onBeaconDiscovered.
        EventBus.getDefault().register(this)
        Log.d(TAG, "Service registrado en EventBus")
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            disconnectJob?.cancel()
            disconnectJob = null
            centralManager?.stopScanning()
            kbeacon?.disconnect()
            RenvaTroApplication.instance.btButtonServiceBlocked = false
        }
        catch (e: Exception) {
            log("OnDestroy Exception: ${e.message}")
        }
        finally {
            // Unregistering in finally keeps EventBus from holding this service even if a cleanup
            // call throws.
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action
        log("onStartCommand, action: $action")
        // btButtonServiceBlocked guards against overlapping starts. START_SCAN and a null action,
        // as on a sticky restart, proceed to startScan only when the flag is clear, and then set
        // it. Any other action is ignored.
        when (action) {
            "STOP_SERVICE" -> {
                stopServiceNow(this)
                return START_STICKY
            }

            "START_SCAN" -> {
                val app = RenvaTroApplication.instance
                if (app.btButtonServiceBlocked) {
                    return START_STICKY
                }
                else {
                    app.btButtonServiceBlocked = true
                    // Only START_SCAN posts the foreground notification; a null-action restart
                    // skips it.
                    showForegroundNotification()
                }
            }
            null -> {
                val app = RenvaTroApplication.instance
                Log.d(TAG, "onStartCommand: null + RenvaTroApplication.mContext.bluetoothServiceRunning: ${app.btButtonServiceBlocked}")
                if (app.btButtonServiceBlocked) {
                    return START_STICKY
                } else {
                    app.btButtonServiceBlocked = true
                }
            }
            else -> return START_STICKY
        }
        startScan()
        return START_STICKY
    }
}
