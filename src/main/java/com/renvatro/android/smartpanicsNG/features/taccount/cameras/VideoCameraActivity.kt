/*
 * Plays an RTSP camera stream through LibVLC into a TextureView, sizes it to keep the video's
 * aspect ratio, and saves JPEG snapshots of the visible frame. onCreate builds the LibVLC instance
 * and player and binds the views. When the texture becomes available, attachVideoSurface hands it
 * to the player's video output and startPlayback starts the stream. LibVLC reports the stream
 * geometry through onNewVideoLayout, which stores it in fields and runs updateVideoSurface; a
 * layout listener reruns that method whenever the frame moves or resizes. onPause stops playback
 * and sets wasPaused so that onResume reattaches the surface, and onDestroy releases the player
 * and then the library.
 */
package com.renvatro.android.smartpanicsNG.features.taccount.cameras

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaActionSound
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.lifecycleScope
import alerts.AlertSender
import com.renvatro.android.smartpanicsNG.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.videolan.libvlc.IVLCVout
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import base.BaseActivity
import utils.getJpegQuality
import utils.getOutputFile
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

/**
 * Acts both as LibVLC's layout listener, registered through attachViews(this), and as the texture
 * listener that onCreate assigns.
 */
class VideoCameraActivity : BaseActivity(), IVLCVout.OnNewVideoLayoutListener,
    TextureView.SurfaceTextureListener {

    /**
     * Created in onCreate with fixed options and released last in onDestroy, after the player
     * built from it.
     */
    private var libVlc : LibVLC? = null

    private lateinit var mediaPlayer : MediaPlayer

    private lateinit var btnCloseCam : ImageView
    private lateinit var btnRetry : AppCompatButton
    private lateinit var snapshotButton : ImageButton
    private lateinit var titleText : TextView
    private lateinit var descriptionText : TextView
    private lateinit var loadingView : RelativeLayout
    private lateinit var retryView : RelativeLayout

    private lateinit var videoView : View
    private lateinit var videoTexture : TextureView
    private lateinit var videoSurfaceFrame : FrameLayout
    private var surfaceView: SurfaceView? = null
    /**
     * Null means no listener is registered; onStop removes it and clears it, so the next onStart
     * builds and adds a fresh one.
     */
    private var layoutChangeListener : View.OnLayoutChangeListener? = null

    private var rtspLink : String? = null
    private var cameraName : String? = null
    private var cameraDescription : String? = null

    /**
     * Geometry reported by LibVLC, all zero until the first onNewVideoLayout; updateVideoSurface
     * treats a zero width-height product as unknown and fills the parent.
     */
    private var videoWidth : Int = 0
    private var videoHeight : Int = 0
    private var visibleWidth : Int = 0
    private var visibleHeight : Int = 0
    private var sarNumerator : Int = 0
    private var sarDenominator : Int = 0

    /**
     * Set by onPause and cleared at the end of onResume, so the first resume after onCreate leaves
     * attaching to onSurfaceTextureAvailable.
     */
    private var wasPaused: Boolean = false

    private var snapshotBitmap: Bitmap? = null

    private var logger : AlertSender? = null

    /**
     * Main-looper handler that coalesces surface updates posted by the layout listener.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Detaches any earlier views first, so a repeat attach on resume does not stack outputs. Scale
     * 0 makes LibVLC fit the video to the window size given here, and the texture keeps the screen
     * on while attached.
     */
    private fun attachVideoSurface(texture: SurfaceTexture) {
        Log.d(TAG, "Attach View Surface")
        val vout = mediaPlayer.vlcVout
        mediaPlayer.setScale(0F)
        vout.detachViews()
        vout.setVideoView(videoTexture)
        vout.setVideoSurface(texture)
        vout.setWindowSize(videoTexture.width, videoTexture.height)
        vout.attachViews(this)
        videoTexture.keepScreenOn = true
    }

    /**
     * Clears any forced aspect ratio and returns LibVLC to automatic fitting.
     */
    private fun resetVideoScale(width: Int, height: Int){
        mediaPlayer.aspectRatio = null
        mediaPlayer.setScale(0F)
    }

    /**
     * Copies the window pixels under videoSurfaceFrame, so the snapshot matches the cropped,
     * letterboxed image on screen. The frame must already be laid out, because createBitmap
     * rejects a zero width or height. The callback runs on a Handler for the calling thread, and
     * only a successful copy is saved.
     */
    private fun captureSnapshotWithPixelCopy() {
        val width = videoSurfaceFrame.width
        val height = videoSurfaceFrame.height

        snapshotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        val location = IntArray(2)
        videoSurfaceFrame.getLocationInWindow(location)

        // Window coordinates: a frame at (0, 120) sized 1080x608 gives Rect(0, 120, 1080, 728).
        val rect = Rect(
            location[0],
            location[1],
            location[0] + width,
            location[1] + height)

        PixelCopy.request(
            window,
            rect, snapshotBitmap!!,
            { result ->
                if (result == PixelCopy.SUCCESS) {
                    Log.d(TAG, "Bitmap Capturado")
                    saveSnapshot(snapshotBitmap!!)
                }
            },
            Handler()
        )
    }

    /**
     * Used below API 26. TextureView.bitmap returns the current frame at the view's size, or null
     * when no texture is available, in which case nothing is saved.
     */
    private fun captureSnapshotFromTexture() {
        videoTexture.isDrawingCacheEnabled = true
        snapshotBitmap = videoTexture.bitmap
        videoTexture.isDrawingCacheEnabled = false
        if (snapshotBitmap != null ) {
            saveSnapshot(snapshotBitmap!!)
        }
    }

    /**
     * The file name joins the camera name with the current milliseconds; a null name is joined as
     * the text "null". The toast appears only after the stream is flushed and closed. Both failure
     * types go to the logger that onCreate creates.
     */
    private fun saveSnapshot(bitmap: Bitmap) {
        try {
            val file : File = getOutputFile(
                this,
                "SmartPanics/Camera",
                cameraName + System.currentTimeMillis().toString() + ".jpg")

            val outputStream: OutputStream = FileOutputStream(file)
            bitmap.compress(Bitmap.CompressFormat.JPEG, getJpegQuality(bitmap), outputStream)

            val message = getString(R.string.screenshot_stored_in) + " " + file.absolutePath
            outputStream.flush()
            outputStream.close()
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        } catch (fe: FileNotFoundException) {
            fe.printStackTrace()
            logger!!.send("Error al guardar captura (File Not Found Exception) :" + fe.message)
        } catch (e: IOException) {
            e.printStackTrace()
            logger!!.send("Error al guardar captura (IOException) :" + e.message)
        }
    }

    /**
     * Runs on the main dispatcher in lifecycleScope, so a pending reveal is cancelled if the
     * activity is destroyed within the 600 ms.
     */
    private fun showSnapshotButtonDelayed() {
        lifecycleScope.launch(Dispatchers.Main.immediate) {
            delay(600)
            snapshotButton.visibility = View.VISIBLE
        }
    }

    /**
     * After a pause or stop the player still holds its media, so it only needs play(); the first
     * start builds the media through startMedia.
     */
    private fun startPlayback() {
        if (mediaPlayer.hasMedia()) mediaPlayer.play()
        else startMedia()
    }

    companion object {

        private val TAG = VideoCameraActivity::class.java.simpleName
    }

    /**
     * Each onStart adds the listener again, and onStop removes it.
     */
    private fun registerLayoutListener() {
        if (layoutChangeListener == null) {
            layoutChangeListener = object : View.OnLayoutChangeListener {
                private val runnable = Runnable {
                    updateVideoSurface()
                }

                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    Log.d(TAG, "On Layout Change")
                    if (left != oldLeft || top != oldTop ||
                        right != oldRight || bottom != oldBottom
                    ) {
                        // Removing the pending runnable before posting collapses a burst of layout
                        // passes into one surface update.
                        mainHandler.removeCallbacks(runnable)
                        mainHandler.post(runnable)
                    }
                }
            }
        }
        videoSurfaceFrame.addOnLayoutChangeListener(layoutChangeListener)
    }

    /**
     * Uses the decor view size as the display area. A zero area returns early, before anything is
     * sent to the video output.
     */
    private fun updateVideoSurface() {

        Log.d (TAG , "update Video Surface")
        val sw: Int = window.decorView.width
        val sh: Int = window.decorView.height

        if (sw * sh == 0) {
            Log.e(TAG, "Invalid surface size")
            return
        }

        mediaPlayer.vlcVout.setWindowSize(sw, sh)

        val lp = videoView.layoutParams

        // Until LibVLC reports a size, both views fill the parent and LibVLC does its own scaling.
        if (videoWidth * videoHeight == 0) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT
            videoView.layoutParams = lp

            val videoSurfFrame = videoSurfaceFrame.layoutParams
            videoSurfFrame.width  = ViewGroup.LayoutParams.MATCH_PARENT
            videoSurfFrame.height = ViewGroup.LayoutParams.MATCH_PARENT

            videoSurfaceFrame.layoutParams = videoSurfFrame
            resetVideoScale(sw,sh)
            return
        } else if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            // We handle the placement of the video using Android View LayoutParams
            mediaPlayer.aspectRatio = null
            mediaPlayer.setScale(0F)
        }

        var dw = sw.toDouble()
        var dh = sh.toDouble()
        val isPortrait: Boolean =
            resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        // Swaps the axes when the decor size disagrees with the configured orientation: a
        // 1080x1920 decor in landscape gives dw=1920, dh=1080.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh.toDouble()
            dh = sw.toDouble()
        }

        // compute the aspect ratio
        val ar: Double
        val vw: Double

        // Equal numerator and denominator, including both zero, mean square pixels. With
        // visibleWidth 720 and a 4:3 ratio, vw is 960.
        vw = if (sarDenominator == sarNumerator) {
            /* No indication about the density, assuming 1:1 */
            visibleWidth.toDouble()
        } else {
            /* Use the specified aspect ratio */
            visibleWidth.toDouble() * sarNumerator / sarDenominator
        }
        // For a 1920x1080 visible area, ar is about 1.778.
        ar = vw / visibleHeight

        // compute the display aspect ratio
        val dar = dw / dh
        // Fits the video inside the display: 1080x1920 gives dar 0.5625, which is below 1.778, so
        // dh becomes 1080/1.778 = 607.5 while dw stays 1080.
        if (dar < ar) dh = dw / ar else dw = dh * ar

        // set display size
        lp.width = Math.ceil(dw * videoWidth / visibleWidth).toInt()
        lp.height = Math.ceil(dh * videoHeight / visibleHeight).toInt()
        videoView.layoutParams = lp
        if (surfaceView != null) surfaceView!!.setLayoutParams(lp)

        // set frame size (crop if necessary)
        val fp = videoSurfaceFrame.layoutParams
        // Flooring gives 607, which crops the overflowing padding rows out of view.
        fp.width = Math.floor(dw).toInt()
        fp.height = Math.floor(dh).toInt()
        videoSurfaceFrame.layoutParams = fp
        videoView.invalidate()
        surfaceView?.invalidate()
    }

    /**
     * Stores the new geometry, resizes, then swaps the loading screen for the video frame.
     */
    override fun onNewVideoLayout(
        vout: IVLCVout,
        width: Int,
        height: Int,
        visibleWidth: Int,
        visibleHeight: Int,
        sarNum: Int,
        sarDen: Int
    ) {
        Log.d(TAG, "on New Video Layout")
        videoWidth = width
        videoHeight = height
        this.visibleWidth = visibleWidth
        this.visibleHeight = visibleHeight
        sarNumerator = sarNum
        sarDenominator = sarDen
        updateVideoSurface()
        setLoadingVisible(false)
        videoSurfaceFrame.visibility = View.VISIBLE
    }

    /**
     * On the first call the player has no media, so startPlayback goes to startMedia.
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "On Surface Texture Available")
        attachVideoSurface(surface)
        startPlayback()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "On Surface Texture Change")
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = false


    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        Log.d(TAG, "On Surface Texture Update")
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "On Start")
        registerLayoutListener()
    }

    /**
     * Hides the texture and stops the stream. wasPaused makes onResume reattach and restart.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "OnPause")
        videoTexture.visibility = View.GONE
        if (mediaPlayer.isPlaying) {
            mediaPlayer.stop()
        }
        wasPaused = true
    }

    /**
     * Detaching the views here means onResume must reattach them, which the wasPaused flag set in
     * onPause ensures.
     */
    override fun onStop() {
        Log.d(TAG, "OnStop")
        super.onStop()
        layoutChangeListener?.also {
            videoSurfaceFrame.removeOnLayoutChangeListener(it)
            layoutChangeListener = null
        }
        mediaPlayer.stop()
        mediaPlayer.vlcVout.detachViews()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "OnResume")
        videoTexture.visibility = View.VISIBLE
        if (wasPaused) {
            // When the texture is already gone, onSurfaceTextureAvailable attaches it again once
            // it returns.
            if (videoTexture.surfaceTexture != null) {
                attachVideoSurface(videoTexture.surfaceTexture!!)
            }
            videoTexture.visibility = View.VISIBLE
            startPlayback()
        }
        wasPaused = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wasPaused = false
        setContentView(R.layout.activity_video_camera)
        Log.d(TAG, "onCreate")

        logger = AlertSender()

        rtspLink        = intent.getStringExtra("EXTRA_LINK_RTSP")
        cameraName      = intent.getStringExtra("EXTRA_CAMERA_NAME")
        cameraDescription = intent.getStringExtra("EXTRA_CAMERA_DESC")

        // Verbose logging, Android display output, RTSP over TCP, and no dropping or skipping of
        // late frames.
        val options = arrayListOf<String>()
        options.add("-vvv")
        options.add("--vout=android-display")
        options.add("--rtsp-tcp")
        options.add("--no-drop-late-frames")
        options.add("--no-skip-frames")
        libVlc = LibVLC(this,options)
        mediaPlayer = MediaPlayer(libVlc)

        videoSurfaceFrame = findViewById(R.id.videoSurfaceFrame)
        val surfaceStub = findViewById<ViewStub>(R.id.surfaceStub)

        videoTexture = findViewById(R.id.videoTexture)
        videoTexture.surfaceTextureListener = this
        // videoView is the same object as videoTexture, so updateVideoSurface resizes the texture
        // itself.
        videoView = videoTexture

        bindViews()
        initBaseViews()
    }

    /**
     * Must run after the intent extras are read, since it copies the name and description into the
     * text views.
     */
    protected fun bindViews() {
        snapshotButton   = findViewById(R.id.btn_snapshot)
        titleText        = findViewById(R.id.tv_camera_name)
        descriptionText  = findViewById(R.id.tv_camera_name2)
        loadingView      = findViewById(R.id.loading_screen)
        retryView        = findViewById(R.id.retry_screen)
        btnCloseCam      = findViewById(R.id.iv_close_cam)
        btnRetry         = findViewById(R.id.btnRetry)
        titleText.text   = cameraName
        descriptionText.text = cameraDescription
        btnCloseCam.setOnClickListener { onBackPressed() }
        btnRetry.setOnClickListener {
            startMedia()
        }
        snapshotButton.setOnClickListener {
            val audioManager : AudioManager = this.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The shutter sound plays only when the ringer is not silent.
            if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
                MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
            }
            // PixelCopy with a window source requires API 26; older devices read the TextureView
            // bitmap instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                captureSnapshotWithPixelCopy()
            } else {
                captureSnapshotFromTexture()
            }
        }
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRetryVisible(visible: Boolean) {
        retryView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Called on first start and by the retry button. Each call builds a new Media from rtspLink
     * and replaces the event listener, so retries never stack listeners.
     */
    fun startMedia() {
        Log.d(TAG, "StartMedia")
        setRetryVisible(false)
        setLoadingVisible(true)
        val lib : LibVLC? = libVlc
        val media = Media(lib, Uri.parse(rtspLink))

        // Buffers 2000 ms of network data to smooth out jitter in the RTSP stream.
        media.addOption(":network-caching=2000")
        media.addOption(":clock-jitter=0") // Ignore Timestamp
        media.addOption(":clock-synchro=0") // Ignorar Sincronización de timestamps

        mediaPlayer.setMedia(media)

        mediaPlayer.setEventListener { event ->
            when (event.type) {
                // Playing reveals the snapshot button after a delay. An error hides the loading
                // screen and shows the retry screen, whose button calls startMedia again.
                MediaPlayer.Event.Playing -> showSnapshotButtonDelayed()
                MediaPlayer.Event.EncounteredError -> {
                    setLoadingVisible(false)
                    setRetryVisible(true)
                }
            }
        }
        mediaPlayer.play()
        media.release()
    }

    /**
     * Releases the player before the LibVLC instance it was built from.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer.release()
        libVlc?.release()
    }
}
