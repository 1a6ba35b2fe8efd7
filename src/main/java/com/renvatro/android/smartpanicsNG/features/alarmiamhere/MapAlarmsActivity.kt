/*
 * Runs the on-screen side of an active alarm. It starts or joins the alarm send, shows the user's
 * position on a map under an avatar marker, and lets the user add voice notes, camera photos,
 * gallery images, videos and text until a long press on the finish button ends the alarm.
 * Position, send-result, SMS and cancel broadcasts drive the screen state. Each media file is
 * first uploaded on the upload request registered in onCreate, and only after a JSON-array reply
 * is an AlarmPacket naming the file sent on the alarm request. The canRecord flag allows one such
 * upload at a time and blocks finishing while one is pending. onCreate must register both requests
 * and bind the views before any send method runs, and onDestroy unregisters the receivers and
 * cancels the timers.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere

import app.alert.AlertMessages as AlertAlarmsHelper
import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.PowerManager
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import app.camera.VideoRecordFragment
import cleanup.AlarmCleanup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.chat.ChatActivity
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.service.impl.AlarmBackgroundService
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.alarm.widgets.ConfirmDialog
import permissions.AccessGate
import permissions.AddressResolver
import permissions.AlarmConstants
import permissions.DeviceInfo
import helpers.ImageResizer
import permissions.CircleTransformation
import permissions.ReceiverRegistrar
import permissions.ServerUrls
import app.location.DrawableUtils
import app.location.ImageUrls
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.LocationUtils
import marker.AvatarFactory
import http.HttpClientProvider
import org.json.JSONArray
import org.json.JSONException
import packets.PacketListener
import alerts.AlertSender
import packets.AlarmPacket
import packets.AlarmRequest
import transport.ImageUploadRequest
import packets.PacketSender
import transport.UploadRequest
import ui.viewextensions.setImageFromRes
import ui.viewextensions.setInvisible
import ui.viewextensions.setVisible

/**
 * Serves as the application's interface callback while on screen (set in onCreate, cleared in
 * onDestroy), as the listener for VideoRecordFragment results and as the map-ready callback for
 * the SupportMapFragment found in bindViews.
 */
class MapAlarmsActivity : BaseActivity(), RenvaTroApplication.RenvaTroAppInterface, VideoRecordFragment.RecordingListener, OnMapReadyCallback {
    private var mapFragment: SupportMapFragment? = null
    /**
     * Null until onMapReady runs. moveCamera and updateMarker reach it through safe calls, so a
     * position that arrives earlier moves no camera and adds no marker.
     */
    private var googleMap: GoogleMap? = null
    /**
     * Replaced on every position update because updateMarker clears the map first, so
     * mapIconTarget only ever sets the icon of the latest marker.
     */
    private var marker: Marker? = null
    private lateinit var tvState: TextView
    /**
     * Built at the end of onCreate from the account and user ids; while it is null, updateMarker
     * keeps the default named marker and loads no avatar.
     */
    private var imageUrl: String? = null
    private var userName: String = ""

    /**
     * Kept in a field because Picasso holds a Target only weakly; a local object could be
     * collected before the download ends, and the avatar would never reach the marker.
     */
    private val mapIconTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // The marker edge scales with screen density using integer math: at 480 dpi it is
            // 480*105/480 = 105 px, and at 320 dpi it is 33600/480 = 70 px.
            val markerSizePx = resources.displayMetrics.densityDpi * 105 / 480
            val scaled = DrawableUtils.scaleBitmap(bitmap, markerSizePx, markerSizePx)
            val finalBitmap = AvatarFactory.createMarkerBitmap(this@MapAlarmsActivity, scaled, null, 0L)
            // A later position update may already have replaced this marker. The icon is set only
            // on a marker that is still visible, and any exception from setIcon is ignored.
            marker?.let {
                if (it.isVisible) {
                    try {
                        it.setIcon(BitmapDescriptorFactory.fromBitmap(finalBitmap))
                    } catch (_: Exception) {
                    }
                }
            }
        }
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    /**
     * One id shared by every packet of this alarm: the initial send, the text, audio, photo and
     * video packets, and the restoration message. It is kept across recreation through PACKET_ID.
     */
    private var packetId: Int = 0

    companion object {
        private val TAG_HOLDER: String = MapAlarmsActivity::class.java.simpleName
    }
    private lateinit var tvBtnCancel: TextView
    private lateinit var llBackTitle: LinearLayout
    private lateinit var buttonCamara: LinearLayout
    private lateinit var buttonGallery: LinearLayout
    private lateinit var tvGrabarVideo: TextView
    private lateinit var layoutSecondRow: CardView
    private lateinit var layoutRecordingVideo: LinearLayout
    private lateinit var textRecordingVideo: TextView
    private lateinit var mBtnFinish: CardView
    private lateinit var tvDireccion: TextView
    private lateinit var contentButtons: RelativeLayout
    private lateinit var llMessage: LinearLayout
    private lateinit var btnCancelar: CardView
    private lateinit var btnEnviar: CardView
    private lateinit var labelLength: TextView
    private lateinit var editTextMessage: AppCompatEditText
    private lateinit var rlMap: RelativeLayout
    /**
     * Position fields hold the strings exactly as the position broadcast delivers them and start
     * at "0". loadMap, updateLocation2 and the packets parse or send them as they are.
     */
    private var latitude: kotlin.String = "0"
    private var longitude: kotlin.String = "0"
    private var accuracy: kotlin.String = "0"
    private var method: kotlin.String = "OFF"
    private var bearing: Float = 0.toFloat()
    private var alarmCode: kotlin.String? = null
    private var cancelCode: kotlin.String? = null
    private var alarmType: kotlin.String = ""
    private var alarmMode: kotlin.String? = null
    private var alarmName: kotlin.String = ""
    private lateinit var noAlarmSendLabel: TextView
    private lateinit var viewBackgroundApp: RelativeLayout
    /**
     * Number of contacts still waiting for the alert SMS; see sendAlertSms. The SMS receiver
     * starts a round only while it is below 1.
     */
    private var contactIndex: Int = 0
    private var alertMessage: kotlin.String? = null
    private lateinit var viewMapContent: RelativeLayout
    private lateinit var videoPreviewLayout: FrameLayout
    private lateinit var labelNoConnection: TextView
    private var photoFile: File? = null
    /**
     * Media lock. It is false from the start of a voice recording or a photo or video upload until
     * resetSendState runs. While it is false, gallery, camera and voice presses do nothing, and
     * the finish long press only shows a wait toast.
     */
    private var canRecord: Boolean = true
    /**
     * Armed by updatePermissionsState when video must start automatically. onResume then starts a
     * recording, onPause clears the flag, and finishAlarm uses it to stop a running capture.
     */
    private var pendingVideoResume = false
    private var photoPath: kotlin.String? = null
    private var simplePhotoPath: kotlin.String? = null
    /**
     * Id from PacketSender.register for the alarm handler, or the On My Way service's existing id.
     * Every AlarmPacket from this screen is sent under it.
     */
    var alarmRequestId: Long = 0
        private set
    /**
     * Id registered for the upload endpoint. Audio, photo and video files go out here as
     * ImageUploadRequest before their AlarmPacket is sent.
     */
    private var uploadRequestId: Long = 0
    private lateinit var buttonTel: LinearLayout
    private lateinit var buttonWriteMessage: LinearLayout
    private lateinit var layoutFirstRow: CardView
    private lateinit var tvGrabar: TextView
    private lateinit var buttonVoiceMessage: LinearLayout
    private lateinit var layoutRecording: LinearLayout
    private lateinit var textRecording: TextView
    /**
     * Seconds shown on the voice counter. It is reset to 0 on touch down and raised by one each
     * second through RecordTimerHandler.
     */
    var recordingSeconds: Long = 0
    /**
     * recordTimer drives the one-second counter ticks; stopDelayTimer fires the stop 500 ms after
     * the voice button is released.
     */
    private var recordTimer: Timer? = null
    private var stopDelayTimer: Timer? = null
    private var timerHandler: Handler? = null
    private var stopRecordingHandler: Handler? = null
    private lateinit var mBtnRecordVideo: LinearLayout
    private var voiceFilePath: kotlin.String? = null
    var audioFileName: kotlin.String? = null
    /**
     * Restored from FIRST_ALARM_SENT and used only for the finish button's starting state; later
     * changes come from the position receiver.
     */
    private var firstAlarmSent: Boolean = false
    private var simpleVideoPath: kotlin.String? = null
    private var videoPath: kotlin.String? = null
    /**
     * Set just before the alarm is finished so that a video saved afterwards is not uploaded by
     * onVideoSaved.
     */
    private var finishRequested: Boolean = false
    private var videoFragment: VideoRecordFragment? = null
    private lateinit var packetStatusImage: ImageView
    private var positionReceiver: BroadcastReceiver? = null
    private var alarmReceiver: BroadcastReceiver? = null
    private var cancelReceiver: BroadcastReceiver? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Makes the alert SMS round start at most once per activity instance, even when the SMS
     * broadcast repeats.
     */
    private var alertShown: Boolean = false
    private var fromService = false
    private var alarmService: AlarmBackgroundService? = null
    private var serviceBound = false
    private var blinkAnimator: AnimatorSet? = null
    private var showSnackbar = true
    /**
     * touchDown is true while the video button is held, and voiceButtonHeld while the voice button
     * is held. Each touch handler checks the other's flag, so the two recordings cannot start
     * together.
     */
    private var touchDown = false
    private var voiceButtonHeld: Boolean = false

    private lateinit var imagePickerLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Set when the alarm ends through finishAlarm or onDataChanged; if it is still false in
     * onDestroy, a termination report is sent.
     */
    private var alarmClosedNormally: Boolean = false
    private var sentPacketId: kotlin.String? = null
    /**
     * Location status carried by every AlarmPacket. It starts as "I" and is recomputed by
     * updateLocation.
     */
    private var locationStatus: String = "I"
    /**
     * Lets the position-service dialog appear at most once.
     */
    private var locationDialogPending: Boolean = true

    /**
     * The order matters here. The server check comes before any setup. Receivers and result
     * launchers are registered before the activity starts. Both request ids exist before
     * initBaseViews and any send. bindViews runs before mBtnFinish and packetStatusImage are read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG_HOLDER, "onCreate")
        // Registers this screen for onDataChanged; onDestroy clears it again.
        RenvaTroApplication.instance.setRenvaTroAppInterface(this)

        // On recreation the media paths, packet id, first-send flag and last position come back
        // from the bundle, so pending media keep their names and the alarm keeps its packet id.
        if (savedInstanceState != null) {
            // A path pair is restored only when both the full and the short name were saved, which
            // matches what onSaveInstanceState writes.
            if (savedInstanceState.containsKey("PHOTO_PATH")) {
                photoPath = savedInstanceState.getString("PHOTO_PATH")
                if (savedInstanceState.containsKey("SIMPLE_PHOTO_PATH")) {
                    simplePhotoPath = savedInstanceState.getString("SIMPLE_PHOTO_PATH")
                    try {
                        photoFile = File(photoPath)
                    } catch (e: Exception) {
                        photoPath = null
                        simplePhotoPath = null
                    }
                }
            }
            if (savedInstanceState.containsKey("VIDEO_PATH")) {
                videoPath = savedInstanceState.getString("VIDEO_PATH")
                if (savedInstanceState.containsKey("SIMPLE_VIDEO_PATH")) {
                    simpleVideoPath = savedInstanceState.getString("SIMPLE_VIDEO_PATH")
                    try {
                        photoFile = File(videoPath)
                    } catch (e: Exception) {
                        videoPath = null
                        simpleVideoPath = null
                    }
                }
            }
            // Without a saved PACKET_ID a new id is taken and the app-wide packet counter restarts
            // at 0, as on a fresh start.
            if (savedInstanceState.containsKey("PACKET_ID")) {
                packetId = savedInstanceState.getInt("PACKET_ID")
            } else {
                packetId = RenvaTroApplication.instance.nextPacketId()
                RenvaTroApplication.mAppGlobalData.setPacketCounter(0)
            }
            if (savedInstanceState.containsKey("FIRST_ALARM_SENT")) {
                firstAlarmSent = savedInstanceState.getBoolean("FIRST_ALARM_SENT")
            }
            if (savedInstanceState.containsKey("POSITION_LATITUDE")) {
                latitude = savedInstanceState.getString("POSITION_LATITUDE")!!
            }
            if (savedInstanceState.containsKey("POSITION_LONGITUDE")) {
                longitude = savedInstanceState.getString("POSITION_LONGITUDE")!!
            }
            if (savedInstanceState.containsKey("POSITION_ACCURACY")) {
                accuracy = savedInstanceState.getString("POSITION_ACCURACY")!!
            }
            if (savedInstanceState.containsKey("POSITION_BEARING")) {
                bearing = savedInstanceState.getFloat("POSITION_BEARING")
            }
            if (savedInstanceState.containsKey("POSITION_METHOD")) {
                method = savedInstanceState.getString("POSITION_METHOD")!!
            }
        } else {
            // Fresh start: take a new packet id for this alarm and reset the app-wide packet
            // counter.
            packetId = RenvaTroApplication.instance.nextPacketId()
            RenvaTroApplication.mAppGlobalData.setPacketCounter(0)
        }

        // Without a server address the screen goes home and finishes before any layout, receiver
        // or request is set up.
        if (RenvaTroApplication.mAppServerData.ip == null) {
            openHome()
            finish()
            return
        }

        // From here on, position, send-result, SMS and cancel broadcasts reach this activity;
        // onDestroy unregisters them.
        registerReceivers()
        setContentView(R.layout.activity_alarms_map)

        // Activity-result launchers must be registered while the activity is being created, before
        // it starts.
        registerImagePickerLauncher()
        registerCameraLauncher()

        // code and cancelCode travel with the alarm and its restoration, alarm is the type string
        // tested throughout, and mode defaults to alarm_fired. A push_action extra also opens the
        // chat on top.
        if (intent != null) {
            val intentExtras = getIntent().extras
            alarmCode = intentExtras?.getString("code")
            cancelCode = intentExtras?.getString("cancelCode")
            alarmType = intentExtras?.getString("alarm") ?: ""
            fromService = getIntent().getBooleanExtra("fromService", false)
            alarmMode = intentExtras?.getString("mode") ?: "alarm_fired"
            if (getIntent().hasExtra("push_action")) {
                startActivity(Intent(this@MapAlarmsActivity, ChatActivity::class.java))
            }
        }

        // On My Way alarms reuse the request already registered by OnMyWayService; every other
        // type registers a new AlarmRequest on the alarm handler URL.
        alarmRequestId = if (alarmType == "ON MY WAY") {
            OnMyWayService.requestId
        } else {
            val alarmUrl = "/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)
            PacketSender.getInstance().register(AlarmRequest(alarmUrl))
        }

        val uploadEndpoint: kotlin.String
        // Pre-encoded folder path, kept if URLEncoder throws; normally the encode call yields this
        // same text, with the backslash as %5C.
        var encodedPath = "sharedimages%5Cpostimages"
        try {
            encodedPath = URLEncoder.encode("sharedimages\\postimages", "UTF-8")
        } catch (e: UnsupportedEncodingException) {
        }
        // The encoded folder goes into the path query parameter and ServerUrls appends its suffix.
        // The login token is handed to the UploadRequest together with the endpoint.
        uploadEndpoint = "/rest/upload/new" +
                "?Oauth_Token=YOUR_OAUTH_TOKEN" +
                "&search=renvatroMiscFile&path=" + encodedPath +
                ServerUrls.getQuerySuffix(false)
        val uploadToken = RenvaTroApplication.mAppConfigData.loginToken
        uploadRequestId = PacketSender.getInstance().register(UploadRequest(uploadEndpoint, uploadToken))

        initBaseViews()

        // The start-up sound plays only on a fresh start, so recreation does not replay it. It
        // also needs an On My Way alarm and a configured sound that differs from the silent
        // ringtone string.
        if (savedInstanceState == null) {
            if (alarmType == "ON MY WAY") {
                val silentSound = getResources().getString(R.string.ringtone_silent)
                val settings = RenvaTroApplication.mAppGlobalData.timerAlarmConfiguration
                if (settings != null) {
                    if (settings.sound != null && silentSound != settings.sound) {
                        try {
                            // The sound is looked up as a raw resource named by the lowercased
                            // setting. If create fails and returns null, the following !! throws
                            // into the catch and the alarm goes on silently.
                            mediaPlayer = MediaPlayer.create(
                                this@MapAlarmsActivity,
                                getResources().getIdentifier(
                                    settings.sound!!.lowercase(Locale.getDefault()),
                                    "raw", getPackageName()
                                )
                            )
                            mediaPlayer!!.setLooping(false)
                            mediaPlayer!!.setVolume(10.0f, 10.0f)
                            mediaPlayer!!.start()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }

        val ivMapAlarm = findViewById<ImageView>(R.id.ivMapAlarm)
        // Alarm icon by type. FIRE shows the camera icon when a custom fire label is configured;
        // unlisted types keep the layout's image.
        when (alarmType) {
            "ON MY WAY" -> ivMapAlarm.setImageFromRes(R.drawable.ic_my_way_map)
            "SOS" -> ivMapAlarm.setImageFromRes(R.drawable.ic_my_way_map)
            "FIRE" -> if (RenvaTroApplication.mAppConfigData.btnFire != "") {
                ivMapAlarm.setImageFromRes(R.drawable.ic_camara_alert)
            } else {
                ivMapAlarm.setImageFromRes(R.drawable.ic_fire)
            }
            "ASSISTANCE" -> ivMapAlarm.setImageFromRes(R.drawable.ic_assistance)
        }

        // Active power saving is reported to the server and shown to the user as a long toast.
        if (isPowerSaveMode()) {
            AlertSender().send("PowerSaving is On: ")
            Toast.makeText(
                this@MapAlarmsActivity,
                "Desactive el modo de ahorro de energía",
                Toast.LENGTH_LONG
            ).show()
        }

        bindViews()
        // Initial send status: a disabled finish button means no send was confirmed yet (hidden
        // red marker, w_uno text), and an enabled one shows the green marker and w_dos. The
        // position receiver changes these later.
        if (!mBtnFinish.isEnabled) {
            packetStatusImage.setImageResource(R.drawable.ic_red_circle)
            packetStatusImage.visibility = View.GONE
            tvState.text = getString(R.string.w_uno)
        } else {
            packetStatusImage.setImageResource(R.drawable.ic_green_circle)
            packetStatusImage.visibility = View.VISIBLE
            tvState.text = getString(R.string.w_dos)
        }

        // The alarm is handed to the application for sending only when AlarmBackgroundService is
        // not running; otherwise no new send is started here.
        if (!RenvaTroApplication.instance.isServiceRunning(AlarmBackgroundService::class.java)) {
            RenvaTroApplication.instance.sendAlarm(alarmType, alarmCode, cancelCode, alarmRequestId, packetId)
        }

        val loginResponse = RenvaTroApplication.getLoginResponse()
        val sessionUser = loginResponse?.sessionUser
        val name = sessionUser?.name
        // A missing session name leaves the default marker without a name.
        userName = if (name != null) name else ""

        imageUrl = ImageUrls.instance.buildCuentaImageUrl(
            RenvaTroApplication.mAppConfigData.accountId,
            RenvaTroApplication.mAppGlobalData.usuiId
        )

        // Missing runtime permissions are requested at once. updatePermissionsState hides the
        // buttons that need them until onResume checks again.
        requestMissingPermissions(getMissingPermissions())
    }

    /**
     * Looks up the views, wires the click, long-click and touch handlers, and sets the starting
     * visibility and labels. It must run before any other method touches the lateinit views;
     * onCreate calls it once, after the request ids exist.
     */
    @SuppressLint("HandlerLeak", "ClickableViewAccessibility")
    protected fun bindViews() {
        tvState = findViewById(R.id.tvState)
        tvBtnCancel = findViewById(R.id.tvBtnCancel)
        llBackTitle = findViewById(R.id.llBackTitle)
        tvGrabarVideo = findViewById(R.id.tvGrabarVideo)
        layoutSecondRow = findViewById(R.id.layoutSecondRow)
        layoutRecordingVideo = findViewById(R.id.layoutRecordingVideo)
        textRecordingVideo = findViewById(R.id.textRecordingVideo)
        tvDireccion = findViewById(R.id.tvDireccion)
        contentButtons = findViewById(R.id.contentButtons)
        llMessage = findViewById(R.id.llMessage)
        btnCancelar = findViewById(R.id.btnCancelar)
        btnEnviar = findViewById(R.id.btnEnviar)
        labelLength = findViewById(R.id.labelLength)
        editTextMessage = findViewById(R.id.editTextMessage)
        rlMap = findViewById(R.id.rlMap)

        // The map loads asynchronously. onMapReady hides it until loadMap shows it for the first
        // position.
        mapFragment = supportFragmentManager.findFragmentById(R.id.id_map) as SupportMapFragment?
        if (mapFragment != null) {
            mapFragment!!.getMapAsync(this)
        }

        // The counter is set once before the watcher exists, so the send button starts disabled on
        // the empty field.
        updateMessageLength()
        editTextMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                updateMessageLength()
            }
            override fun afterTextChanged(editable: Editable) {
                updateMessageLength()
            }
        })
        noAlarmSendLabel = findViewById(R.id.noAlarmSendLabel)
        viewBackgroundApp = findViewById(R.id.viewBackgroundApp)
        viewBackgroundApp.setOnLongClickListener { view -> handleBackgroundLongClick(view) }
        labelNoConnection = findViewById(R.id.labelNoConnection)
        viewMapContent = findViewById(R.id.viewMapContent)
        videoPreviewLayout = findViewById(R.id.videoPreviewLayout)

        // The background cover replaces the map for SOS when the app-wide background flag is 1, or
        // for On My Way when the timer alarm settings have background 1. A long press on the cover
        // reveals the map.
        val mAlarmSettings = RenvaTroApplication.mAppGlobalData.timerAlarmConfiguration
        val isPanicSOS = RenvaTroApplication.mAppGlobalData.background == 1 && alarmType == "SOS"
        val isBackground = mAlarmSettings != null && mAlarmSettings.background == 1 && alarmType == "ON MY WAY"
        viewBackgroundApp.visibility = if (isPanicSOS || isBackground) View.VISIBLE else View.GONE

        llBackTitle.setBackgroundColor(getAlarmColor(alarmType))
        // Builds the endless title blink and starts it; onDestroy stops it.
        startBlinkAnimation()
        blinkAnimator?.start()

        // Finish is enabled only once a send was confirmed: from the bundle flag here, and from
        // the position receiver later. A long press ends the alarm, and a short tap only shows the
        // hint.
        mBtnFinish = findViewById(R.id.btnFinish)
        mBtnFinish.setEnabled(firstAlarmSent)
        mBtnFinish.setCardBackgroundColor(if (firstAlarmSent) getColor(R.color.gray_8) else getColor(R.color.gray_11))
        mBtnFinish.setOnLongClickListener { v -> handleFinishLongClick(v) }
        mBtnFinish.setOnClickListener { v -> showMessageHint(v) }

        buttonGallery = findViewById(R.id.buttonGallery)
        buttonGallery.setOnClickListener { v -> openGallery() }
        buttonCamara = findViewById(R.id.buttonCamara)
        buttonCamara.setOnClickListener { v -> openCamera() }
        mBtnRecordVideo = findViewById(R.id.buttonRecord)
        // The video button works by press and hold through handleRecordTouch, not by click.
        setupTouchListener()

        packetStatusImage = findViewById(R.id.packetStatusImage)
        buttonTel = findViewById(R.id.buttonTel)
        // Without CALL_PHONE the call button is hidden, and callPhone checks the permission again
        // before dialing.
        hideCallButtonIfNoPermission()
        buttonTel.setOnClickListener { v -> callPhone() }
        btnCancelar.setOnClickListener { v -> resetMessageView(v) }
        btnEnviar.setOnClickListener { v -> sendTextMessage(v) }
        buttonWriteMessage = findViewById(R.id.buttonWriteMessage)
        buttonWriteMessage.setOnClickListener { v -> showMessageView(v) }

        // Checked on every layout pass so the map hides while the soft keyboard is open.
        val rootView = findViewById<View>(R.id.flMapActivityRoot)
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            updateKeyboardLayout(rootView)
        }

        layoutFirstRow = findViewById(R.id.layoutFirstRow)
        tvGrabar = findViewById(R.id.tvGrabar)
        buttonVoiceMessage = findViewById(R.id.buttonVoiceMessage)
        buttonVoiceMessage.setOnTouchListener { v, event -> handleVoiceTouch(v, event) }
        updatePermissionsState()
        layoutRecording = findViewById(R.id.layoutRecording)
        textRecording = findViewById(R.id.textRecording)
        // Both handlers are created on the main thread, so messages posted from the Timer threads
        // are handled there, where views may be changed.
        timerHandler = RecordTimerHandler(this@MapAlarmsActivity)
        stopRecordingHandler = StopRecordingHandler(this@MapAlarmsActivity)
        // Record label: the configured text for the alarm type when it is not empty, otherwise the
        // built-in string. Unlisted types keep the layout text.
        val tvRecord = findViewById<TextView>(R.id.tvRecord)
        if (alarmType == "SOS") {
            if (RenvaTroApplication.mAppConfigData.btnSos != "") {
                tvRecord.text = RenvaTroApplication.mAppConfigData.btnSos
            } else {
                tvRecord.setText(R.string.open_record_emergency)
            }
        } else if (alarmType == "ON MY WAY") {
            if (RenvaTroApplication.mAppConfigData.btnOnMyWay != "") {
                tvRecord.text = RenvaTroApplication.mAppConfigData.btnOnMyWay
            } else {
                tvRecord.setText(R.string.my_way_description)
            }
        } else if (alarmType == "FIRE") {
            if (RenvaTroApplication.mAppConfigData.btnFire != "") {
                tvRecord.text = RenvaTroApplication.mAppConfigData.btnFire
            } else {
                tvRecord.setText(R.string.fire_record_description)
            }
        } else if (alarmType == "ASSISTANCE") {
            if (RenvaTroApplication.mAppConfigData.btnAssistance != "") {
                tvRecord.text = RenvaTroApplication.mAppConfigData.btnAssistance
            } else {
                tvRecord.setText(R.string.assistance_description)
            }
        }
    }

    /**
     * Hides the map view until loadMap shows it for the first position, and turns off the toolbar
     * that marker taps would otherwise show.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapFragment?.view?.setInvisible()
        this.googleMap = googleMap
        googleMap.uiSettings?.isMapToolbarEnabled = false
    }

    /**
     * Voice recording is press and hold. Down starts the recorder and the counter; up, cancel or
     * outside stops the UI and schedules the stop. Nothing happens while the button is disabled or
     * the video button is held.
     */
    private fun handleVoiceTouch(view: View, event: MotionEvent): Boolean {
        if (!buttonVoiceMessage.isEnabled) {
            return true
        }
        if (!touchDown) {
            val vibrator = getSystemService("vibrator") as Vibrator
            // Masking with 0xff keeps the action and drops the pointer index bits of multi-touch
            // events.
            val action = event.action and 0xff
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_OUTSIDE) {
                    stopVoiceRecordingUi()
                    voiceButtonHeld = false
                    return false
                }
            } else {
                voiceButtonHeld = true
                // A press while another upload holds the lock only marks the button as held, which
                // still blocks the video button until release.
                if (!canRecord) {
                    return true
                }
                // A 200 ms vibration marks the start. The counter shows 0:00 at once, and the
                // write and gallery buttons stay hidden while recording.
                vibrator.vibrate(200L)
                view.isPressed = true
                recordingSeconds = 0L
                updateRecordingTime()
                buttonWriteMessage.visibility = View.GONE
                buttonGallery.visibility = View.GONE
                tvGrabar.setTextColor(-16777216)
                layoutFirstRow.setCardBackgroundColor(-1)
                layoutRecording.visibility = View.VISIBLE
                startVoiceRecording()
            }
        }
        return true
    }

    /**
     * Press starts a video; release stops it and turns off the button's touch handling for 2 s.
     * Touches are ignored while the voice button is held.
     */
    private fun handleRecordTouch(view: View, event: MotionEvent): Boolean {
        if (!voiceButtonHeld) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                touchDown = true
                startVideoRecording()
            } else if (event.action == MotionEvent.ACTION_UP) {
                touchDown = false
                stopVideoRecording()
                mBtnRecordVideo.setOnTouchListener(null)
                // The button stays inactive for a moment before a new recording can start
                Handler().postDelayed({ setupTouchListener() }, 2000L)
            }
        }
        return true
    }

    /**
     * With a PIN set, the map is revealed only after AccessGate grants access; with no PIN it is
     * revealed at once. Returning false leaves the long press unconsumed.
     */
    private fun handleBackgroundLongClick(view: View): Boolean {
        val accessCode = RenvaTroApplication.mAppGlobalData.pin
        if (accessCode != null && accessCode != "") {
            AccessGate.check(this@MapAlarmsActivity, object : AccessGate.AccessCallback {
                override fun onDenied() {}

                override fun onGranted() {
                    showMapContent()
                }
            })
        } else {
            showMapContent()
        }
        return false
    }

    /**
     * Ends the alarm only when no recording or upload holds the lock; otherwise the user is told
     * to wait. Returning false lets the ordinary click also fire on release, so showSnackbar is
     * cleared to keep that click's hint from appearing.
     */
    private fun handleFinishLongClick(view: View): Boolean {
        showSnackbar = false
        if (canRecord) {
            // Set before finishAlarm so that a video saved afterwards is not uploaded.
            finishRequested = true
            AlarmCleanup.run()
            finishAlarm()
        } else {
            Toast.makeText(
                this@MapAlarmsActivity,
                resources.getString(R.string.wait_media_upload),
                Toast.LENGTH_SHORT
            ).show()
        }
        return false
    }

    /**
     * A short tap only explains that finishing needs a long press; the hint stays for 1.5 s.
     */
    private fun showMessageHint(view: View) {
        val hint = getString(R.string.long_press_to_finish)
        showSnackbarMessage(hint, 1500)
    }

    private fun resetMessageView(view: View) {
        contentButtons.visibility = View.VISIBLE
        llMessage.visibility = View.GONE
        // Emptying the text also disables the send button through the watcher.
        editTextMessage.setText("")
    }

    private fun showMessageView(view: View) {
        contentButtons.visibility = View.GONE
        llMessage.visibility = View.VISIBLE
    }

    /**
     * Example: a root height of 2000 px and a visible bottom of 1200 px leave 800 px covered,
     * which is above 2000*0.15 = 300, so the map is hidden. With no keyboard, about 0 px is
     * covered and the map shows.
     */
    private fun updateKeyboardLayout(rootView: View) {
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val height = rootView.rootView.height
        val coveredHeight = (height - rect.bottom).toDouble()
        // Hide the map while the soft keyboard covers a large part of the screen
        rlMap.visibility = if (coveredHeight > height * 0.15) View.GONE else View.VISIBLE
    }

    /**
     * Handles results started with request codes 1891 and 9001. Camera photos and gallery picks
     * arrive through the launchers instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1891) {
            // The audio restart below is sent whether or not a video was
            // recorded.
            if (resultCode == Activity.RESULT_OK) {
                val timestamp = DeviceInfo.currentTimestamp()
                AlertSender().send(
                    alarmType,
                    timestamp.substring(0, 8),
                    timestamp.substring(8, 14),
                    "VIDEO RECORDED: $videoPath",
                    alarmCode,
                    ""
                )
                sendVideoAlarm()
            }
            sendRestartAudioBroadcast()
        }
        // On return from the SMS screen, the remaining contacts, if any, get the alert.
        if (requestCode != 9001) return
        Log.d(TAG_HOLDER, "SMS Return from intent")
        if (contactIndex > 0) {
            sendAlertSms(alarmType)
        }
    }

    /**
     * Dismisses the dialog in progressDialog, if any, and clears the reference so a second call
     * does nothing.
     */
    private fun dialogDismiss() {
        val currentDialog = progressDialog
        if (currentDialog != null) {
            currentDialog.dismiss()
            progressDialog = null
        }
    }

    /**
     * Asks the user to turn off the position service. updateLocation calls it once while the
     * status is "I", and never while the activity is finishing.
     */
    private fun showConfirmDialog() {
        if (!isFinishing) {
            ConfirmDialog(this@MapAlarmsActivity, null, getString(R.string.disable_position_service), false, null) { _ -> }.show()
        }
    }

    private fun showSnackbarMessage(message: String, duration: Int) {
        val outerView = findViewById<View>(R.id.flMapActivityRoot)
        // With LENGTH_INDEFINITE the bar never hides by itself. The
        // delayed dismiss below is what limits it to the given time, for example 1500 ms for the
        // finish hint.
        val snackbar = Snackbar.make(outerView, message, Snackbar.LENGTH_INDEFINITE)
        val sbLayoutView = snackbar.view
        sbLayoutView.setBackground(
            ContextCompat.getDrawable(
                findViewById<View>(R.id.flMapActivityRoot).getContext(),
                R.drawable.snackbar_background
            )
        )
        // Right after a finish long press, this call shows nothing and only sets the flag back for
        // the next tap.
        if (showSnackbar) {
            snackbar.show()
            Handler().postDelayed({ snackbar.dismiss() }, duration.toLong())
        }
        showSnackbar = true
    }

    /**
     * Loops the title bar's alpha: 1.5 s from 0.2 up to 1.0, then 1.5 s back to 0.2, restarted at
     * each end, so one blink lasts 3 s.
     */
    private fun startBlinkAnimation() {
        val fadeOut = ObjectAnimator.ofFloat(llBackTitle, "alpha", 0.2f, 1.0f).apply {
            setDuration(1500L)
            setInterpolator(AccelerateDecelerateInterpolator())
        }
        val fadeIn = ObjectAnimator.ofFloat(llBackTitle, "alpha", 1.0f, 0.2f).apply {
            setDuration(1500L)
            setInterpolator(AccelerateDecelerateInterpolator())
        }
        blinkAnimator = AnimatorSet()
        blinkAnimator!!.playSequentially(fadeOut, fadeIn)
        blinkAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // onDestroy nulls blinkAnimator before cancelling it. Cancel also calls
                // onAnimationEnd, and this check stops the loop from restarting.
                if (blinkAnimator == null) return
                try {
                    Log.i("AnimLog", "Anim " + blinkAnimator!!.isRunning())
                    blinkAnimator!!.start()
                    Log.i("AnimLog", "Anim " + blinkAnimator!!.isRunning())
                } catch (e: Exception) {
                }
            }
        })
    }

    /**
     * Shows the count against the 250 limit, so 12 characters read "12/250". Send is enabled only
     * for a non-empty message.
     */
    private fun updateMessageLength() {
        val length = editTextMessage.getText()!!.length
        labelLength.setText("$length/250")
        if (editTextMessage.getText()!!.length == 0) {
            btnEnviar.setEnabled(false)
            btnEnviar.setCardBackgroundColor(getColor(R.color.gray_11))
        } else {
            btnEnviar.setEnabled(true)
            btnEnviar.setCardBackgroundColor(getColor(R.color.gray_4))
        }
    }

    /**
     * Runs when the voice button is released. It stops the counter, restores the first row and
     * disables every record button until the upload ends. The real stop comes 500 ms later through
     * stopDelayTimer and StopRecordingHandler on the main thread.
     */
    private fun stopVoiceRecordingUi() {
        buttonVoiceMessage.setPressed(false)
        recordTimer?.cancel()
        layoutRecording.visibility = View.GONE
        layoutFirstRow.setCardBackgroundColor(0)
        tvGrabar.setTextColor(getColor(R.color.black))
        buttonWriteMessage.visibility = View.VISIBLE
        buttonGallery.visibility = View.VISIBLE
        buttonVoiceMessage.setEnabled(false)
        buttonVoiceMessage.setClickable(false)
        buttonCamara.setEnabled(false)
        mBtnRecordVideo.setEnabled(false)
        stopDelayTimer = Timer()
        val stopDelayTask = object : TimerTask() {
            override fun run() {
                stopRecordingHandler!!.sendEmptyMessage(0)
            }
        }
        stopDelayTimer!!.schedule(stopDelayTask, 500L)
    }

    /**
     * Called for each position broadcast. It redraws the marker, centers the camera at zoom 15,
     * reveals the map view and refreshes the address.
     */
    private fun loadMap() {
        val latLng = LatLng(latitude.toDouble(), longitude.toDouble())
        updateMarker(latLng)
        moveCamera(latLng)
        val fragmentView = mapFragment?.view
        if (fragmentView != null) {
            fragmentView.setVisible()
        }
        resolveAddress()
    }

    /**
     * On RESULT_OK the photo is already at photoPath, which openCamera gave the camera app as
     * output; the event is logged and the photo is uploaded. A cancelled capture does nothing.
     */
    private fun registerCameraLauncher() {
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                alarmType,
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "PICTURE TAKEN: $photoPath",
                alarmCode,
                ""
            )
            sendPhotoAlarm()
        }
    }

    /**
     * While any permission is missing, the gallery button asks for it again. Otherwise the picker
     * opens only when no upload holds the lock.
     */
    private fun openGallery() {
        if (getMissingPermissions().size != 0) {
            requestMissingPermissions(getMissingPermissions())
        } else if (canRecord) {
            imagePickerLauncher.launch("image/*")
        }
    }

    /**
     * Releases the media lock and re-enables the record buttons. Every path that ends an upload or
     * a failed voice recording calls it.
     */
    protected fun resetSendState() {
        canRecord = true
        sentPacketId = null
        buttonVoiceMessage.setEnabled(true)
        buttonVoiceMessage.setClickable(true)
        buttonCamara.setEnabled(true)
        mBtnRecordVideo.setEnabled(true)
    }

    /**
     * A picked image is copied into the app folder and uploaded. A cancelled pick gives a null URI
     * and is ignored.
     */
    private fun registerImagePickerLauncher() {
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri == null || uri.getPath() == null) return@registerForActivityResult
            saveGalleryImage(uri)
        }
    }

    private fun hideCallButtonIfNoPermission() {
        if (ContextCompat.checkSelfPermission(
                this@MapAlarmsActivity,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED) return
        buttonTel.visibility = View.GONE
    }

    /**
     * Decides which media buttons show. Voice needs RECORD_AUDIO and, below Android 13,
     * WRITE_EXTERNAL_STORAGE; it is hidden for SOS or On My Way when envioAudioAuto is 1 and
     * envioVideoAuto is 0. Camera and video need CAMERA and the same storage rule.
     */
    private fun updatePermissionsState() {
        if (ContextCompat.checkSelfPermission(this@MapAlarmsActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            buttonVoiceMessage.visibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this@MapAlarmsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            if (RenvaTroApplication.mAppConfigData.envioAudioAuto != 1 || RenvaTroApplication.mAppConfigData.envioVideoAuto != 0 || alarmType != "SOS" && alarmType != "ON MY WAY") {
                buttonVoiceMessage.visibility = View.VISIBLE
            } else {
                buttonVoiceMessage.visibility = View.GONE
            }
        } else {
            buttonVoiceMessage.visibility = View.GONE
        }

        if (ContextCompat.checkSelfPermission(this@MapAlarmsActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            buttonCamara.visibility = View.GONE
            mBtnRecordVideo.visibility = View.GONE
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this@MapAlarmsActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            buttonCamara.visibility = View.VISIBLE
            mBtnRecordVideo.visibility = View.VISIBLE
            // Automatic video for SOS or On My Way hides the manual media buttons and arms
            // pendingVideoResume, so onResume starts the recording.
            if (RenvaTroApplication.mAppConfigData.envioVideoAuto > 0 && (alarmType == "SOS" || alarmType == "ON MY WAY")) {
                buttonCamara.visibility = View.GONE
                mBtnRecordVideo.visibility = View.GONE
                buttonVoiceMessage.visibility = View.GONE
                pendingVideoResume = true
                return
            }
            return
        } else {
            buttonCamara.visibility = View.GONE
        }
    }

    private fun isPowerSaveMode(): Boolean {
        return (getSystemService("power") as PowerManager).isPowerSaveMode
    }

    private fun moveCamera(latLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15.0f)
        googleMap?.moveCamera(cameraUpdate)
    }

    /**
     * Reached from the background long press, either directly or after the PIN check; it swaps the
     * cover for the map content.
     */
    fun showMapContent() {
        viewBackgroundApp.visibility = View.GONE
        viewMapContent.visibility = View.VISIBLE
    }

    /**
     * Each resume re-reads the permissions, which may have been granted in the meantime. When
     * automatic video applies, it starts a new recording.
     */
    override fun onResume() {
        super.onResume()
        updatePermissionsState()
        if (pendingVideoResume) {
            startVideoRecording()
        }
    }

    /**
     * updatePermissionsState arms the flag again at the next resume if automatic video still
     * applies.
     */
    override fun onPause() {
        super.onPause()
        pendingVideoResume = false
    }

    /**
     * FIRST_ALARM_SENT is taken from the finish button, which the position receiver keeps current.
     * Media paths are saved only as complete pairs, so onCreate restores them the same way.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("FIRST_ALARM_SENT", mBtnFinish.isEnabled())
        outState.putInt("PACKET_ID", packetId)

        if (simplePhotoPath != null && photoPath != null) {
            outState.putString("PHOTO_PATH", photoPath)
            outState.putString("SIMPLE_PHOTO_PATH", simplePhotoPath)
        }
        if (simpleVideoPath != null && videoPath != null) {
            outState.putString("VIDEO_PATH", videoPath)
            outState.putString("SIMPLE_VIDEO_PATH", simpleVideoPath)
        }

        outState.putString("POSITION_LATITUDE", latitude)
        outState.putString("POSITION_LONGITUDE", longitude)
        outState.putString("POSITION_ACCURACY", accuracy)
        outState.putFloat("POSITION_BEARING", bearing)
        outState.putString("POSITION_METHOD", method)
        super.onSaveInstanceState(outState)
    }

    /**
     * Clears everything on the map, adds a centered default marker with the user's name, and then
     * starts the avatar download that replaces its icon.
     */
    private fun updateMarker(latLng: LatLng) {
        googleMap?.clear()
        val defaultBitmap = AvatarFactory.createMarkerBitmap(this, null, userName, 0L)
        val markerOptions = MarkerOptions()
            .position(latLng)
            .icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap))
            .anchor(0.5f, 0.5f)
        marker = googleMap?.addMarker(markerOptions)
        imageUrl?.let { loadMapIcon(it) }
    }

    /**
     * Both memory policies bypass Picasso's cache, so the avatar is fetched again on each position
     * update. The circle transform crops it before mapIconTarget scales it.
     */
    private fun loadMapIcon(imageUrl: String) {
        HttpClientProvider.getPicasso(this@MapAlarmsActivity)
            .load(imageUrl)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .transform(CircleTransformation())
            .into(mapIconTarget)
    }

    /**
     * Tries AddressResolver first. Its "N/A" answer falls back to the platform Geocoder for one
     * result; no result or an exception hides the address line.
     */
    private fun resolveAddress() {
        AddressResolver.resolve(latitude, longitude) { address ->
            if (address != "N/A") {
                tvDireccion.text = address
            } else {
                val geocoder = Geocoder(this@MapAlarmsActivity, Locale.getDefault())
                try {
                    val addresses = geocoder.getFromLocation(latitude.toDouble(), longitude.toDouble(), 1)
                    if (addresses != null && addresses.size > 0) {
                        tvDireccion.visibility = View.VISIBLE
                        tvDireccion.text = addresses[0].getAddressLine(0)
                    } else {
                        tvDireccion.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    tvDireccion.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Type code put into each AlarmPacket: SOS gives "1", FIRE "2" and On My Way "6"; every other
     * type, ASSISTANCE included, gives "3".
     */
    private fun getAlarmTypeCode(): String {
        return if (alarmType == "SOS") "1" else if (alarmType == "ON MY WAY") "6" else if (alarmType == "FIRE") "2" else "3"
    }

    /**
     * Unlisted types keep R.color.orange. "I AM HERE" has its own config entry, although no other
     * branch in this activity tests for that type.
     */
    private fun getAlarmColor(alarmType: String): Int {
        var colorResId = R.color.orange
        val config = RenvaTroApplication.mAppConfigData
        when (alarmType) {
            "ON MY WAY" -> colorResId = config.onMyWayColor
            "SOS" -> colorResId = config.sosColor
            "FIRE" -> colorResId = config.fireColor
            "I AM HERE" -> colorResId = config.iAmHereColor
            "ASSISTANCE" -> colorResId = config.assistanceColor
        }
        return colorResId
    }

    /**
     * Opens the dialer on a tel: URI built from the configured number, URI-encoded. Without
     * CALL_PHONE it returns silently; a missing dialer is reported through AlertSender.
     */
    private fun callPhone() {
        val dialIntent = Intent("android.intent.action.DIAL")
        val emergencyPhone = Uri.encode(RenvaTroApplication.mAppConfigData.callPhone)
        try {
            dialIntent.setData(Uri.parse("tel:$emergencyPhone"))
            if (ContextCompat.checkSelfPermission(this@MapAlarmsActivity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) return
            startActivity(dialIntent)
        } catch (e: ActivityNotFoundException) {
            AlertSender().send("PHONE EXCEPTION: $e")
        }
    }

    /**
     * Ends the alarm: a 500 ms vibration, a stop for automatic video and the start-up sound, and a
     * restoration report with the last position. It then cancels the alarm and goes home, either
     * directly or after a PIN check.
     */
    private fun finishAlarm() {
        (getSystemService("vibrator") as Vibrator).vibrate(500L)
        if (pendingVideoResume) {
            stopVideoRecording()
        }
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
        }
        // With a FIRE label L configured, the title is "L RESTORATION", otherwise "FIRE
        // RESTORATION"; the text " (Lat:..., Long:..., Acur:..., Met:...)" is appended.
        var restoreTitle = "$alarmType RESTORATION"
        val locationInfo = " (Lat:$latitude, Long:$longitude, Acur:$accuracy, Met:$method)"
        if (alarmType == "FIRE" && RenvaTroApplication.mAppConfigData.btnFire != "") {
            restoreTitle = RenvaTroApplication.mAppConfigData.btnFire.toString() + " RESTORATION"
        } else if (alarmType == "ASSISTANCE" && RenvaTroApplication.mAppConfigData.btnAssistance != "") {
            restoreTitle = RenvaTroApplication.mAppConfigData.btnAssistance.toString() + " RESTORATION"
        }
        AlertSender().send(restoreTitle + locationInfo, cancelCode, packetId.toString())

        val accessCode = RenvaTroApplication.mAppGlobalData.pin
        // The PIN is asked only when one is set and restoration is 1. When it is denied, the alarm
        // is not cancelled and the screen stays open.
        if (accessCode == null || accessCode == "" || RenvaTroApplication.instance.restoration != 1) {
            RenvaTroApplication.instance.cancelAlarm()
            openHome()
            alarmClosedNormally = true
        } else {
            AccessGate.check(this@MapAlarmsActivity, object : AccessGate.AccessCallback {
                override fun onDenied() {}

                override fun onGranted() {
                    openHome()
                    alarmClosedNormally = true
                    RenvaTroApplication.instance.cancelAlarm()
                }
            })
        }
        RenvaTroApplication.instance.isAlarmRunning = false
    }

    /**
     * The fragment reports that the recording was discarded. The preview is removed and the user
     * is told to hold the button.
     */
    override fun onRecordingDiscarded() {
        removeVideoFragment()
        Toast.makeText(
            this@MapAlarmsActivity,
            "Mantenga presionado el botón para grabar",
            Toast.LENGTH_SHORT
        ).show()
    }

    override fun onRecordingError() {
        Toast.makeText(this@MapAlarmsActivity, R.string.record_video_error, Toast.LENGTH_LONG).show()
        removeVideoFragment()
    }

    /**
     * Capture stops at the fragment's limit the same way as on release; onVideoSaved then uploads
     * the file.
     */
    override fun onMaxDurationReached() {
        stopVideoRecording()
    }

    /**
     * Removes the preview fragment and restores the second row and the camera and call buttons.
     * With videoFragment null, the !! throws and the catch only logs it, so the UI stays as it is.
     */
    private fun removeVideoFragment() {
        try {
            getSupportFragmentManager().beginTransaction()
                .remove(videoFragment!!)
                .commit()
            videoFragment = null
            layoutRecordingVideo.visibility = View.GONE
            layoutSecondRow.setCardBackgroundColor(0)
            tvGrabarVideo.setTextColor(getColor(R.color.black))
            textRecordingVideo.text = "00:00"
            buttonCamara.visibility = View.VISIBLE
            buttonTel.visibility = View.VISIBLE
        } catch (e: Exception) {
            Log.d(TAG_HOLDER, "removeVideoFragment: " + e.message)
        }
    }

    /**
     * Called through the application interface. The alarm counts as closed normally, is cancelled,
     * and the screen goes home.
     */
    override fun onDataChanged() {
        alarmClosedNormally = true
        RenvaTroApplication.instance.cancelAlarm()
        openHome()
    }

    /**
     * The weak reference drops a tick that arrives after the activity is gone instead of keeping
     * the activity in memory. Each message adds one second and redraws the counter.
     */
    class RecordTimerHandler(activity: MapAlarmsActivity) : Handler() {
        private val ref: WeakReference<MapAlarmsActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = ref.get()
            if (activity != null) {
                activity.recordingSeconds = activity.recordingSeconds + 1L
                activity.updateRecordingTime()
            }
        }
    }

    /**
     * Runs on the main thread the delayed stop that stopVoiceRecordingUi scheduled.
     */
    class StopRecordingHandler(activity: MapAlarmsActivity) : Handler() {
        private val ref: WeakReference<MapAlarmsActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            val activity = ref.get()
            if (activity != null) {
                activity.stopVoiceRecording()
            }
        }
    }

    /**
     * Formats minutes:seconds with two-digit seconds and unpadded minutes: 75 gives "1:15" and 5
     * gives "0:05".
     */
    fun updateRecordingTime() {
        val minutes = recordingSeconds / 60
        val seconds = recordingSeconds % 60
        textRecording.text = minutes.toString() + ":" + (if (seconds > 9) seconds.toString() else "0$seconds")
    }

    /**
     * Pauses audio by broadcast, names the file <deviceId>_<stamp>.mp4 in the SmartPanics folder
     * (simpleVideoPath keeps <stamp>.mp4 for the packet), switches the row to its recording look,
     * and hosts a new VideoRecordFragment in the preview container.
     */
    private fun startVideoRecording() {
        sendPauseAudioBroadcast()

        val videoDir = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val dir = File(videoDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        videoPath = videoDir + DeviceInfo.getDeviceId(this@MapAlarmsActivity) + "_" + timeStamp + ".mp4"
        simpleVideoPath = "$timeStamp.mp4"

        videoFragment = VideoRecordFragment.FACTORY.newInstance(videoPath, false)
        videoPreviewLayout.visibility = View.VISIBLE
        buttonCamara.visibility = View.GONE
        buttonTel.visibility = View.GONE
        layoutSecondRow.setCardBackgroundColor(-1)
        layoutRecordingVideo.visibility = View.VISIBLE
        tvGrabarVideo.setTextColor(-16777216)

        val fragment = videoFragment
        if (fragment != null) {
            // The new fragment replaces whatever preview was in the container. The capture, started
            // 500 ms later in lifecycleScope, is cancelled when the activity is destroyed.
            supportFragmentManager.beginTransaction()
                .replace(R.id.videoPreviewLayout, fragment)
                .commit()

            lifecycleScope.launch {
                delay(500)
                fragment.captureVideo()
            }
        }
    }

    /**
     * Fragment callback after the file is written. It removes the preview and uploads videoPath,
     * unless the alarm is being finished.
     */
    override fun onVideoSaved(uri: String, name: String) {
        removeVideoFragment()
        if (finishRequested) {
            return
        }
        Log.d(TAG_HOLDER, "videoPath2: $videoPath")
        photoFile = File(videoPath)
        sendVideoAlarm()
    }

    /**
     * Asks the fragment to stop capturing; an IllegalStateException from it is ignored.
     */
    private fun stopVideoRecording() {
        if (videoFragment != null) {
            try {
                videoFragment!!.stopCapture()
            } catch (e: IllegalStateException) {
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun setupTouchListener() {
        mBtnRecordVideo.setOnTouchListener { view, event -> handleRecordTouch(view, event) }
    }

    /**
     * contactIndex counts the contacts still to be messaged and works from the end of the list.
     * With three contacts it is loaded as 3, and the loop queues contacts[2], [1] and [0] on the
     * SMS queue. When it is below 1 the count is reloaded first, so a call with nothing pending
     * starts a new round.
     */
    private fun sendAlertSms(alarmType: String) {
        if (contactIndex < 1) {
            contactIndex = AlertAlarmsHelper.getContactsForAlert(alarmType).size
        }
        while (contactIndex > 0) {
            // The list is read again on each pass and indexed from the end; the plus sign is
            // stripped from the number before it is queued.
            val contacts = AlertAlarmsHelper.getContactsForAlert(alarmType)
            val contact = contacts[contactIndex - 1]
            val contactNumber = contact.number.replace("+", "")
            try {
                // Every contact gets the same prebuilt alertMessage. The log line splits the
                // yyyyMMddHHmmss stamp into its eight date digits and six time digits.
                RenvaTroApplication.instance.smsQueue.enqueue(listOf(alertMessage), contactNumber, true)
                val timestamp1 = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()).toString()
                AlertSender().send(
                    "SEND SMS TO CONTACT " + contact.name + " (" + contactNumber + ")",
                    timestamp1.substring(0, 8),
                    timestamp1.substring(8, 14),
                    "",
                    "",
                    ""
                )
            } catch (e: Exception) {
                val timestamp2 = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date()).toString()
                AlertSender().send(
                    "ERROR SENDING SMS TO CONTACT " + contact.name + " (" + contactNumber + ")",
                    timestamp2.substring(0, 8),
                    timestamp2.substring(8, 14),
                    "",
                    "",
                    ""
                )
            } finally {
                // Decremented in finally, so a failing contact is skipped as well and the loop
                // always ends.
                contactIndex--
            }
        }
    }

    /**
     * Feeds the stored string position into updateLocation to refresh locationStatus before a
     * packet is built.
     */
    private fun updateLocation2() {
        updateLocation(latitude.toDouble(), longitude.toDouble(), accuracy.toFloat())
    }

    /**
     * Sends the typed text as its own AlarmPacket on the alarm request, with the shared packet id
     * and the last position, then closes the panel. The text takes the third string slot after the
     * type code; audio, photo and video names use the first, second and fourth.
     */
    private fun sendTextMessage(v: View) {
        val message = editTextMessage.getText().toString()
        val packet = AlarmPacket(
            object : PacketListener {
                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                }

                override fun onSuccess(packetId: String, timestamp: Long, response: String) {}

                override fun onFailure(packetId: String, timestamp: Long) {}
            },
            Date().time,
            alarmType,
            packetId,
            RenvaTroApplication.mAppConfigData.accountId.toInt(),
            alarmCode,
            DeviceInfo.getDeviceId(this@MapAlarmsActivity),
            latitude,
            longitude,
            accuracy,
            method,
            Math.round(DeviceInfo.getBatteryLevel(this@MapAlarmsActivity)),
            Math.round(bearing),
            getAlarmTypeCode(),
            "",
            "",
            message,
            "",
            locationStatus
        )
        Log.d(TAG_HOLDER, packet.describe())
        PacketSender.getInstance().send(packet, alarmRequestId)
        contentButtons.visibility = View.VISIBLE
        llMessage.visibility = View.GONE
        editTextMessage.setText("")
    }

    /**
     * Records AAC in an MPEG-4 container at 44.1 kHz to <deviceId>_<stamp>.mp3 in the SmartPanics
     * folder, while audioFileName keeps <stamp>.mp3 for the packet. canRecord is cleared first, so
     * no other media starts in the meantime.
     */
    protected fun startVoiceRecording() {
        canRecord = false
        Objects.toString(Environment.getExternalStorageDirectory())
        val audioFolder = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val folder = File(audioFolder)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        voiceFilePath =
            folder.toString() + "/" + DeviceInfo.getDeviceId(this@MapAlarmsActivity) + "_" + timeStamp + ".mp3"
        audioFileName = "$timeStamp.mp3"
        Log.d("VoiceRecorder", voiceFilePath!!)
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.reset()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setAudioSamplingRate(44100)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder!!.setOutputFile(voiceFilePath)
        // If prepare or start throws, the recorder is released and the lock returned so the user
        // can try again, and no counter timer starts.
        try {
            mediaRecorder!!.prepare()
            mediaRecorder!!.start()
            Log.d("VoiceRecorder", "Inicio grabacion")
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                "STARTED RECORDING AUDIO",
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "",
                "",
                ""
            )
        } catch (e: Exception) {
            mediaRecorder?.release()
            mediaRecorder = null
            Toast.makeText(
                this@MapAlarmsActivity,
                resources.getString(R.string.voice_record_error),
                Toast.LENGTH_LONG
            ).show()
            canRecord = true
            return
        }
        // Ticks start at once and repeat every second on the Timer thread; the handler updates the
        // counter on the main thread.
        recordTimer = Timer()
        val recordTimerTask = object : TimerTask() {
            override fun run() {
                timerHandler!!.sendEmptyMessage(0)
            }
        }
        recordTimer!!.schedule(recordTimerTask, 0L, 1000L)
    }

    protected fun stopVoiceRecording() {
        try {
            // MediaRecorder.stop() throws when nothing valid was captured, for example after a
            // very short press or when no recorder was started. The catch then releases the
            // recorder, logs the error, re-enables the buttons and uploads nothing.
            mediaRecorder!!.stop()
            mediaRecorder!!.reset()
            mediaRecorder!!.release()
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                "STOPPED RECORDING AUDIO",
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "",
                "",
                ""
            )
        } catch (e: Exception) {
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                "ERROR RECORDING AUDIO",
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "",
                "",
                ""
            )
            mediaRecorder?.release()
            mediaRecorder = null
            resetSendState()
            Toast.makeText(
                this@MapAlarmsActivity,
                resources.getString(R.string.voice_record_error),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        Log.d("VoiceRecorder", "Fin grabacion")
        sentPacketId = null
        updateLocation2()
        // After a clean stop the file is uploaded. On a JSON-array reply the audio AlarmPacket
        // follows; any other reply or a failure shows an error and releases the lock.
        val packet = ImageUploadRequest(object : PacketListener {
            override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                Log.d(TAG_HOLDER, "Adding sms to queue")
                RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
            }

            override fun onSuccess(packetId: String, timestamp: Long, response: String) {
                try {
                    // Parsed only to check that the reply is a JSON array; any other reply goes to
                    // the catch.
                    JSONArray(response)
                    val audioPacket = AlarmPacket(
                        object : PacketListener {
                            override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                                RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                            }

                            override fun onSuccess(packetId: String, timestamp: Long, response: String) {}

                            override fun onFailure(packetId: String, timestamp: Long) {}
                        },
                        Date().getTime(),
                        alarmType,
                        this@MapAlarmsActivity.packetId,
                        RenvaTroApplication.mAppConfigData.accountId.toInt(),
                        alarmCode,
                        DeviceInfo.getDeviceId(this@MapAlarmsActivity),
                        latitude,
                        longitude,
                        accuracy,
                        method,
                        DeviceInfo.getBatteryLevel(this@MapAlarmsActivity).roundToInt(),
                        bearing.roundToInt(),
                        getAlarmTypeCode(),
                        audioFileName,
                        "",
                        "",
                        "",
                        locationStatus
                    )
                    sentPacketId = audioPacket.getPacketId()
                    Log.d(
                        TAG_HOLDER,
                        audioPacket.describe()
                    )
                    PacketSender.getInstance().send(audioPacket, alarmRequestId)
                    resetSendState()
                    audioFileName = null
                } catch (e: JSONException) {
                    Toast.makeText(
                        this@MapAlarmsActivity,
                        resources.getString(R.string.voice_record_error),
                        Toast.LENGTH_LONG
                    ).show()
                    resetSendState()
                }
            }

            override fun onFailure(packetId: String, timestamp: Long) {
                Toast.makeText(
                    this@MapAlarmsActivity,
                    resources.getString(R.string.voice_record_error),
                    Toast.LENGTH_LONG
                ).show()
                resetSendState()
            }
        }, voiceFilePath, "audio/3gpp")
        Log.d(TAG_HOLDER, packet.describe())
        PacketSender.getInstance().send(packet, uploadRequestId)
        Log.d("Audio", voiceFilePath!!)
        voiceFilePath = null
    }

    /**
     * Back presses do nothing, so the screen is left only through finishing, the cancel broadcast
     * or the home navigation.
     */
    override fun onBackPressed() {
    }

    private fun openHome() {
        // A delayed alarm also brings SplashActivity forward before home.
        if (alarmMode != null && alarmMode == "alarm_delayed") {
            val splashIntent = Intent(this@MapAlarmsActivity, SplashActivity::class.java)
            splashIntent.setAction("android.intent.action.MAIN")
            splashIntent.addCategory("android.intent.category.LAUNCHER")
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(splashIntent)
        }
        RenvaTroApplication.instance.isAlarmRunning = false
        val homeIntent = Intent(this@MapAlarmsActivity, HomeActivity::class.java)
        // Reuse an existing HomeActivity and finish the activities above it in the same task.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(homeIntent)
    }

    /**
     * Handles the three actions from registerReceivers. A position update refreshes the stored
     * fields and the map; send OK and send error switch the status marker, the labels and the
     * cancel or close text. Exceptions are printed and ignored.
     */
    private val positionServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                if (intent.getAction() == "com.renvatro.android.PanicAssistant.POSITION_UPDATE_BROADCAST") {
                    // All four string extras are required. A missing one throws into the catch,
                    // which skips the rest of this broadcast, including enabling finish.
                    latitude = intent.getStringExtra("POSITION_LATITUDE")!!
                    longitude = intent.getStringExtra("POSITION_LONGITUDE")!!
                    accuracy = intent.getStringExtra("POSITION_ACCURACY")!!
                    method = intent.getStringExtra("POSITION_METHOD")!!
                    bearing = intent.getFloatExtra("POSITION_BEARING", 0.0f)
                    loadMap()
                }
                // Any of the three registered actions, an error report included, enables the
                // finish button. A recording or upload under way keeps its lock (canRecord).
                mBtnFinish.setEnabled(true)
                mBtnFinish.setCardBackgroundColor(getColor(R.color.gray_8))
                if (intent.getAction() == "com.renvatro.android.PanicAssistant.ALARM_SENT_OK_BROADCAST") {
                    noAlarmSendLabel.visibility = View.GONE
                    packetStatusImage.setImageResource(R.drawable.ic_green_circle)
                    packetStatusImage.visibility = View.VISIBLE
                    tvState.text = getString(R.string.w_dos)
                    tvBtnCancel.setText(R.string.cancel_alarm)
                    labelNoConnection.visibility = View.GONE
                }
                if (intent.getAction() == "com.renvatro.android.PanicAssistant.ALARM_SENT_ERROR_BROADCAST") {
                    noAlarmSendLabel.visibility = View.VISIBLE
                    tvBtnCancel.setText(R.string.close_alarm)
                    labelNoConnection.visibility = View.VISIBLE
                    packetStatusImage.visibility = View.GONE
                    packetStatusImage.setImageResource(R.drawable.ic_red_circle)
                    tvState.text = getString(R.string.w_uno)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each SMS broadcast refreshes locationStatus from its position extras. The first one that
     * arrives while SMS backup is enabled and no round is running builds the alert text and
     * messages the contacts of the alarm named in the extra.
     */
    private val smsServiceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            alarmName = intent.getStringExtra("alarm") ?: ""
            val latitudeExtra = intent.getStringExtra("latitude")
            val longitudeExtra = intent.getStringExtra("longitude")
            val accuracyExtra = intent.getFloatExtra("accuracy", 0.0f)
            updateLocation(latitudeExtra!!.toDouble(), longitudeExtra!!.toDouble(), accuracyExtra)
            if (contactIndex < 1 && RenvaTroApplication.instance.getSmsBackupEnabled() == 1 && !alertShown) {
                alertMessage = AlertAlarmsHelper.buildAlertMessage(latitudeExtra, longitudeExtra, alarmName, context)
                alertShown = true
                sendAlertSms(alarmName)
            }
        }
    }

    /**
     * A cancel broadcast closes the screen without finishAlarm. alarmClosedNormally stays false,
     * so onDestroy sends the termination report.
     */
    private val cancelAlarmReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            finish()
        }
    }

    /**
     * Each receiver is kept in a field so onDestroy can unregister it. The position and cancel
     * receivers are registered with the extra true argument, the SMS receiver without it.
     */
    private fun registerReceivers() {
        positionReceiver = positionServiceReceiver
        val positionFilter = IntentFilter().apply {
            addAction("com.renvatro.android.PanicAssistant.POSITION_UPDATE_BROADCAST")
            addAction("com.renvatro.android.PanicAssistant.ALARM_SENT_OK_BROADCAST")
            addAction("com.renvatro.android.PanicAssistant.ALARM_SENT_ERROR_BROADCAST")
        }
        ReceiverRegistrar.register(this@MapAlarmsActivity, positionReceiver!!, positionFilter, true)

        alarmReceiver = smsServiceReceiver
        val smsFilter = IntentFilter().apply {
            addAction("com.renvatro.android.PanicAssistant.service.impl.SendSmsContacts")
        }
        ReceiverRegistrar.register(this@MapAlarmsActivity, alarmReceiver!!, smsFilter)

        cancelReceiver = cancelAlarmReceiver
        val cancelFilter = IntentFilter().apply {
            addAction("com.renvatro.android.PanicAssistant.service.impl.CancelAlarmBackgroundService")
        }
        ReceiverRegistrar.register(this@MapAlarmsActivity, cancelReceiver!!, cancelFilter, true)
    }

    /**
     * Drops the application interface, reports an abnormal end, stops the blink, unregisters the
     * three receivers in one try (a failure skips the rest), cancels both timers and closes any
     * dialog.
     */
    override fun onDestroy() {
        super.onDestroy()
        RenvaTroApplication.instance.setRenvaTroAppInterface(null)
        if (!alarmClosedNormally) {
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                "APPLICATION TERMINATED DURING ALARM",
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "",
                "",
                ""
            )
        }
        val animator = blinkAnimator
        // Nulled before the cancel; the check in the listener of startBlinkAnimation depends on
        // this order.
        blinkAnimator = null
        animator?.cancel()
        try {
            unregisterReceiver(positionReceiver)
            unregisterReceiver(alarmReceiver)
            unregisterReceiver(cancelReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (recordTimer != null) {
            recordTimer!!.cancel()
        }
        if (stopDelayTimer != null) {
            stopDelayTimer!!.cancel()
        }
        dialogDismiss()
    }

    /**
     * Picks a new file name through prepareImageFile, then copies the picked content into it 1 KiB
     * at a time; use closes both streams even on error. Only a finished copy is uploaded, and an
     * IOException is logged to the server and shown.
     */
    private fun saveGalleryImage(uri: Uri) {
        try {
            prepareImageFile()
            contentResolver.openInputStream(uri).use { input ->
                FileOutputStream(photoFile).use { outputStream ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val bytesRead = input!!.read(buffer)
                        if (bytesRead == -1) {
                            break
                        }
                        outputStream.write(buffer, 0, bytesRead)
                    }
                }
            }
            sendPhotoAlarm()
        } catch (e: IOException) {
            e.printStackTrace()
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(
                alarmType,
                timestamp.substring(0, 8),
                timestamp.substring(8, 14),
                "GALLERY PICTURE: READ FAILED",
                alarmCode,
                ""
            )
            Toast.makeText(
                applicationContext,
                getText(R.string.recorded_photo_error),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Shrinks the file at photoPath to fit PHOTO_SIZE on both sides, takes the lock and uploads
     * the JPEG. After a JSON-array reply the photo AlarmPacket carries simplePhotoPath in the
     * second string slot. Any exception, failure or other reply shows an error and releases the
     * lock.
     */
    private fun sendPhotoAlarm() {
        try {
            val imageResizer = ImageResizer(photoPath)
            val maxWidth = AlarmConstants.PHOTO_SIZE
            imageResizer.resize(maxWidth, maxWidth)
            canRecord = false
            sentPacketId = null
            buttonVoiceMessage.setEnabled(false)
            buttonVoiceMessage.setClickable(false)
            buttonCamara.setEnabled(false)
            mBtnRecordVideo.setEnabled(false)
            val packet =
                ImageUploadRequest(object : PacketListener {
                    override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                        Log.d(TAG_HOLDER, "Adding sms to queue")
                        RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                    }

                    override fun onSuccess(packetId: String, timestamp: Long, response: String) {
                        try {
                            JSONArray(response)
                            // Refreshes locationStatus from the stored position before the packet
                            // is built.
                            updateLocation2()
                            val imagePacket = AlarmPacket(
                                object : PacketListener {
                                    override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                                        RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                                    }

                                    override fun onSuccess(packetId: String, timestamp: Long, response: String) {}

                                    override fun onFailure(packetId: String, timestamp: Long) {}
                                },
                                Date().getTime(),
                                alarmType,
                                this@MapAlarmsActivity.packetId,
                                RenvaTroApplication.mAppConfigData.accountId.toInt(),
                                alarmCode,
                                DeviceInfo.getDeviceId(this@MapAlarmsActivity),
                                latitude, longitude, accuracy, method,
                                Math.round(DeviceInfo.getBatteryLevel(this@MapAlarmsActivity)),
                                Math.round(bearing),
                                getAlarmTypeCode(), "", simplePhotoPath, "", "",
                                locationStatus
                            )
                            sentPacketId = imagePacket.getPacketId()
                            Log.d(
                                TAG_HOLDER,
                                imagePacket.describe()
                            )
                            PacketSender.getInstance().send(imagePacket, alarmRequestId)
                            resetSendState()
                            simplePhotoPath = null
                        } catch (e: JSONException) {
                            Toast.makeText(
                                this@MapAlarmsActivity,
                                resources.getString(R.string.image_upload_error),
                                Toast.LENGTH_LONG
                            ).show()
                            resetSendState()
                        }
                    }

                    override fun onFailure(packetId: String, timestamp: Long) {
                        Toast.makeText(
                            this@MapAlarmsActivity,
                            resources.getString(R.string.image_upload_error),
                            Toast.LENGTH_LONG
                        ).show()
                        resetSendState()
                    }
                },
                    photoPath,
                    "image/jpeg")
            Log.d("Photo", photoPath!!)
            Log.d(
                TAG_HOLDER,
                packet.describe()
            )
            PacketSender.getInstance().send(packet, uploadRequestId)
        } catch (e: Exception) {
            Toast.makeText(
                this@MapAlarmsActivity,
                resources.getString(R.string.image_upload_error),
                Toast.LENGTH_LONG
            ).show()
            resetSendState()
        }
    }

    /**
     * Same flow as sendPhotoAlarm without resizing: videoPath is uploaded as video/mp4, and the
     * video packet carries simpleVideoPath in the fourth string slot.
     */
    private fun sendVideoAlarm() {
        try {
            canRecord = false
            sentPacketId = null
            buttonVoiceMessage.isEnabled = false
            buttonVoiceMessage.isClickable = false
            buttonCamara.isEnabled = false
            mBtnRecordVideo.isEnabled = false

            val packet = ImageUploadRequest(object : PacketListener {
                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                    Log.d(TAG_HOLDER, "Adding sms to queue")
                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                }

                override fun onSuccess(packetId: String, timestamp: Long, response: String) {
                    try {
                        JSONArray(response)
                        updateLocation2()
                        val videoPacket = AlarmPacket(
                            object : PacketListener {
                                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                                }

                                override fun onSuccess(packetId: String, timestamp: Long, response: String) {}

                                override fun onFailure(packetId: String, timestamp: Long) {}
                            },
                            Date().time, alarmType, this@MapAlarmsActivity.packetId,
                            RenvaTroApplication.mAppConfigData.accountId.toInt(), alarmCode,
                            DeviceInfo.getDeviceId(this@MapAlarmsActivity),
                            latitude, longitude, accuracy, method,
                            DeviceInfo.getBatteryLevel(this@MapAlarmsActivity).roundToInt(),
                            bearing.roundToInt(),
                            getAlarmTypeCode(), "", "", "", simpleVideoPath, locationStatus)
                        sentPacketId = videoPacket.getPacketId()
                        Log.d(TAG_HOLDER, videoPacket.describe())
                        PacketSender.getInstance().send(videoPacket, alarmRequestId)
                        resetSendState()
                        simpleVideoPath = null
                    } catch (e: JSONException) {
                        Toast.makeText(this@MapAlarmsActivity, resources.getString(R.string.video_error), Toast.LENGTH_LONG).show()
                        resetSendState()
                    }
                }

                override fun onFailure(packetId: String, timestamp: Long) {
                    Toast.makeText(this@MapAlarmsActivity, resources.getString(R.string.video_error), Toast.LENGTH_LONG).show()
                    resetSendState()
                }
            }, videoPath, "video/mp4")

            Log.d("Video", videoPath!!)
            Log.d(TAG_HOLDER, packet.describe())
            PacketSender.getInstance().send(packet, uploadRequestId)
        } catch (e: Exception) {
            Toast.makeText(this@MapAlarmsActivity, resources.getString(R.string.video_error), Toast.LENGTH_LONG).show()
            resetSendState()
        }
    }

    /**
     * Broadcasts the pause action before video capture; the result for request 1891 sends the
     * restart action that follows it.
     */
    private fun sendPauseAudioBroadcast() {
        val pauseIntent = Intent("com.renvatro.android.PanicAssistant.service.impl.PauseAudioService")
        sendBroadcast(pauseIntent)
    }

    private fun sendRestartAudioBroadcast() {
        val restartIntent = Intent("com.renvatro.android.PanicAssistant.service.impl.RestartAudioService")
        sendBroadcast(restartIntent)
    }

    /**
     * locationStatus is recomputed from the coordinates only while it is "I" and the geofence has
     * more than two points; in every other case it becomes "V". The dialog shows only the first
     * time the status stays "I".
     */
    private fun updateLocation(lat: Double, lng: Double, acc: Float) {
        locationStatus = if (locationStatus == "I" && RenvaTroApplication.getGeocercaDealer().geocercaCoords.size > 2) {
            LocationUtils.formatCoords(lat, lng, acc)!!
        } else {
            "V"
        }

        if (locationStatus == "I" && locationDialogPending) {
            showConfirmDialog()
            locationDialogPending = false
        }
    }

    /**
     * Creates the SmartPanics folder if needed and picks <deviceId>_<stamp>.jpg as the new photo
     * file. simplePhotoPath gets only <stamp>, which is what the photo packet carries.
     */
    private fun prepareImageFile() {
        val imagePath = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val dir = File(imagePath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        val imageFileName = DeviceInfo.getDeviceId(this@MapAlarmsActivity) + "_"
        photoFile = File(dir, "$imageFileName$timeStamp.jpg")
        photoPath = photoFile!!.getAbsolutePath()
        simplePhotoPath = timeStamp
    }

    /**
     * Ignored while the lock is held. The click is logged, and if some activity handles image
     * capture, a new file is shared through the FileProvider authority as the output; the result
     * arrives in cameraLauncher. With no camera app nothing more happens.
     */
    private fun openCamera() {
        if (!canRecord) return
        val timestamp = DeviceInfo.currentTimestamp()
        AlertSender().send(
            alarmType,
            timestamp.substring(0, 8),
            timestamp.substring(8, 14),
            "CLICK TAKE PICTURE",
            alarmCode,
            ""
        )
        val cameraIntent = Intent("android.media.action.IMAGE_CAPTURE")
        val cameraApps = getPackageManager().queryIntentActivities(cameraIntent, 65536)
        if (cameraApps.size > 0) {
            prepareImageFile()
            if (photoFile != null) {
                val photoUri = FileProvider.getUriForFile(
                    this@MapAlarmsActivity,
                    "com.renvatro.android.PanicAssistant.provider",
                    photoFile!!
                )
                cameraIntent.putExtra("output", photoUri)
                cameraLauncher.launch(cameraIntent)
            } else {
                Toast.makeText(
                    this@MapAlarmsActivity,
                    resources.getString(R.string.open_record_emergency_error),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Keeps the AlarmBackgroundService taken from its binder and records whether the binding is
     * live.
     */
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            val binder = service as AlarmBackgroundService.AlarmBinder
            alarmService = binder.getService()
            serviceBound = true
        }

        override fun onServiceDisconnected(arg0: ComponentName) {
            serviceBound = false
        }
    }
}
