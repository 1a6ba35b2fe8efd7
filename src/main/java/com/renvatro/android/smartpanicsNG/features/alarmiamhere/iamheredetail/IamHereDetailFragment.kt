/*
 * Shows the detail of one event: its title, date and optional message, a map with a marker and a
 * shaded circle at the event's location, and buttons that open the event's audio, video and image
 * files. onViewCreated reads the arguments, builds an EventMediaLoader and a MediaPresenter, binds
 * the views, attaches itself and calls loadData; the MediaView overrides then switch the progress,
 * content, retry and media-button states. The map arrives asynchronously: bindViews requests it,
 * onMapReady stores it and asks the presenter for the location, and showMapAt draws on it.
 * mGoogleMap is lateinit, so addMarker, addCircle and moveCamera may only run after onMapReady has
 * assigned it.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.AudioActivity
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.ImageViewActivity
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.MultimediaListActivity
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.multimedia.VideoPlayerActivity
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target


import ui.viewextensions.gone as hide
import ui.viewextensions.visible as show

import http.HttpClientProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import media.EventMediaLoader

import marker.AvatarFactory

import model.EventRecord

import app.mediapreview.MediaPresenter
import app.mediapreview.MediaView

import permissions.CircleTransformation

import app.location.DrawableUtils
import app.location.ImageUrls

/**
 * Serves as the MediaView of its MediaPresenter and as the ready callback of the child
 * SupportMapFragment.
 */
class IamHereDetailFragment : Fragment(), MediaView, OnMapReadyCallback {

    private lateinit var layMain: RelativeLayout

    private lateinit var layProgress: RelativeLayout

    private lateinit var layRetry: RelativeLayout

    private lateinit var llMulti: LinearLayout

    private lateinit var btnAudio: ImageButton

    private lateinit var btnVideo: ImageButton

    private lateinit var btnImg: ImageButton

    private lateinit var btnRetry: AppCompatButton

    private lateinit var btnCerrar: ImageView

    private lateinit var tvUbicacion: TextView

    private lateinit var cvIcon: CardView

    private lateinit var ivIcon: ImageView

    /**
     * Starts at 14.6 and is overwritten by moveCamera according to the radius.
     */
    private var zoom = 14.6f

    /**
     * Account image URL built at the end of onViewCreated; addMarker starts a fetch with it only
     * if it has been set by the time the marker is drawn.
     */
    private var mapUrl: String? = null

    /**
     * Filled once Picasso delivers the account image, so later addMarker calls reuse it instead of
     * drawing the name avatar and fetching again.
     */
    private var markerBitmap: Bitmap? = null

    /**
     * Reassigned on every addMarker call because the map is cleared first; markerTarget updates
     * whichever marker is current.
     */
    private var marker: Marker? = null
    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    private lateinit var message: String

    private lateinit var date: String

    private lateinit var title: String

    /**
     * True only when EXTRA_MESSAGE is non-empty; bindViews shows tvMensaje only in that case.
     */
    private var hasMessage = false

    private lateinit var labelDate: TextView

    private lateinit var tvMensaje: TextView

    private lateinit var labelTitle: TextView

    private val tag = IamHereDetailFragment::class.java.simpleName

    private var userName = ""

    private lateinit var presenter: MediaPresenter

    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local object could be
     * collected before the image arrives.
     */
    private val markerTarget: Target = object :
        Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            if (isAdded) {
                // Scales a 105-pixel size from a 480 dpi base, using integer division: 480 dpi
                // gives 105, 320 gives 70, and 240 gives 52.
                val finalSize = 105 * resources.displayMetrics.densityDpi / 480
                val mDotMarkerBitmap = DrawableUtils.scaleBitmap(bitmap, finalSize, finalSize)
                val context = context ?: return
                markerBitmap = AvatarFactory.createMarkerBitmap(context, mDotMarkerBitmap, null, 0L)
                // Replaces the icon only on a marker that exists and is visible; any exception
                // from setIcon is caught and ignored.
                if (marker != null && marker!!.isVisible) try {
                    marker!!.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap!!))
                } catch (e: Exception) {
                }
            }
        }
        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    private fun addCircle(latLng: LatLng, radiusInMeters: Long) {
        // Alpha 50 of 255 makes the red roughly 20% opaque; the same colour is used for both the
        // outline and the fill.
        val fillColor = Color.argb(50, 255, 50, 50)
        val strokeWidth = Paint(Paint.ANTI_ALIAS_FLAG).strokeWidth
        val circleOptions = CircleOptions()
            .center(latLng)
            .radius(radiusInMeters.toDouble())
            .strokeColor(fillColor)
            .strokeWidth(strokeWidth)
            .fillColor(fillColor)
        mGoogleMap.addCircle(circleOptions)
    }

    private fun addMarker(latLng: LatLng) {
        val context = context ?: return
        // Clearing removes every marker and circle, so showMapAt has to add its circle after
        // calling this method.
        mGoogleMap.clear()
        if (markerBitmap != null) {
            val markerOptions = MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap!!))
                .anchor(0.5f, 1.0f)
            marker = mGoogleMap.addMarker(markerOptions)
        } else {
            // With no image yet, the marker is an avatar drawn from the shortened user name.
            val container = AvatarFactory.createMarkerBitmap(
                context, null, getShortName(MediaPresenter.geoSettings.usuarioCnombre), 0L
            )
            val markerOptions = MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(container))
                .anchor(0.5f, 1.0f)
            marker = mGoogleMap.addMarker(markerOptions)
            // The fetch ends in markerTarget, which swaps this placeholder icon for the loaded
            // image.
            if (mapUrl != null) loadPicasso(mapUrl!!)
        }
    }

    private fun bindViews(view: View) {
        layProgress = view.findViewById(R.id.layProgress)
        layRetry = view.findViewById(R.id.layRetry)
        btnRetry = view.findViewById(R.id.btnRetry)
        layMain = view.findViewById(R.id.layMain)
        btnAudio = view.findViewById(R.id.btnAudio)
        btnVideo = view.findViewById(R.id.btnVideo)
        btnImg = view.findViewById(R.id.btnImg)
        // The map is a child fragment; getMapAsync leads to onMapReady, which needs the presenter
        // that onViewCreated creates before calling this method.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        labelDate = view.findViewById(R.id.labelDate)
        tvMensaje = view.findViewById(R.id.tvMensaje)
        labelTitle = view.findViewById(R.id.labelTitle)
        tvUbicacion = view.findViewById(R.id.tvUbicacion)
        btnCerrar = view.findViewById(R.id.btCerrar)
        cvIcon = view.findViewById(R.id.cvIcon)
        ivIcon = view.findViewById(R.id.ivIcon)
        llMulti = view.findViewById(R.id.llMulti)
        if (hasMessage) {
            tvMensaje.text = message
            tvMensaje.visibility = View.VISIBLE
        }
        labelDate.text = date
        labelTitle.text = title
        setupClickListeners()
        val args = arguments
        // When the IS_NOTIF_ESTOY_AQUI argument is true, the icon card gets a different colour and
        // image.
        if (args != null && args.getBoolean(
                "IS_NOTIF_ESTOY_AQUI", false
            )
        ) {
            cvIcon.setCardBackgroundColor(Color.parseColor("#FA934A"))
            ivIcon.setImageResource(R.drawable.image_icon_v2)
        }
    }

    private fun loadPicasso(url: String?) {
        HttpClientProvider.getPicasso(requireContext()).load(url)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .transform(CircleTransformation()).into(markerTarget)
    }

    /**
     * Keeps everything after the first space: "Alpha Beta Gamma" becomes "Beta Gamma", and a name
     * with no space is returned unchanged.
     */
    private fun getShortName(name: String): String {
        val index = name.indexOf(' ')
        var shortName = name
        if (index != -1) shortName = name.substring(index + 1)
        return shortName
    }

    private fun moveCamera(latLng: LatLng, radiusInMeters: Long) {
        // A radius of 50 m or less gives zoom 15.0, while 51 m and above gives 14.6.
        zoom = if (radiusInMeters < 51) 15.0f else 14.6f
        // Centres the camera 0.0007 degrees of latitude north of the point, about 78 m, so the
        // marker appears below the centre of the view.
        val newCameraPosition = CameraUpdateFactory.newLatLngZoom(LatLng(latLng.latitude + 0.0007, latLng.longitude), zoom)
        mGoogleMap.moveCamera(newCameraPosition)
    }

    private fun tintButton(button: ImageButton, enabled: Boolean) {
        if (isAdded) {
            // Enabled buttons get the primary colour and disabled ones the disabled tint,
            // multiplied into the drawable; this is skipped once the fragment is detached.
            val color = if (enabled) ContextCompat.getColor(
                requireContext(), R.color.buttonFirstColor
            ) else ContextCompat.getColor(requireContext(), R.color.imageTintDisable)
            if (button.drawable != null) button.drawable.setColorFilter(
                color, PorterDuff.Mode.MULTIPLY
            )
        }
    }

    private fun setupClickListeners() {
        btnRetry.setOnClickListener { onRetryClick() }
        btnAudio.setOnClickListener { onAudioClick() }
        btnVideo.setOnClickListener { onVideoClick() }
        btnImg.setOnClickListener { onImageClick() }
        btnCerrar.setOnClickListener { onCloseClick() }
        // Runs on every bindViews call; onViewCreated also calls it separately when the host is a
        // HomeActivity.
        HomeActivity.refreshBanners()
    }

    private fun onRetryClick() {
        setErrorVisible(false)
        presenter.refresh()
    }

    private fun onAudioClick() {
        val intent: Intent
        // With exactly one file the player opens on that single URL; with any other count, zero
        // included, the list screen gets the whole collection plus a type label.
        if (presenter.mp3Files.size == 1) {
            intent = Intent(requireContext(), AudioActivity::class.java)
            intent.putExtra(
                "EXTRA_MULTI_URL", presenter.mp3Files[0] as String
            )
        } else {
            intent = Intent(requireContext(), MultimediaListActivity::class.java)
            intent.putExtra("EXTRA_MULTI_URL", presenter.mp3Files)
            intent.putExtra(
                "EXTRA_MULTI_TYPE", getString(R.string.audio)
            )
        }
        startActivity(intent)
    }

    private fun onVideoClick() {
        val intent: Intent
        // Follows the same single-file or list rule as the audio button.
        if (presenter.mp4Files.size == 1) {
            intent = Intent(requireContext(), VideoPlayerActivity::class.java)
            intent.putExtra(
                "EXTRA_MULTI_URL", presenter.mp4Files[0] as String
            )
        } else {
            intent = Intent(requireContext(), MultimediaListActivity::class.java)
            intent.putExtra("EXTRA_MULTI_URL", presenter.mp4Files)
            intent.putExtra(
                "EXTRA_MULTI_TYPE", getString(R.string.video)
            )
        }
        startActivity(intent)
    }

    private fun onImageClick() {
        val intent: Intent
        // Follows the same single-file or list rule as the audio button.
        if (presenter.jpgFiles.size == 1) {
            intent = Intent(requireContext(), ImageViewActivity::class.java)
            intent.putExtra(
                "EXTRA_MULTI_URL", presenter.jpgFiles[0] as String
            )
        } else {
            intent = Intent(requireContext(), MultimediaListActivity::class.java)
            intent.putExtra("EXTRA_MULTI_URL", presenter.jpgFiles)
            intent.putExtra(
                "EXTRA_MULTI_TYPE", getString(R.string.image)
            )
        }
        startActivity(intent)
    }

    private fun onCloseClick() {
        // Closing pops the fragment back stack instead of finishing the activity.
        parentFragmentManager.popBackStack()
    }

    /**
     * "Visible" here only enables and tints the button; it is never hidden.
     */
    override fun setAudioVisible(visible: Boolean) {
        btnAudio.isEnabled = visible
        tintButton(btnAudio, visible)
    }

    override fun setVideoVisible(visible: Boolean) {
        btnVideo.isEnabled = visible
        tintButton(btnVideo, visible)
    }

    override fun setPhotoVisible(visible: Boolean) {
        btnImg.isEnabled = visible
        tintButton(btnImg, visible)
    }

    override fun setProgressVisible(visible: Boolean) {
        layProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setContentVisible(visible: Boolean) {
        layMain.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setErrorVisible(visible: Boolean) {
        layRetry.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Reveals the row of media buttons.
     */
    override fun notifyDataChanged() {
        llMulti.visibility = View.VISIBLE
    }

    override fun showMapAt(latLng: LatLng?, radiusInMeters: Long) {
        if (latLng != null) {
            // The marker goes first because addMarker clears the map, which would otherwise erase
            // the circle.
            addMarker(latLng)
            addCircle(latLng, radiusInMeters)
            moveCamera(latLng, radiusInMeters)
            // The map view is shown only when there is both a location and an existing map view;
            // every other case falls through to hide it.
            val mapView = mapFragment.view
            if (mapView != null) {
                mapView.show()
                return
            }
        }
        // No location or no map view: hide the map and the location label
        mapFragment.view?.hide()
        tvUbicacion.visibility = View.GONE
    }

    /**
     * Messages from the presenter are ignored here.
     */
    override fun showMessage(msg: String) {}
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGoogleMap.uiSettings.isMapToolbarEnabled = false
        val mapView = mapFragment.view
        // The map stays hidden until showMapAt has a location to draw.
        if (mapView != null) mapView.hide()
        // Called only here, once mGoogleMap is assigned, so drawing can safely start.
        presenter.showLocation()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_iam_here_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(tag, "onCreate")
        val args = arguments
        // The event is required: if EXTRA_EVENTO is missing, the eventId access below throws.
        val evento = args?.getParcelable<EventRecord>("EXTRA_EVENTO")
        if (activity is HomeActivity) HomeActivity.refreshBanners()
        message = args?.getString("EXTRA_MESSAGE") ?: ""
        date = args?.getString("EXTRA_DATE") ?: ""
        title = args?.getString("EXTRA_TITLE") ?: ""
        // message, date, title and hasMessage must all be set before bindViews, which writes them
        // into the views.
        hasMessage = message.isNotEmpty()
        val iamHereMediaLoader = EventMediaLoader(
            Schedulers.io(), AndroidSchedulers.mainThread(), evento?.eventId!!
        )
        // Created before bindViews, because the map callback that bindViews triggers calls
        // presenter.showLocation.
        presenter = MediaPresenter(iamHereMediaLoader, evento)
        bindViews(view)
        // The view is attached before loadData so the presenter's callbacks have a target.
        presenter.attachView(this)
        presenter.loadData()
        userName = RenvaTroApplication.getLoginResponse()?.user?.nombre ?: ""
        // Assigned after bindViews, so a map that becomes ready before this line draws only the
        // name avatar.
        mapUrl = ImageUrls.instance.buildCuentaImageUrl(evento!!.recIidcuenta, evento.recIusuario)
    }

    companion object
}
