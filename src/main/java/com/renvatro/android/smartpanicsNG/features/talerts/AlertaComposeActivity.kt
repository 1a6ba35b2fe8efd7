/*
 * Composes and sends an alert from a screen that pairs a Google Map with media attachments.
 * Location fixes arrive through onLocationChanged, fill the text position fields and redraw the
 * marker and radius circle, and enable sending. Photos, voice notes and videos are each uploaded
 * as soon as they are captured, through the upload request that onCreate registers with
 * PacketSender, and the stored names of successful uploads collect in three lists. sendAlert joins
 * those lists into the alarm packet. onCreate must read the extras, create the lists and register
 * both requests before the views are used, and initViews creates the handlers that recording
 * depends on. After a successful alarm with isEstoyAqui set, the screen fetches the group members
 * and posts push messages to them, with a retry dialog for any that fail; a broadcast receiver
 * updates the geofence status and sends the contact SMS at most once.
 */
package com.renvatro.android.smartpanicsNG.features.talerts

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.Vibrator
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import app.alert.AlertMessages
import base.BaseActivity
import app.camera.VideoRecordFragment as VideoFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Account
import com.renvatro.android.smartpanicsNG.domain.model.SettingResponse as CommandsResponse
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import alerts.AlertSender
import http.HttpRequest
import http.GeofencePostRequest
import http.ResponseCallback
import app.location.DrawableUtils
import app.location.ImageUrls
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.LocationCallback
import location.LocationHelper
import location.LocationUtils
import marker.AvatarFactory
import http.HttpClientProvider
import network.RequestMode
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import packets.PacketListener
import permissions.AddressResolver
import permissions.AlarmConstants
import permissions.FeatureFlags
import permissions.DeviceInfo
import permissions.CircleTransformation
import helpers.ImageResizer
import permissions.ReceiverRegistrar
import permissions.ServerUrls
import permissions.ToastHelper
import app.photo.PhotoFragment
import packets.AlarmPacket
import packets.AlarmRequest
import transport.ImageUploadRequest
import packets.PacketSender
import transport.UploadRequest
import ui.viewextensions.setGone
import ui.viewextensions.setInvisible
import ui.viewextensions.setVisible
import app.alarm.widgets.ConfirmDialog

/**
 * The three interfaces it implements feed it location fixes, video capture outcomes from
 * VideoFragment, and the GoogleMap once it is ready.
 */
class AlertaComposeActivity : BaseActivity(), LocationCallback, VideoFragment.RecordingListener, OnMapReadyCallback {

    /**
     * Both stay null until onMapReady; every map call goes through ?., so drawing before the map
     * is ready does nothing rather than failing.
     */
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    private lateinit var layoutFirstRow: CardView
    private lateinit var layoutRecording: LinearLayout
    private lateinit var layoutRecordingVideo: LinearLayout
    private lateinit var textRecording: TextView
    private lateinit var textRecordingVideo: TextView
    private lateinit var buttonVoiceMessage: LinearLayout
    private var buttonPhoto: LinearLayout? = null
    private lateinit var buttonVideo: LinearLayout
    private lateinit var tvGrabar: TextView
    private lateinit var tvGrabarVideo: TextView
    private lateinit var tvEnviarImagen: TextView
    /**
     * Nullable, but initViews assigns it and later code force-unwraps it, so nothing that touches
     * it may run before initViews.
     */
    private var messageInput: EditText? = null
    private var sendButton: CardView? = null
    private lateinit var btnCancelar: CardView
    private lateinit var cvMyPos: CardView
    private lateinit var labelLength: TextView
    private lateinit var tvDireccion: TextView
    private lateinit var nestedScroll: NestedScrollView
    private lateinit var ivTransparent: ImageView
    private lateinit var mViewLoadingText: RelativeLayout
    private lateinit var mTxtLoading: TextView
    /**
     * Anchor for the hint snackbars; showSnackbar force-unwraps it.
     */
    private var anchorView: View? = null
    private lateinit var textTitle: TextView
    private lateinit var videoPreviewLayout: FrameLayout
    /**
     * Non-null only from startVideoRecording until resetVideoRecordingUi, which force-unwraps it,
     * so the reset must follow a start.
     */
    private var videoFragment: VideoFragment? = null

    // Recording state
    private var mediaRecorder: MediaRecorder? = null
    /**
     * Counts whole seconds of the current voice note. RecordingTimerHandler increments it once per
     * tick, and each new press of the voice button resets it to 0.
     */
    var recordingSeconds: Long = 0
    /**
     * Epoch milliseconds at which voice capture began. stopVoiceRecording compares this against
     * minRecordingMs to decide whether to upload.
     */
    private var recordingStartTime: Long = 0
    /**
     * Holds only the timestamp and extension, without the device id. This short form is what goes
     * into voiceNames after an upload succeeds, while audioPath holds the full file path.
     */
    var audioFileName: String? = null
    private var pendingMediaPath: String? = null
    /**
     * Runs a single task 500 ms after the voice button is released; that task stops the recorder.
     */
    private var holdTimer: Timer? = null
    /**
     * Fires once per second while a voice note is recording; stopVoiceHold cancels it.
     */
    private var recordingTimer: Timer? = null
    /**
     * These Handlers are built on the main thread. They carry the timer threads' ticks back to the
     * activity and keep it only through a WeakReference.
     */
    private var timerHandler: Handler? = null
    private var stopRecordingHandler: Handler? = null
    private var locationHandler: Handler? = null
    private var audioPath: String? = null
    /**
     * Once set by the SMS receiver, it stays set for the life of this activity instance, so
     * contact SMS go out at most once.
     */
    private var alarmTriggered = false

    // Map / position
    private var myLatLng: LatLng? = null
    /**
     * Set only by onLocationUpdated. drawUserPosition, loadSettings and the cvMyPos button
     * force-unwrap it, so they need at least one fix first.
     */
    var lastLatLng: LatLng? = null
        private set
    private var lastAccuracy = 0f
    private var lastSpeed = 0f
    private var radiusCircle: Circle? = null
    /**
     * Starts at 14.6. onCameraIdle keeps it in step with the user's zoom, so each recentering
     * keeps the zoom level the user chose.
     */
    private var mapZoom = 14.6f
    private var cameraCentered = false
    private var photoMarker: Marker? = null
    private var markerBitmap: Bitmap? = null
    /**
     * Stays 0 until loadSettings finds the distance row. While it is 0, map taps are ignored and
     * the circle is drawn with no radius.
     */
    private var radiusMeters = 0
    /**
     * The avatar image URL built in onCreate; loadMapImage loads it into markerTarget.
     */
    private var mapUrl: String? = null
    /**
     * Fallback icon URL for the default marker. It is empty when the login response has no user or
     * icon.
     */
    private var userIconUrl: String = ""

    // Alert data
    private var alarmText: String? = null
    private var alarmSmsText: String? = null
    private var alarmCode: String? = null
    private var alarmName: String? = null
    private var isEstoyAqui = false
    private var isSpecialAlert = false
    /**
     * The geofence status sent with the alarm. It starts as "I" and updateGeofenceStatus only
     * recomputes it while it is still "I".
     */
    private var geofenceStatus = "I"
    /**
     * Cleared after the red-zone dialog first appears, so that dialog shows at most once.
     */
    private var showGeofenceDialog = true
    private var latitudeText = "0"
    private var longitudeText = "0"
    private var accuracyText = "0"
    /**
     * Stays "OFF" until the first fix supplies a provider name.
     */
    private var provider = "OFF"
    private var alarmReceiver: BroadcastReceiver? = null
    private var settingsRequest: HttpRequest? = null
    /**
     * Id returned by PacketSender.register in onCreate; sendAlert sends the alarm packet under it.
     */
    private var alarmRequestId: Long = 0

    // Media
    private var mediaFile: File? = null
    private var photoPath: String? = null
    private var photoTimestamp: String? = null
    private var videoPath: String? = null
    private var videoFileName: String? = null
    private lateinit var imagePickerLauncher: ActivityResultLauncher<String>
    private lateinit var cameraLauncher: ActivityResultLauncher<Intent>
    /**
     * Created empty in onCreate. Each upload callback appends only on success, and sendAlert joins
     * each list with "/".
     */
    private var photoNames: ArrayList<String>? = null
    private var voiceNames: ArrayList<String?>? = null
    private var videoNames: ArrayList<String?>? = null
    /**
     * Registered in onCreate for the upload endpoint. Photo, video and voice uploads all share
     * this one id.
     */
    private var photoUploadId: Long = 0

    // Icon
    private var iconType = 0
    private var iconColor = 0
    private var iconUrl: String? = null
    private var iconResource = 0

    // Group members
    private var title: String? = null
    /**
     * loadGroupMembers rebuilds both lists on every successful response. sendPushToGroup removes
     * each message the server echoes back, so whatever is left is the set still to retry.
     */
    private var groupMembers: MutableList<Account> = ArrayList()
    private var pendingPushMessages: MutableList<String> = ArrayList()
    /**
     * Counts push responses of either outcome; sendPushToGroup compares it with the number of
     * messages posted.
     */
    var sentCount = 0
    /**
     * Shown in the button labels after each successful upload of that kind.
     */
    private var photoCount = 0
    private var audioCount = 0
    private var videoCount = 0
    /**
     * Number of contacts still to text in the running batch. The receiver starts a new batch only
     * while it is below 1.
     */
    private var pendingSmsSends = 0

    // Recording duration constants
    private val minRecordingMs = MIN_RECORDING_MS

    // Plays the press animation and shows the hold-to-record hint on release
    private val recordHintTouchListener = View.OnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.animation = AnimationUtils.loadAnimation(this, R.anim.button_press)
            MotionEvent.ACTION_UP -> {
                view.animation = AnimationUtils.loadAnimation(this, R.anim.button_release)
                showSnackbar(anchorView, getString(R.string.msg_antelasalarma), 1500)
            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_OUTSIDE ->
                view.animation = AnimationUtils.loadAnimation(this, R.anim.button_release)
        }
        // Returning false leaves the touch to the view's own handlers after the animation is set.
        false
    }

    /**
     * Kept in a field so the Target stays reachable while Picasso loads the avatar, and so later
     * loads reuse the same callbacks.
     */
    private var markerTarget: Target = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        }

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // Scales the avatar with screen density, using integer division: 480 dpi gives 105 px,
            // and 320 dpi gives 33600 / 480 = 70 px.
            val size = resources.displayMetrics.densityDpi * 105 / 480
            val scaledBitmap = DrawableUtils.scaleBitmap(bitmap, size, size)
            // Cached, so later calls to drawUserPosition use this avatar marker instead of the
            // default one.
            markerBitmap = AvatarFactory.createMarkerBitmap(this@AlertaComposeActivity, scaledBitmap, null, 0L)
            val marker = photoMarker
            // Only a marker that is still shown gets the new icon; the catch covers a marker
            // already removed by googleMap.clear in a redraw.
            if (marker != null && marker.isVisible) {
                try {
                    photoMarker!!.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap!!))
                } catch (e: Exception) {
                    // The marker may already be gone from the map
                }
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }

    /**
     * Shows the loading overlay and hides the map until onLocationReady makes the map visible
     * again for the first position.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mViewLoadingText.setVisible()
        mapFragment?.view?.setInvisible()
        this.googleMap = googleMap
        googleMap.uiSettings?.isZoomControlsEnabled = false
        this.googleMap?.setOnMapClickListener { onMapClick(it) }
    }

    /**
     * Lets the user choose another point, but only after the allowed radius has loaded. The send
     * button is enabled only while that point lies within the radius. For example, with a 200 m
     * radius, a tap 250 m from the last fix opens the dialog and disables sending.
     */
    private fun onMapClick(latLng: LatLng) {
        if (radiusMeters > 0) {
            myLatLng = latLng
            // Shows the button that returns the marker to the last device fix.
            cvMyPos.visibility = View.VISIBLE
            onLocationReady(latLng)
            if (!isWithinRadius()) {
                showLocationDialog()
                sendButton!!.isEnabled = false
            } else {
                sendButton!!.isEnabled = true
            }
        }
    }

    /**
     * Called when the video fragment drops a clip; the toast repeats the hold-to-record
     * instruction.
     */
    override fun onRecordingDiscarded() {
        resetVideoRecordingUi()
        Toast.makeText(this, "Mantenga presionado el bot\u00f3n para grabar", Toast.LENGTH_SHORT).show()
    }

    companion object {
        private val logTag = AlertaComposeActivity::class.java.simpleName
        private const val MIN_RECORDING_MS = 3000

        /**
         * Runs stopVoiceRecording on the main thread after stopVoiceHold's timer fires. If the
         * activity has already been collected, the message is dropped.
         */
        class StopRecordingHandler(activity: AlertaComposeActivity) : Handler() {
            private val activityRef = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                val activity = activityRef.get()
                activity?.stopVoiceRecording()
            }
        }

        /**
         * Starts one location request; onCreate sends the only message that triggers it.
         */
        class LocationRequestHandler(activity: AlertaComposeActivity) : Handler() {
            private val activityRef = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                val activity = activityRef.get()
                if (activity != null) {
                    LocationHelper.requestLocation(activity, null)
                }
            }
        }

        /**
         * Each message is one tick of recordingTimer. It adds a second and refreshes the on-screen
         * timer on the main thread.
         */
        class RecordingTimerHandler(activity: AlertaComposeActivity) : Handler() {
            private val activityRef = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                val activity = activityRef.get()
                if (activity != null) {
                    activity.recordingSeconds = activity.recordingSeconds + 1L
                    activity.updateRecordingTimerText()
                }
            }
        }
    }

    /**
     * Forwards every fix unchanged to onLocationUpdated, which does the work.
     */
    override fun onLocationChanged(
        helper: LocationHelper?, longitude: Double, latitude: Double,
        accuracy: Float, provider: String?, speed: Float, altitude: Float
    ) {
        onLocationUpdated(helper, longitude, latitude, accuracy, provider, speed, altitude)
    }

    override fun onMaxDurationReached() {
        stopVideoRecording()
    }

    /**
     * Logs the event with videoPath set by startVideoRecording, then uploads, and resumes the
     * audio service that startVideoRecording paused. The timestamp is split into its first 8 and
     * next 6 characters, so it must be at least 14 characters long.
     */
    override fun onVideoSaved(encodedPath: String, name: String) {
        val timestamp = DeviceInfo.currentTimestamp()
        AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "VIDEO RECORDED: $videoPath", "", "")
        resetVideoRecordingUi()
        sendVideo()
        restartAudioService()
    }

    /**
     * Shows the error toast and restores the buttons hidden while recording.
     */
    override fun onRecordingError() {
        Toast.makeText(this, 2131952798, Toast.LENGTH_LONG).show()
        resetVideoRecordingUi()
    }

    fun onVideoRecordingFailed() {
        Toast.makeText(this, 2131952436, Toast.LENGTH_LONG).show()
    }

    val isGroupNotifyEnabled: Boolean
        get() = true

    private fun hasWeSafeSignature(): Boolean =
        "signaturePanicAssistant".lowercase(Locale.ROOT).contains("wesafe")

    /**
     * Measures, in metres, from the last fix held in the text fields to myLatLng. The bound is
     * inclusive: with a radius of 100, a point exactly 100 m away counts as inside.
     */
    private fun isWithinRadius(): Boolean {
        val panicLocation = Location("")
        panicLocation.latitude = latitudeText.toDouble()
        panicLocation.longitude = longitudeText.toDouble()
        val myLocation = Location("")
        myLocation.latitude = myLatLng!!.latitude
        myLocation.longitude = myLatLng!!.longitude
        return panicLocation.distanceTo(myLocation) <= radiusMeters
    }

    /**
     * Stroke and fill share one colour with alpha 50 of 255, so the circle is a translucent red.
     * The old circle is removed first, so at most one radius circle is on the map.
     */
    private fun drawAccuracyCircle(latLng: LatLng) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.argb(50, 255, 50, 50)
        val circleOptions = CircleOptions()
            .center(latLng)
            .radius(radiusMeters.toDouble())
            .strokeColor(paint.color)
            .strokeWidth(paint.strokeWidth)
            .fillColor(paint.color)
        radiusCircle?.remove()
        radiusCircle = null
        radiusCircle = googleMap?.addCircle(circleOptions)
    }

    /**
     * createMediaFile runs first so that mediaFile, photoPath and photoTimestamp all point at a
     * new .jpg. The picked content is then copied in 1 KB chunks and the copy is uploaded. On an
     * IOException the failure is logged, a toast is shown and nothing is uploaded.
     */
    private fun copyGalleryImage(selectedUri: Uri) {
        try {
            createMediaFile()
            contentResolver.openInputStream(selectedUri).use { input ->
                FileOutputStream(mediaFile).use { output ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val bytesRead = input!!.read(buffer)
                        if (bytesRead == -1) {
                            break
                        }
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            sendPhoto()
        } catch (e: IOException) {
            e.printStackTrace()
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "GALLERY PICTURE: READ FAILED", "", "")
            Toast.makeText(applicationContext, getText(R.string.camera_error), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Clears every overlay, then redraws the circle around the device fix (lastLatLng), not around
     * latLng. After a map tap, the circle therefore stays on the device while the marker moves to
     * the tapped point. The marker is anchored at its bottom centre.
     */
    private fun drawUserPosition(latLng: LatLng) {
        googleMap?.clear()
        drawAccuracyCircle(lastLatLng!!)
        val bitmap = markerBitmap
        if (bitmap != null) {
            val markerOptions = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 1.0f)
            photoMarker = googleMap?.addMarker(markerOptions)
        } else {
            val defaultBitmap = AvatarFactory.createMarkerBitmap(this, null, userIconUrl, 0L)
            val markerOptions = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromBitmap(defaultBitmap)).anchor(0.5f, 1.0f)
            photoMarker = googleMap?.addMarker(markerOptions)
            val url = mapUrl
            if (url != null) {
                loadMapImage(url)
            }
        }
    }

    /**
     * Undoes the video layout changes from startVideoRecording: it removes the fragment, clears
     * the timer text and brings back the voice and photo buttons.
     */
    private fun resetVideoRecordingUi() {
        supportFragmentManager.beginTransaction().remove(videoFragment!!).commit()
        videoFragment = null
        layoutRecordingVideo.visibility = View.GONE
        layoutFirstRow.setCardBackgroundColor(Color.TRANSPARENT)
        tvGrabarVideo.setTextColor(getColor(R.color.grey_700))
        textRecordingVideo.text = "00:00"
        buttonVoiceMessage.visibility = View.VISIBLE
        buttonPhoto!!.visibility = View.VISIBLE
    }

    /**
     * Puts the loaded radius into the outside-distance message; the dialog's button only closes
     * it.
     */
    private fun showLocationDialog() {
        val message = String.format(
            getString(R.string.msg_geofence_outside_distance),
            radiusMeters.toString()
        )
        ConfirmDialog(this, null, message, false, null) { }.show()
    }

    /**
     * Builds and sends the alarm packet from everything gathered on the screen, with a new
     * sequence number taken from the application object.
     */
    private fun sendAlert() {
        val alarmSequence = RenvaTroApplication.instance.nextPacketId()
        AlertSender().send("ALERT", alarmName, alarmSequence.toString())

        progressDialog.show()

        val commentText = messageInput!!.text.toString()
        // Joins uploaded names with "/": ["a","b"] gives "a/b", and an empty list gives "".
        val imageNames = TextUtils.join("/", photoNames!!)
        val videoNamesStr = TextUtils.join("/", videoNames!!)
        val audioNames = TextUtils.join("/", voiceNames!!)

        // Copies the chosen point into the text fields, so the packet carries the tapped point
        // when there is one. If that fails, both fall back to "0".
        try {
            latitudeText = myLatLng!!.latitude.toString()
            longitudeText = myLatLng!!.longitude.toString()
        } catch (e: Exception) {
            latitudeText = "0"
            longitudeText = "0"
        }

        // Recomputes the geofence status for the point being sent before the packet reads
        // geofenceStatus.
        updateLocationFields()

        val alarmPacket = AlarmPacket(object : PacketListener {
            override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
            }

            // With isEstoyAqui set, a successful alarm goes on to notify the group through
            // loadGroupMembers; otherwise the progress dialog is hidden and the screen closes
            // through finishAfterFailure.
            override fun onSuccess(packetId: String, responseCode: Long, response: String) {
                if (isEstoyAqui) {
                    Toast.makeText(applicationContext, resources.getString(2131951698), Toast.LENGTH_LONG).show()
                    loadGroupMembers()
                } else {
                    progressDialog?.hide()
                    if (hasWeSafeSignature()) {
                        HomeActivity.setOpenNotificationsTab(true)
                    }
                    finishAfterFailure()
                }
            }

            // A failed alarm only hides the progress dialog and shows a toast, so the user stays
            // on the screen and can send again.
            override fun onFailure(packetId: String, attempt: Long) {
                progressDialog?.hide()
                Toast.makeText(this@AlertaComposeActivity, resources.getString(2131952273), Toast.LENGTH_LONG).show()
            }
        }, Date().time, "ALERT", alarmSequence, RenvaTroApplication.mAppConfigData.accountId.toInt(), alarmCode,
            DeviceInfo.getDeviceId(this), latitudeText, longitudeText, accuracyText, provider,
            Math.round(DeviceInfo.getBatteryLevel(this)), Math.round(lastSpeed), "",
            audioNames, imageNames, commentText, videoNamesStr, geofenceStatus)
        alarmPacket.setPersistent(true)
        PacketSender.getInstance().send(alarmPacket, alarmRequestId)
    }

    /**
     * Resizes the photo at photoPath to the AlarmConstants.PHOTO_SIZE bounds, then uploads it as
     * image/jpeg. All media buttons stay disabled until a callback or the catch re-enables them,
     * so only one upload runs from this screen at a time.
     */
    private fun sendPhoto() {
        try {
            val resizer = ImageResizer(photoPath)
            resizer.resize(
                AlarmConstants.PHOTO_SIZE,
                AlarmConstants.PHOTO_SIZE
            )
            pendingMediaPath = null
            buttonVoiceMessage.isEnabled = false
            buttonVoiceMessage.isClickable = false
            buttonPhoto!!.isEnabled = false
            buttonVideo.isEnabled = false
            val uploadRequest = ImageUploadRequest(object : PacketListener {
                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                }

                // The upload counts as successful only if the response parses as a JSON array.
                // Only then is photoTimestamp, not the full file name, added to photoNames and the
                // photo count in the label raised.
                override fun onSuccess(packetId: String, responseCode: Long, response: String) {
                    try {
                        JSONArray(response)
                        resetButtonsEnabled()
                        photoNames!!.add(photoTimestamp!!)
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.success_uploading_photo), Toast.LENGTH_SHORT).show()
                        photoCount++
                        tvEnviarImagen.text = getString(2131952552, photoCount.toString())
                    } catch (e: JSONException) {
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_uploading_photo), Toast.LENGTH_LONG).show()
                        resetButtonsEnabled()
                        // Clears the name of the failed photo, so a later successful upload cannot
                        // add it by mistake.
                        photoTimestamp = null
                    }
                }

                override fun onFailure(packetId: String, attempt: Long) {
                    Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_uploading_photo), Toast.LENGTH_LONG).show()
                    resetButtonsEnabled()
                    photoTimestamp = null
                }
            }, photoPath, "image/jpeg")
            Log.d("Photo", photoPath!!)
            PacketSender.getInstance().send(uploadRequest, photoUploadId)
        } catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_uploading_photo), Toast.LENGTH_LONG).show()
            resetButtonsEnabled()
        }
    }

    /**
     * Press starts a video and release stops it. After a release the listener is removed and put
     * back 2000 ms later, so touches in that gap cannot start another recording. Returning true
     * consumes every event.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupVideoTouch() {
        buttonVideo.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                startVideoRecording()
            } else if (event.action == MotionEvent.ACTION_UP) {
                stopVideoRecording()
                buttonVideo.setOnTouchListener(null)
                Handler().postDelayed({ setupVideoTouch() }, 2000L)
            }
            true
        }
    }

    private fun sendSmsToContacts(contactsJson: String) {
        // Each call sends one SMS per contact, counting down from the end of the parsed contact
        // list. With 3 contacts, the call sets the count to 3 and sends to index 2, 1 and then 0.
        if (pendingSmsSends < 1) {
            pendingSmsSends = AlertMessages.getContactsForAlert(contactsJson).size
        }
        while (pendingSmsSends > 0) {
            // Parses the contact list again on each pass and takes the entry at pendingSmsSends -
            // 1, which walks from the last contact back to the first.
            val contact = AlertMessages.getContactsForAlert(contactsJson)[pendingSmsSends - 1]
            val rawNumber = contact.number
            // Strips every "+" from the number before sending.
            val phone = rawNumber.replace("+", "")
            try {
                ToastHelper.sendSms(this, phone, alarmSmsText, 1)
                val ts = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
                AlertSender().send(
                    "SEND SMS TO CONTACT " + contact.name + " (" + phone + ")",
                    ts.substring(0, 8), ts.substring(8, 14), "", "", ""
                )
            } catch (e: Exception) {
                val ts = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
                AlertSender().send(
                    "ERROR SENDING SMS TO CONTACT " + contact.name + " (" + phone + ")",
                    ts.substring(0, 8), ts.substring(8, 14), "", "", ""
                )
            } finally {
                // The decrement sits in finally, so a failed send still moves on to the next
                // contact and the loop always ends.
                pendingSmsSends--
            }
        }
    }

    /**
     * Uploads the recorded video from videoPath as video/mp4 in the same way as sendPhoto. The
     * loading overlay, with its text cleared, stays up until a callback hides it.
     */
    private fun sendVideo() {
        try {
            pendingMediaPath = null
            buttonVoiceMessage.isEnabled = false
            buttonVoiceMessage.isClickable = false
            buttonPhoto!!.isEnabled = false
            buttonVideo.isEnabled = false
            val uploadRequest = ImageUploadRequest(object : PacketListener {
                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                }

                // A JSON array response adds videoFileName (timestamp.mp4, without the device id)
                // to videoNames and raises the count shown on the video label.
                override fun onSuccess(packetId: String, responseCode: Long, response: String) {
                    mViewLoadingText.visibility = View.GONE
                    try {
                        JSONArray(response)
                        resetButtonsEnabled()
                        videoNames!!.add(videoFileName)
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.success_uploading_video), Toast.LENGTH_SHORT).show()
                        videoCount++
                        tvGrabarVideo.text = getString(R.string.send_video, videoCount.toString())
                    } catch (e: JSONException) {
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_uploading_video), Toast.LENGTH_LONG).show()
                        resetButtonsEnabled()
                        videoFileName = null
                    }
                }

                override fun onFailure(packetId: String, attempt: Long) {
                    mViewLoadingText.visibility = View.GONE
                    Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_uploading_video), Toast.LENGTH_LONG).show()
                    resetButtonsEnabled()
                    videoFileName = null
                }
            }, videoPath, "video/mp4")
            Log.d("Video", videoPath!!)
            mTxtLoading.text = ""
            mViewLoadingText.visibility = View.VISIBLE
            PacketSender.getInstance().send(uploadRequest, photoUploadId)
        } catch (e: Exception) {
            Toast.makeText(this, resources.getString(R.string.error_uploading_video), Toast.LENGTH_LONG).show()
            resetButtonsEnabled()
        }
    }

    /**
     * Shared end point for fixes, map taps and the cvMyPos button. It redraws, recenters, swaps
     * the loading overlay for the map, and resolves an address for the text fields.
     */
    private fun onLocationReady(latLng: LatLng) {
        drawUserPosition(latLng)
        moveCamera(latLng)
        mViewLoadingText.setGone()
        mapFragment?.view?.setVisible()
        reverseGeocodeAddress()
    }

    /**
     * Photo and video need the camera permission, and below API 33 (TIRAMISU) they also need
     * write-storage access. Without them both buttons are hidden entirely.
     */
    private fun updatePermissionViews() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            buttonPhoto!!.visibility = View.GONE
            buttonVideo.visibility = View.GONE
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            buttonPhoto!!.visibility = View.GONE
            buttonVideo.visibility = View.GONE
        } else {
            buttonPhoto!!.visibility = View.VISIBLE
            buttonVideo.visibility = View.VISIBLE
        }
    }

    /**
     * Parses the text position fields, so it relies on them holding numbers, as their "0" defaults
     * do.
     */
    private fun updateLocationFields() {
        updateGeofenceStatus(latitudeText.toDouble(), longitudeText.toDouble(), accuracyText.toFloat())
    }

    /**
     * The status is computed only while it is still "I" and the geofence has more than 2 points.
     * Any other case sets "V", and once the status leaves "I" every later call also gives "V". For
     * example, with 5 points a call gives the result of getGeofenceStatus, and the next call gives
     * "V".
     */
    private fun updateGeofenceStatus(latitude: Double, longitude: Double, accuracy: Float) {
        geofenceStatus = if (geofenceStatus == "I" && RenvaTroApplication.getGeocercaDealer().geocercaCoords.size > 2) {
            LocationUtils.getGeofenceStatus(latitude, longitude, accuracy)!!
        } else {
            "V"
        }
        if (geofenceStatus == "I" && showGeofenceDialog) {
            showGeofenceAlert()
            showGeofenceDialog = false
        }
    }

    /**
     * Shows a toast from a string resource and closes the activity. It is called from success
     * paths as well.
     */
    private fun finishAfterFailure() {
        Toast.makeText(this, resources.getString(2131951698), Toast.LENGTH_LONG).show()
        finish()
    }

    /**
     * Copies a file picked by path through a single channel transfer of its full size, logs the
     * selection, then uploads the copy through sendPhoto. Failures propagate to the caller in
     * onActivityResult.
     */
    @Throws(IOException::class)
    private fun copyGalleryFile(sourcePath: String) {
        createMediaFile()
        val inputStream = FileInputStream(File(sourcePath))
        val outputStream = FileOutputStream(mediaFile)
        val fileChannelInput = inputStream.channel
        val fileChannelOutput = outputStream.channel
        fileChannelInput.transferTo(0, fileChannelInput.size(), fileChannelOutput)
        inputStream.close()
        outputStream.close()
        val timestamp = DeviceInfo.currentTimestamp()
        AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "GALLERY PICTURE SELECTED: $sourcePath", "", "")
        sendPhoto()
    }

    /**
     * Shows the loading overlay with a sending message while push messages go out.
     */
    fun showSendingProgress() {
        mTxtLoading.setText(2131952672)
        mViewLoadingText.visibility = View.VISIBLE
    }

    /**
     * Targets a fixed subfolder of the app's external files directory; mkdir creates only that
     * last level. The name is deviceId_yyyyMMdd_HHmmss.jpg, and photoPath and photoTimestamp are
     * updated together. Two calls within the same second give the same path.
     */
    private fun createMediaFile() {
        val dirPath = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        val imageFileName = DeviceInfo.getDeviceId(this) + "_"
        mediaFile = File(dir, "$imageFileName$timestamp.jpg")
        photoPath = mediaFile!!.absolutePath
        photoTimestamp = timestamp
    }

    /**
     * Item 0 opens the camera and item 1 opens the gallery picker.
     */
    private fun showPhotoSourceDialog() {
        val options = arrayOf<CharSequence>(getString(R.string.camera), PhotoFragment.capitalizeName(getString(R.string.gallery)))
        val builder = AlertDialog.Builder(this)
        builder.setTitle(2131952551).setItems(options) { _, which ->
            when (which) {
                0 -> launchCamera()
                1 -> pickImage()
            }
        }
        builder.create().show()
    }

    /**
     * Does nothing when no app can handle image capture. Otherwise it creates the target file
     * first and passes it as a FileProvider content URI, so the camera writes straight into
     * mediaFile; cameraLauncher handles the result.
     */
    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        if (activities.size > 0) {
            createMediaFile()
            intent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(this, "com.renvatro.android.PanicAssistant.provider", mediaFile!!)
            )
            cameraLauncher.launch(intent)
        }
    }

    /**
     * When permissions are missing it only requests them, so the user has to choose the gallery
     * again after granting.
     */
    private fun pickImage() {
        if (getMissingPermissions().size != 0) {
            requestMissingPermissions(getMissingPermissions())
        } else {
            imagePickerLauncher.launch("image/*")
        }
    }

    /**
     * Registered in onCreate, because registerForActivityResult must be called before the activity
     * starts. A cancelled capture is ignored; otherwise the photo is shrunk to 500x500 bounds here
     * and resized again in sendPhoto.
     */
    private fun registerCameraLauncher() {
        cameraLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != RESULT_OK) return@registerForActivityResult
            val resizer = ImageResizer(photoPath)
            resizer.resize(500, 500)
            val timestamp = DeviceInfo.currentTimestamp()
            AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "PICTURE TAKEN: $photoPath", "", "")
            sendPhoto()
        }
    }

    /**
     * Pads only the seconds: 75 s shows as "1:15" and 65 s as "1:05".
     */
    private fun updateRecordingTimerText() {
        val minutes = recordingSeconds / 60
        val seconds = recordingSeconds % 60
        val formatted = if (seconds > 9) seconds.toString() else "0$seconds"
        textRecording.text = "$minutes:$formatted"
    }

    /**
     * Copies only URIs that are non-null and have a path; a cancelled pick returns null and does
     * nothing.
     */
    private fun registerImagePicker() {
        imagePickerLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { selectedUri: Uri? ->
            if (selectedUri != null && selectedUri.path != null) copyGalleryImage(selectedUri)
        }
    }

    /**
     * Records mono AAC in an MPEG-4 container at 44100 Hz to deviceId_timestamp.mp3 in the app's
     * media folder.
     */
    protected fun startVoiceRecording() {
        recordingStartTime = Date().time
        val sdCardPath = Environment.getExternalStorageDirectory()
        val recordDir = sdCardPath.toString() + "/SmartPanics/"
        val dirPath = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val dir = File(dirPath)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        val imageFileName = DeviceInfo.getDeviceId(this)
        audioPath = dir.toString() + "/" + imageFileName + "_" + timestamp + ".mp3"
        audioFileName = "$timestamp.mp3"
        Log.d("VoiceRecorder", audioPath!!)
        mediaRecorder = MediaRecorder()
        mediaRecorder!!.reset()
        mediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder!!.setAudioEncodingBitRate(256)
        mediaRecorder!!.setAudioChannels(1)
        mediaRecorder!!.setAudioSamplingRate(44100)
        mediaRecorder!!.setOutputFile(audioPath)
        // If prepare or start fails, the recorder is released and nulled and no timer starts. The
        // later stopVoiceRecording call then finds no recorder and takes its error branch, which
        // re-enables the buttons.
        try {
            mediaRecorder!!.prepare()
            mediaRecorder!!.start()
            Log.d("VoiceRecorder", "Inicio grabacion")
            val ts = DeviceInfo.currentTimestamp()
            AlertSender().send("STARTED RECORDING AUDIO", ts.substring(0, 8), ts.substring(8, 14), "", "", "")
        } catch (e: Exception) {
            mediaRecorder?.release()
            mediaRecorder = null
            Toast.makeText(this, resources.getString(R.string.error_audio_recording), Toast.LENGTH_LONG).show()
            return
        }
        // The first tick fires at once with no delay, so the timer shows 0:01 almost immediately
        // and then advances every 1000 ms.
        recordingTimer = Timer()
        recordingTimer!!.schedule(object : TimerTask() {
            override fun run() {
                timerHandler!!.sendEmptyMessage(0)
            }
        }, 0L, 1000L)
    }

    /**
     * Binds views and wires every listener. It also creates the handlers that startVoiceRecording
     * and stopVoiceHold force-unwrap, so it must run before any recording.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected fun initViews() {
        nestedScroll = findViewById(R.id.nestedScroll)
        ivTransparent = findViewById(R.id.ivTransparent)
        mapFragment = supportFragmentManager.findFragmentById(R.id.mapCons) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        mViewLoadingText = findViewById(R.id.loadingLayout)
        mTxtLoading = findViewById(R.id.loadingText)
        textTitle = findViewById(R.id.textTitle)
        anchorView = findViewById(R.id.layoutEnviarNota)
        btnCancelar = findViewById(R.id.btnCancelar)
        cvMyPos = findViewById(R.id.cvMyPos)
        videoPreviewLayout = findViewById(R.id.videoLayout)
        layoutRecording = findViewById(R.id.layoutRecording)
        layoutRecordingVideo = findViewById(R.id.layoutRecordingVideo)
        layoutFirstRow = findViewById(R.id.layoutFirstRow)
        tvGrabar = findViewById(R.id.tvGrabar)
        tvGrabarVideo = findViewById(R.id.tvGrabarVideo)
        tvEnviarImagen = findViewById(R.id.tvEnviarImagen)
        textRecording = findViewById(R.id.textRecording)
        textRecordingVideo = findViewById(R.id.textRecordingVideo)
        tvDireccion = findViewById(R.id.tvDireccion)
        labelLength = findViewById(R.id.labelLength)
        messageInput = findViewById(R.id.etMessage)

        val lineDivider = findViewById<LinearLayout>(R.id.lineDivider)
        lineDivider.setBackgroundColor(RenvaTroApplication.getLoginResponse()!!.config().primaryColor)

        updateCharCount()
        btnCancelar.setOnClickListener { super.onBackPressed() }

        // With isEstoyAqui set, the title is the configured button text, or alarmName when that
        // text is empty; otherwise it is the alert button text. A title extra, when present,
        // overrides both.
        textTitle.text = if (isEstoyAqui) {
            if (RenvaTroApplication.mAppConfigData.btnIAmHere == "") alarmName else RenvaTroApplication.mAppConfigData.btnIAmHere
        } else RenvaTroApplication.mAppConfigData.btnAlert
        if (title != null) textTitle.text = title

        sendButton = findViewById(R.id.btnEnviar)
        // Sending stays disabled until onLocationUpdated gets a nonzero fix or a map tap lands
        // inside the radius.
        sendButton?.isEnabled = false
        sendButton?.setOnClickListener { sendAlert() }

        messageInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Intentionally empty: no need to handle this event.
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateCharCount()
            }

            override fun afterTextChanged(s: Editable) {
                updateCharCount()
            }
        })

        // Returns the marker and camera to the last device fix and hides this button again.
        cvMyPos.setOnClickListener {
            onLocationReady(lastLatLng!!)
            cvMyPos.visibility = View.GONE
        }

        buttonPhoto = findViewById(R.id.buttonPhoto)
        buttonPhoto?.setOnClickListener { showPhotoSourceDialog() }

        buttonVideo = findViewById(R.id.buttonVideo)
        setupVideoTouch()

        buttonVoiceMessage = findViewById(R.id.buttonVoiceMessage)
        // A disabled button still consumes touches, so no recording starts while an upload is
        // pending. ACTION_MASK strips the pointer index bits, so the comparison sees only the
        // action.
        buttonVoiceMessage.setOnTouchListener { v, event ->
            if (!buttonVoiceMessage.isEnabled) return@setOnTouchListener true
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Vibrates for 200 ms, resets the timer, and hides the other media buttons for
                    // the length of the recording.
                    vibrator.vibrate(200)
                    v.isPressed = true
                    recordingSeconds = 0
                    updateRecordingTimerText()
                    buttonVideo.visibility = View.GONE
                    buttonPhoto?.visibility = View.GONE
                    tvGrabar.setTextColor(Color.BLACK)
                    layoutFirstRow.setCardBackgroundColor(Color.WHITE)
                    layoutRecording.visibility = View.VISIBLE
                    startVoiceRecording()
                }
                // Any end of the gesture goes through stopVoiceHold. Returning false here lets the
                // view finish its own release handling.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    stopVoiceHold()
                    return@setOnTouchListener false
                }
            }
            true
        }

        // Keeps the scroll view from stealing touches meant for the map
        ivTransparent.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    nestedScroll.requestDisallowInterceptTouchEvent(false)
                    return@setOnTouchListener true
                }
                MotionEvent.ACTION_MOVE -> nestedScroll.requestDisallowInterceptTouchEvent(true)
                MotionEvent.ACTION_DOWN -> nestedScroll.requestDisallowInterceptTouchEvent(true)
            }
            false
        }

        // updatePermissionViews runs straight after the request, so the buttons reflect the
        // permissions held before the user answers.
        requestMissingPermissions(getMissingPermissions())
        updatePermissionViews()
        timerHandler = RecordingTimerHandler(this)
        stopRecordingHandler = StopRecordingHandler(this)
    }

    /**
     * Shows the current length over 250; it only displays the count and does not cap the text.
     */
    private fun updateCharCount() {
        labelLength.text = "${messageInput!!.text.length}/250"
    }

    private fun showGeofenceAlert() {
        val message = getString(R.string.msg_red_zone)
        ConfirmDialog(this, null, message, false, null) { }.show()
    }

    /**
     * Restores the layout at once but keeps every media button disabled. The recorder is stopped
     * 500 ms later on the main thread, and stopVoiceRecording or the upload callback re-enables
     * the buttons.
     */
    private fun stopVoiceHold() {
        buttonVoiceMessage.isPressed = false
        recordingTimer?.cancel()
        layoutRecording.visibility = View.GONE
        layoutFirstRow.setCardBackgroundColor(Color.TRANSPARENT)
        tvGrabar.setTextColor(getColor(R.color.grey_700))
        buttonVideo.visibility = View.VISIBLE
        buttonPhoto!!.visibility = View.VISIBLE
        buttonVoiceMessage.isEnabled = false
        buttonVoiceMessage.isClickable = false
        buttonPhoto!!.isEnabled = false
        buttonVideo.isEnabled = false
        holdTimer = Timer()
        holdTimer!!.schedule(object : TimerTask() {
            override fun run() {
                stopRecordingHandler!!.sendEmptyMessage(0)
            }
        }, 500L)
    }

    /**
     * Re-enables all media buttons; every upload callback and error path ends here.
     */
    protected fun resetButtonsEnabled() {
        pendingMediaPath = null
        buttonVoiceMessage.isEnabled = true
        buttonVoiceMessage.isClickable = true
        buttonPhoto!!.isEnabled = true
        buttonVideo.isEnabled = true
    }

    protected fun stopVoiceRecording() {
        try {
            // stop() throws if the recorder captured no valid data or was never started. The catch
            // releases the recorder, logs the error, re-enables the buttons and skips the upload.
            mediaRecorder!!.stop()
            mediaRecorder!!.reset()
            mediaRecorder!!.release()
            val ts = DeviceInfo.currentTimestamp()
            AlertSender().send("STOPPED RECORDING AUDIO", ts.substring(0, 8), ts.substring(8, 14), "", "", "")
        } catch (e: Exception) {
            val ts = DeviceInfo.currentTimestamp()
            AlertSender().send("ERROR RECORDING AUDIO", ts.substring(0, 8), ts.substring(8, 14), "", "", "")
            mediaRecorder?.release()
            mediaRecorder = null
            resetButtonsEnabled()
            Toast.makeText(this, resources.getString(R.string.error_audio_recording), Toast.LENGTH_LONG).show()
            return
        }
        Log.d("VoiceRecorder", "Fin grabacion")
        // The duration includes the 500 ms hold delay. For example, releasing at 2000 ms stops at
        // about 2500 ms, which is under 3000, so the note is dropped with a hint and the buttons
        // come back.
        if (Date().time - recordingStartTime < minRecordingMs) {
            showSnackbar(anchorView, getString(R.string.msg_antelasalarma), 1500)
            buttonVoiceMessage.isEnabled = true
            buttonVoiceMessage.isClickable = true
            buttonPhoto!!.isEnabled = true
            buttonVideo.isEnabled = true
        } else {
            pendingMediaPath = null
            // Uploads under the audio/3gpp type. On success the short audioFileName goes into
            // voiceNames and the count on the voice label rises.
            val uploadRequest = ImageUploadRequest(object : PacketListener {
                override fun onSmsFallback(smsMessages: List<String>, smsNumber: String) {
                    RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                }

                override fun onSuccess(packetId: String, responseCode: Long, response: String) {
                    try {
                        JSONArray(response)
                        resetButtonsEnabled()
                        voiceNames!!.add(audioFileName)
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.success_audio_recording), Toast.LENGTH_SHORT).show()
                        audioCount++
                        tvGrabar.text = getString(
                            R.string.send_audio_note,
                            audioCount.toString()
                        )
                    } catch (e: JSONException) {
                        Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_audio_recording), Toast.LENGTH_LONG).show()
                        resetButtonsEnabled()
                        audioFileName = null
                    }
                }

                override fun onFailure(packetId: String, attempt: Long) {
                    Toast.makeText(this@AlertaComposeActivity, resources.getString(R.string.error_audio_recording), Toast.LENGTH_LONG).show()
                    resetButtonsEnabled()
                    audioFileName = null
                }
            }, audioPath, "audio/3gpp")
            PacketSender.getInstance().send(uploadRequest, photoUploadId)
            Log.d("Audio", audioPath!!)
            // Cleared after the send, since the upload request was already given the path.
            audioPath = null
        }
    }

    /**
     * Handles results by request code: 1888 logs and uploads the photo; 1889 resolves the gallery
     * URI to a file path and copies it; 1891 uploads a recorded video and always resumes the audio
     * service, even when the result is not OK.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1888 -> if (resultCode == RESULT_OK) {
                val timestamp: String
                timestamp = DeviceInfo.currentTimestamp()
                AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "PICTURE TAKEN: $photoPath", "", "")
                sendPhoto()
            }
            1889 -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                try {
                    val path = getRealPathFromUri(data?.data)
                    // A path that cannot be resolved becomes "", so opening it fails and the catch
                    // logs the read failure and shows a toast.
                    copyGalleryFile(path ?: "")
                } catch (e: Exception) {
                    e.printStackTrace()
                    val timestamp: String
                    timestamp = DeviceInfo.currentTimestamp()
                    AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "GALLERY PICTURE: READ FAILED", "", "")
                    Toast.makeText(applicationContext, getText(R.string.camera_error), Toast.LENGTH_LONG).show()
                }
            }
            1891 -> {
                if (resultCode == RESULT_OK) {
                    val timestamp: String
                    timestamp = DeviceInfo.currentTimestamp()
                    AlertSender().send(alarmName, timestamp.substring(0, 8), timestamp.substring(8, 14), "VIDEO RECORDED: $videoPath", "", "")
                    sendVideo()
                }
                restartAudioService()
            }
        }
    }

    /**
     * Reads the MediaStore DATA column for the URI, and the cursor is closed in every case. An
     * empty cursor makes getString throw, and the caller's catch handles it.
     */
    private fun getRealPathFromUri(contentUri: Uri?): String? {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = contentResolver.query(contentUri!!, proj, null, null, null)
            val columnIndex = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            cursor.getString(columnIndex)
        } finally {
            cursor?.close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_alerta)
        Log.d(logTag, "onCreate")
        alarmName = intent.getStringExtra("EXTRA_NAME")
        iconUrl = intent.getStringExtra("EXTRA_ICON")
        alarmCode = intent.getStringExtra("EXTRA_ALERT_CODE")
        isEstoyAqui = intent.getBooleanExtra("EXTRA_IS_ESTOY_AQUI", false)
        iconType = intent.getIntExtra("EXTRA_TYPE_ICON", 100)
        iconColor = intent.getIntExtra("EXTRA_COLOR", 0)
        title = intent.getStringExtra("EXTRA_TITLE")
        iconResource = intent.getIntExtra("EXTRA_ICON_RESOURCE", 0)
        // The alert code extra must be present, since it is force-unwrapped. Codes containing
        // "SPEA" or "E111" set isSpecialAlert.
        if (alarmCode!!.contains("SPEA") || alarmCode!!.contains("E111")) isSpecialAlert = true
        // Starts the send position at 0,0 so it is never null before the first fix or tap.
        myLatLng = LatLng(0.0, 0.0)
        photoNames = ArrayList()
        videoNames = ArrayList()
        voiceNames = ArrayList()
        initViews()
        initBaseViews()
        // Registers the alarm endpoint once per screen; sendAlert reuses the id for every send.
        alarmRequestId = PacketSender.getInstance().register(AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)))
        RenvaTroApplication.mAppGlobalData.setAlertCounter(0)
        var urlEncoding: String
        // Encodes the backslash in the folder path; the fallback string is that same encoded
        // value.
        try {
            urlEncoding = URLEncoder.encode("sharedimages\\postimages", "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            urlEncoding = "sharedimages%5Cpostimages"
        }
        val uploadUrl = "/rest/upload/new?search=renvatroMiscFile&path=$urlEncoding" + ServerUrls.getQuerySuffix(false)
        val token = RenvaTroApplication.mAppConfigData.loginToken
        // One upload request, carrying the login token, is registered and shared by all photo,
        // video and voice uploads.
        photoUploadId = PacketSender.getInstance().register(UploadRequest(uploadUrl, token))
        locationHandler = LocationRequestHandler(this)
        // Asks for a location once through the handler; fixes then arrive through
        // onLocationChanged.
        locationHandler!!.sendEmptyMessage(0)
        registerAlarmReceiver()
        loadSettings()
        userIconUrl = RenvaTroApplication.getLoginResponse()?.getUser()?.getIconUrl().orEmpty()
        mapUrl = ImageUrls.instance.buildCuentaImageUrl(RenvaTroApplication.mAppConfigData.accountId, RenvaTroApplication.mAppGlobalData.usuiId)
        registerImagePicker()
        registerCameraLauncher()
    }

    /**
     * Moves straight to the point at the current zoom. Only the first call installs the
     * camera-move listener that keeps mapZoom up to date.
     */
    private fun moveCamera(latLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, mapZoom)
        googleMap?.moveCamera(cameraUpdate)
        if (!cameraCentered) {
            cameraCentered = true
            googleMap?.setOnCameraMoveListener { onCameraIdle() }
        }
    }

    private fun onCameraIdle() {
        val position = googleMap?.cameraPosition
        if (position != null) mapZoom = position.zoom
    }

    /**
     * Stores the fix in the text fields and the two LatLng fields, then refreshes the geofence
     * status, the map and the address. A new fix overwrites any point chosen by tapping the map.
     */
    fun onLocationUpdated(
        helper: LocationHelper?, longitude: Double, latitude: Double,
        accuracy: Float, provider: String?, speed: Float, altitude: Float
    ) {
        latitudeText = latitude.toString()
        longitudeText = longitude.toString()
        // The accuracy is truncated to whole metres, so 12.7 becomes "12".
        accuracyText = accuracy.toInt().toString()
        // The provider must be non-null, since it is force-unwrapped.
        this.provider = provider!!
        lastSpeed = speed
        lastAccuracy = altitude
        val now = Date(System.currentTimeMillis())
        Log.i("TAG", "${now}Location updated with coords $latitudeText, $longitudeText")
        // A fix of exactly 0,0 leaves sending disabled; any other fix enables it.
        if (latitude != 0.0 || longitude != 0.0) sendButton!!.isEnabled = true
        myLatLng = LatLng(latitude, longitude)
        lastLatLng = LatLng(latitude, longitude)
        updateLocationFields()
        drawAccuracyCircle(myLatLng!!)
        onLocationReady(myLatLng!!)
        reverseGeocodeAddress()
    }

    /**
     * Unregisters the receiver that registerAlarmReceiver set up in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(alarmReceiver)
    }

    /**
     * The snackbar is made indefinite and then dismissed by a delayed post, so it stays for
     * exactly duration milliseconds, for example 1500.
     */
    fun showSnackbar(anchor: View?, text: String?, duration: Int) {
        val snackbar = Snackbar.make(anchor!!, text!!, Snackbar.LENGTH_INDEFINITE)
        snackbar.show()
        Handler().postDelayed({ snackbar.dismiss() }, duration.toLong())
    }

    /**
     * Type 0 resends only the push messages still pending, and type 1 fetches the group again.
     * Cancelling closes the screen through finishAfterFailure. Nothing is shown while the activity
     * is finishing.
     */
    fun showRetryDialog(type: Int) {
        if (!isFinishing) {
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setTitle(getString(R.string.app_name))
            builder.setMessage(getString(R.string.msg_sent_to_foundcontacts))
            builder.setCancelable(true)
            builder.setIcon(2131231300)
            builder.setPositiveButton(getString(R.string.send)) { dialog, _ ->
                when (type) {
                    0 -> sendPushToGroup()
                    1 -> loadGroupMembers()
                }
                dialog.cancel()
            }
            builder.setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                dialog.cancel()
                finishAfterFailure()
            }
            val dialog = builder.create()
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.blue_500))
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.blue_500))
        }
    }

    /**
     * Posts each pending push message to the push queue and checks the echoed payload to tell
     * which messages got through.
     */
    fun sendPushToGroup() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val path = "/rest/p_push_queue/" + ServerUrls.getQuerySuffix(true)
        val pushUrl = host + ":" + port + path
        sentCount = 0
        val total = pendingPushMessages.size
        for (message in pendingPushMessages) {
            // Escapes each double quote as \" so the payload fits inside the ppq_msg string; for
            // example "to" becomes \"to\".
            val body = "{\"Name\":\"\", \"ppq_estado\":0, \"ppq_msg\":\"" +
                    message.replace(Regex("\""), "\\\\\"") + "\"}"
            val token = RenvaTroApplication.mAppConfigData.loginToken
            val callback = object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    sentCount++
                    if (success) {
                        try {
                            // The server echoes ppq_msg. The token is taken from message.token
                            // when that object exists, otherwise from "to", and the first pending
                            // message containing that token is removed.
                            val responseObject = JSONObject(response).getString("ppq_msg")
                            val messageObject = JSONObject(responseObject)
                            val tokenVal: String = if (messageObject.has("message")) {
                                val msg = messageObject.getJSONObject("message")
                                msg.getString("token")
                            } else {
                                messageObject.getString("to")
                            }
                            for (i in pendingPushMessages.indices) {
                                if (pendingPushMessages[i].contains(tokenVal)) {
                                    pendingPushMessages.removeAt(i)
                                    break
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    // Acts only once every response has arrived, success or not. For example, if 2
                    // of 3 messages succeed, 1 remains and the retry dialog resends only that one.
                    if (sentCount == total) {
                        hideLoading()
                        if (pendingPushMessages.isNotEmpty()) showRetryDialog(0)
                        else {
                            Toast.makeText(applicationContext, resources.getString(R.string.success_notify_contacts), Toast.LENGTH_LONG).show()
                            finishAfterFailure()
                        }
                    }
                }
            }
            GeofencePostRequest(pushUrl, "application/json;charset=UTF-8", body, token, callback).execute()
        }
    }

    fun hideLoading() {
        mViewLoadingText.visibility = View.GONE
    }

    /**
     * Fetches up to 1000 accounts filtered by the configured group and account ids, then builds
     * one push message per eligible member.
     */
    fun loadGroupMembers() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val path = "/rest/search/smartpaniccuenta?limit=1000&filter=" +
                Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.mAppConfigData.grupoId +
                        "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.mAppConfigData.accountId + "}]")
        val fullUrl = host + ":" + port + path + ServerUrls.getQuerySuffix(false)
        RenvaTroApplication.mAppConfigData.loginToken
        Log.i("GRUPO", fullUrl)
        val callback = object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                if (success) {
                    try {
                        groupMembers = ArrayList()
                        pendingPushMessages = ArrayList()
                        val rootObject = JSONObject(response)
                        val rows = rootObject.getJSONArray("rows")
                        for (i in 0 until rows.length()) {
                            val account = Account()
                            val row = rows.getJSONObject(i)
                            // A row that fails to parse stops processing and offers a retry of the
                            // whole fetch.
                            if (!account.parseJson(row)) {
                                showRetryDialog(1)
                                return
                            }
                            // Only members with group notifications on and a non-empty push token
                            // that differs from this device's token are added.
                            if (account.groupEnabled == 1
                                && RenvaTroApplication.mAppConfigData.pushToken != account.pushToken
                                && account.pushToken != null && account.pushToken != "") {
                                groupMembers.add(account)
                                val pushMessage: String
                                // ANDROID accounts get a data-only payload with the title and body
                                // inside data. Other accounts also get a notification block with
                                // sound and badge 0.
                                if (account.tipo == "ANDROID") {
                                    pushMessage = "{\"data\":{\"action\":\"EVENT_IM_HERE\", \"title\": \"" + getString(
                                        R.string.event_updated_position
                                    ) + "\",\"body\": \"" + getString(R.string.check_position) + " - " +
                                            RenvaTroApplication.mAppServerData.name + "\"},\"to\":\"" +
                                            account.pushToken + "\"}"
                                } else {
                                    pushMessage = "{\"data\":{\"action\":\"EVENT_IM_HERE\"},\"notification\":{\"content_available\":true,\"title\": \"" + getString(
                                        R.string.event_updated_position
                                    ) + "\",\"body\": \"" + getString(R.string.check_position) + " - " +
                                            RenvaTroApplication.mAppServerData.name + "\",\"sound\":\"default\",\"badge\":0},\"to\":\"" +
                                            account.pushToken + "\"}"
                                }
                                pendingPushMessages.add(pushMessage)
                            }
                        }
                        progressDialog?.hide()
                        if (isGroupNotifyEnabled) {
                            // Pushes go out only when someone qualified and the response did not
                            // have exactly one row. With exactly one row the finish dialog is
                            // shown, even if that row qualified.
                            if (groupMembers.isNotEmpty() && rows.length() != 1) {
                                sendPushToGroup()
                                showSendingProgress()
                                return
                            }
                            showFinishDialog()
                            return
                        }
                        finishAfterFailure()
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // A failed request or any exception while parsing hides the loading overlay and
                // offers a retry of the fetch.
                hideLoading()
                showRetryDialog(1)
            }
        }
        HttpRequest(fullUrl, callback, RequestMode.HYBRID).execute()
    }

    /**
     * Fetches the settings and takes the radius from the first row whose code matches
     * DISTANCIAESTOYAQUI, ignoring case. If the request or parse fails, the radius stays 0, so map
     * taps remain ignored.
     */
    private fun loadSettings() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val url = host + ":" + port + FeatureFlags.settingPath + ServerUrls.getQuerySuffix(false)
        val params = RenvaTroApplication.mAppConfigData.loginToken
        settingsRequest = HttpRequest(url, params, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                if (success) {
                    try {
                        val command = Gson().fromJson(response, CommandsResponse::class.java)
                        for (row in command.rows) {
                            if (row.codigo.equals("DISTANCIAESTOYAQUI", ignoreCase = true)) {
                                radiusMeters = row.iValor.toInt()
                                break
                            }
                        }
                        // Redraws the circle with the new radius around the last fix. Before any
                        // fix the force-unwrap throws, and the catch only prints it.
                        drawAccuracyCircle(lastLatLng!!)
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        settingsRequest!!.execute()
    }

    /**
     * Loads the avatar without reading or writing the memory cache, crops it to a circle, and
     * hands the result to markerTarget.
     */
    private fun loadMapImage(url: String) {
        HttpClientProvider.getPicasso(this)
            .load(url)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .transform(CircleTransformation())
            .into(markerTarget)
    }

    /**
     * Tries AddressResolver first. Its "N/A" result falls back to the platform Geocoder with one
     * result; no address or an exception hides the address line.
     */
    private fun reverseGeocodeAddress() {
        AddressResolver.resolve(latitudeText, longitudeText) { address ->
            if (address != "N/A") tvDireccion.text = address
            else {
                val geocoder = Geocoder(this, Locale.getDefault())
                try {
                    val addresses = geocoder.getFromLocation(latitudeText.toDouble(), longitudeText.toDouble(), 1)
                    if (addresses != null) {
                        if (addresses.size > 0) {
                            val addr = addresses[0]
                            tvDireccion.visibility = View.VISIBLE
                            tvDireccion.text = addr.getAddressLine(0)
                        } else tvDireccion.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    tvDireccion.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Pauses the audio service by broadcast; onVideoSaved or result 1891 resumes it. Names the
     * file deviceId_timestamp.mp4, shows the preview fragment, and starts capture 2500 ms later in
     * lifecycleScope, so the delayed start is cancelled if the activity is destroyed.
     */
    private fun startVideoRecording() {
        pauseAudioService()
        val dirPath = applicationContext.getExternalFilesDir(null).toString() + "/SmartPanics/"
        val dir = File(dirPath)
        if (!dir.exists()) dir.mkdir()
        val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        val imageFileName = DeviceInfo.getDeviceId(this)
        videoPath = "$dirPath$imageFileName" + "_$timestamp.mp4"
        videoFileName = "$timestamp.mp4"
        mediaFile = File(videoPath!!)
        videoFragment = VideoFragment.FACTORY.newInstance(videoPath!!, false)
        videoPreviewLayout.visibility = View.VISIBLE
        buttonVoiceMessage.visibility = View.GONE
        buttonPhoto!!.visibility = View.GONE
        layoutFirstRow.setCardBackgroundColor(Color.WHITE)
        layoutRecordingVideo.visibility = View.VISIBLE
        tvGrabarVideo.setTextColor(Color.BLACK)
        val fragment = videoFragment
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.videoLayout, videoFragment!!)
                .commit()
            lifecycleScope.launch {
                delay(2500)
                fragment.captureVideo()
            }
        }
    }

    /**
     * Does nothing when no video fragment is active.
     */
    private fun stopVideoRecording() {
        Log.d(logTag, "stopVideoRecording fragment: $videoFragment")
        videoFragment?.stopCapture()
    }

    private fun pauseAudioService() {
        sendBroadcast(Intent("com.renvatro.android.PanicAssistant.service.impl.PauseAudioService"))
    }

    private fun restartAudioService() {
        sendBroadcast(Intent("com.renvatro.android.PanicAssistant.service.impl.RestartAudioService"))
    }

    /**
     * Listens for the SMS-contacts broadcast. Each broadcast updates the geofence status from its
     * extras, but SMS go out only when no batch is running, SMS is enabled in the config and no
     * earlier broadcast has triggered them.
     */
    private fun registerAlarmReceiver() {
        alarmReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                alarmText = intent.getStringExtra("alarm") ?: ""
                val latitudeValue = intent.getStringExtra("latitude") ?: ""
                val longitudeValue = intent.getStringExtra("longitude") ?: ""
                val accuracyValue = intent.getFloatExtra("accuracy", 0f)
                updateGeofenceStatus(
                    latitudeValue.toDouble(),
                    longitudeValue.toDouble(),
                    accuracyValue
                )
                if (pendingSmsSends < 1
                    && RenvaTroApplication.mAppConfigData.smsEnabled == 1
                    && !alarmTriggered
                ) {
                    // The alarm extra is used twice: as the text of the SMS message and as the
                    // contact list handed to sendSmsToContacts.
                    alarmSmsText = AlertMessages.buildAlertMessage(
                        latitudeValue,
                        longitudeValue,
                        alarmText,
                        context
                    )
                    alarmTriggered = true
                    sendSmsToContacts(alarmText!!)
                }
            }
        }
        val filter = IntentFilter()
        filter.addAction("com.renvatro.android.PanicAssistant.service.impl.SendSmsContacts")
        ReceiverRegistrar.register(this, alarmReceiver!!, filter)
    }

    /**
     * Uses the current screen title as the dialog title; confirming closes the activity.
     */
    fun showFinishDialog() {
        val dialogTitle = textTitle.text.toString()
        val message = getString(2131952180)
        ConfirmDialog(this, dialogTitle, message, false, null) { finish() }.show()
    }
}
