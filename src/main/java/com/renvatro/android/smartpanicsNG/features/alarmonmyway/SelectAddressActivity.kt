/*
 * Lets the user pick a trip destination by panning a map under a fixed marker, or by typing a
 * search or choosing a saved favorite, and a long press on the accept card then starts destination
 * tracking with the route's distance and travel time. Control runs from onResume through resetUi
 * to the location helper; the first fix in onNewLocation becomes the route origin and moves the
 * camera. Each camera idle goes to onCenterChanged, which clears the old selection and resolves
 * the address under the marker; showResolvedAddress then calls estimateRoute, and onRouteEstimate
 * stores the distance and duration that the long press needs. Until a route arrives,
 * distanceMeters and durationSeconds hold -1, and every path that moves the marker resets them to
 * -1. Favorites live in the application instance's store and are reloaded into a new adapter after
 * each add, rename or delete.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Vibrator
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.DestinationAddress
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetails
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Prediction
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PredictionsResponse
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import adapters.PredictionsAdapter
import base.BaseActivity
import app.alarm.widgets.ConfirmDialog
import app.alarm.widgets.ResultCallback
import ui.viewextensions.gone
import ui.viewextensions.setInvisible as invisible
import ui.viewextensions.visible as show
import ui.viewextensions.toggleKeyboard
import favorites.FavoritesAdapter
import marker.AvatarFactory
import http.HttpClientProvider
import permissions.AddressTask as BannerItem
import permissions.CircleTransformation
import permissions.AddressLookup
import permissions.AddressResolver
import maps.RouteEstimateListener
import maps.RouteEstimateTask
import app.location.CurrentLocationHelper
import app.location.DrawableUtils
import app.location.ImageUrls

/**
 * Screen that serves as the map callback, the location listener, the route-estimate listener and
 * the favorites-list listener, so all results come back as calls on this instance.
 */
class SelectAddressActivity : BaseActivity(),
    RouteEstimateListener,
    CurrentLocationHelper.LocationListener2,
    OnMapReadyCallback,
    FavoritesAdapter.Listener {

    companion object {
        val TAG = SelectAddressActivity::class.java.simpleName
        /**
         * onRequestPermissionsResult handles only results that carry this request code.
         */
        private const val REQUEST_PERMISSIONS_REQUEST_CODE = 34
    }

    private lateinit var mAddress: TextView
    private lateinit var mEstimate: TextView
    private lateinit var mBtnAccept: CardView
    private lateinit var btnVolver: CardView
    private lateinit var mViewLoading: RelativeLayout
    private lateinit var mTxtLoading: TextView
    private lateinit var mBtnCenter: ImageView
    private lateinit var mFavButton: ImageView
    private lateinit var ivMarker: ImageView
    private lateinit var llContent: LinearLayout
    private lateinit var llFav: LinearLayout
    private lateinit var btnCerrar: ImageView
    private lateinit var etNameFav: EditText
    private lateinit var tvAccept: TextView
    private lateinit var llBtnFav:LinearLayout
    private lateinit var llFavOptions:LinearLayout
    private lateinit var llButtons:LinearLayout
    private lateinit var btnCerrarFavOptions:ImageView

    private lateinit var rvFav: RecyclerView
    private lateinit var cvMapAddress: CardView
    private lateinit var cvInputAddress: CardView
    private lateinit var etInputAddress: AppCompatEditText
    private lateinit var listViewPredictions: ListView

    private var mapFragment: SupportMapFragment? = null
    private var locationHelper: CurrentLocationHelper? = null
    private var googleMap: GoogleMap? = null

    /**
     * Switches onAcceptClick between adding a new favorite and renaming the one at favoriteIndex.
     */
    private var editingFavorite: Boolean = false
    /**
     * Index into favorites, set by onEditFavorite and read when the rename is saved.
     */
    private var favoriteIndex: Int = 0
    /**
     * Starts true so the first onResume runs resetUi; the settings snackbar action sets it again
     * so that returning from settings restarts location.
     */
    private var retryLocation: Boolean = true
    /**
     * Built once by showSnackbar and then reused; onNewLocation dismisses it.
     */
    private var snackbar: Snackbar? = null
    /**
     * Null means no address has been resolved for the current marker position, and
     * onFavButtonClick does nothing while it is null.
     */
    private var selectedAddress: String? = null
    private var bannerItem: BannerItem? = null
    private var routeTask: RouteEstimateTask? = null
    private var addressResult: PredictionsResponse? = null
    /**
     * Set by updateLocation or onCenterChanged; resolveMarker, estimateRoute and the add-favorite
     * path read it, so they need one of those to have run first.
     */
    private lateinit var markerPosition: LatLng
    /**
     * Map center at the last camera idle, sent as the final coordinates when tracking starts.
     */
    private var destinationLatLng: LatLng? = null

    /**
     * -1 means no route is known; onAcceptLongClick acts only when both this and durationSeconds
     * differ from -1.
     */
    private var distanceMeters = -1L
    private var durationSeconds = -1L
    private var distanceText = ""
    private var timeText = ""
    /**
     * Device position from the first location fix, used as the route origin; it is sent as 0.0,
     * 0.0 while it is still null.
     */
    private var initialLatLng: LatLng? = null
    private var favorites: MutableList<DestinationAddress> = ArrayList()
    private var deviceCode: String = ""
    /**
     * Holds the account image URL built in onCreate, which loadMarkerImage uses for the marker
     * avatar.
     */
    private var currentAddressText: String? = null

    /**
     * Set to a chosen favorite's position; onCenterChanged shows the favorite button only when the
     * center latitude differs from it, so the button stays hidden while the map sits on that
     * favorite.
     */
    private var geocodedLatLng: LatLng = LatLng(0.0, 0.0)

    private var searchText: String = ""
    /**
     * Becomes true once the avatar load finishes or fails; after that loadMarkerImage does
     * nothing.
     */
    private var mapInitialized: Boolean = false
    private var lastSearch: String = ""

    /**
     * Pending debounced search, cancelled and replaced on every edit of the search field.
     */
    private var searchJob: Job = Job()
    private val predictionsList: MutableList<Prediction> = ArrayList()
    private lateinit var predictionsAdapter: PredictionsAdapter

    /**
     * Picasso target that turns the loaded account photo into the marker image; a failed or
     * pending load shows a marker built without a photo.
     */
    private val markerTarget = object : Target {
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            Log.d(TAG, "onBitmapLoaded: ")
            bitmap?.let {
                // Scales the avatar with screen density using integer math: at 480 dpi this is 105
                // px, and at 320 dpi it is 320 * 105 / 480 = 70 px.
                val size = resources.displayMetrics.densityDpi * 105 / 480
                val scaled = DrawableUtils.scaleBitmap(it, size, size)
                val bitmapImage = AvatarFactory.createMarkerBitmap(this@SelectAddressActivity, scaled, deviceCode, 0L)
                ivMarker.setImageBitmap(bitmapImage)
            }
            // Set even when the bitmap is null, so a completed load is never retried.
            mapInitialized = true
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            val bitmapImage = AvatarFactory.createMarkerBitmap(this@SelectAddressActivity, null, deviceCode, 0L)
            ivMarker.setImageBitmap(bitmapImage)
        }

        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            Log.d(TAG, "onBitmapFailed")
            val bitmapImage = AvatarFactory.createMarkerBitmap(this@SelectAddressActivity, null, deviceCode, 0L)
            ivMarker.setImageBitmap(bitmapImage)
            // A failed load also marks the map as initialized, so the fallback marker stays in
            // place.
            mapInitialized = true
        }
    }

    /**
     * Zoom used by every programmatic camera move; the zoom field records the user's zoom at each
     * camera idle.
     */
    private val defaultZoom = 14.6f
    private var zoom = defaultZoom

    /**
     * Keeps the map view hidden until updateLocation shows the first position, then loads the
     * favorites list.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapFragment?.view?.invisible()
        this.googleMap = googleMap
        googleMap.uiSettings?.isMapToolbarEnabled = false

        // The camera-idle listener is attached only after one second, so idles in that first
        // second do not start address lookups.
        lifecycleScope.launch {
            delay(1000)
            this@SelectAddressActivity.googleMap?.setOnCameraIdleListener {
                this@SelectAddressActivity.googleMap?.cameraPosition?.let { pos ->
                    onCenterChanged(pos)
                }
            }
        }

        loadFavorites()
    }

    /**
     * Runs at every camera idle: it takes the new center as the marker and destination position,
     * clears the resolved address and route, disables accept, and starts a new address lookup
     * whose result later enables accept through the route estimate.
     */
    private fun onCenterChanged(pos: CameraPosition) {
        markerPosition = pos.target
        zoom = pos.zoom
        val target = pos.target
        Log.d("Center changed", "${target.latitude} - ${target.longitude}")
        destinationLatLng = LatLng(pos.target.latitude, pos.target.longitude)
        selectedAddress = null
        distanceMeters = -1L
        durationSeconds = -1L
        mAddress.setText(R.string.txtLoadingAdtress)
        mEstimate.text = ""
        mBtnAccept.isEnabled = false
        mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
        refreshAddress()
        loadMarkerImage(currentAddressText ?: "")
        // Only latitude is compared with the last selected favorite's position.
        if (pos.target.latitude != geocodedLatLng.latitude) {
            mFavButton.show()
        }
    }

    /**
     * On success, stores the response, because showAddressDetails maps a tapped row position back
     * into it, and shows the list; a null response only shows a toast.
     */
    private fun searchPredictions(text: String) {
        AddressLookup.searchPredictions(text) { response ->
            if (response != null) {
                lastSearch = text
                addressResult = response
                predictionsAdapter.update(response.getPredictions())
                listViewPredictions.show()
            } else {
                Toast.makeText(this, 2131951912, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Both memory policies stop Picasso from reading or writing its memory cache, so the photo is
     * fetched fresh; the loaded image is cropped to a circle before reaching markerTarget.
     */
    private fun loadMarkerImage(url: String) {
        if (!mapInitialized) {
            HttpClientProvider.getPicasso(this).load(url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .transform(CircleTransformation()).into(markerTarget)
        }
    }

    /**
     * Rebuilds the list from the stored addresses each time and sorts it by name; when none remain
     * (for example after deleting the last one), an open favorites panel is closed and the main
     * content comes back.
     */
    private fun loadFavorites() {
        val markers = RenvaTroApplication.instance.getDestinationAddresses()
        favorites = markers.toMutableList()

        if (favorites.size > 0) {
            favorites.sortWith { a, b -> compareNames(a, b) }
        } else {
            favorites.clear()
            if (llFavOptions.visibility == View.VISIBLE) {
                llFavOptions.visibility = View.GONE
                llContent.visibility = View.VISIBLE
                llButtons.visibility = View.VISIBLE
            }
        }

        // A new adapter is built over the replaced list, because the old adapter still points at
        // the previous list object.
        val adapter = FavoritesAdapter(favorites, this, this)

        rvFav.adapter = adapter
    }

    /**
     * Case-sensitive name order, so "Zeta" sorts before "alfa"; a null first element compares as
     * equal, and a null second name is compared as an empty string.
     */
    private fun compareNames(a: DestinationAddress?, b: DestinationAddress?): Int {
        return a?.name?.compareTo(b?.name ?: "") ?: 0
    }

    /**
     * Clearing the text fires the search watcher with empty text, which cancels any pending search
     * and hides the predictions list.
     */
    private fun clearSearchResults() {
        cvMapAddress.show()
        cvInputAddress.gone()
        listViewPredictions.gone()
        etInputAddress.setText(null)
    }

    /**
     * Moves the camera at once, with no animation; the camera-idle event that follows drives
     * onCenterChanged, which is how a search pick ends in an address lookup. It does nothing
     * before the map is ready.
     */
    private fun moveCamera(latLng: LatLng, zoomLevel: Float) {
        val update = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
        googleMap?.moveCamera(update)
    }

    /**
     * Swaps the address card for the search field and opens the keyboard on it.
     */
    private fun showInputMode() {
        cvMapAddress.gone()
        cvInputAddress.show()
        etInputAddress.requestFocus()
        toggleKeyboard(this)
    }

    /**
     * The snackbar is built from the first message and action passed in; later calls reuse it and
     * show it again only if it is hidden. It stays until its action is used or onNewLocation
     * dismisses it.
     */
    private fun showSnackbar(messageRes: Int, actionRes: Int, listener: View.OnClickListener) {
        if (snackbar == null) {
            snackbar = Snackbar.make(
                findViewById<View>(android.R.id.content),
                getString(messageRes),
                Snackbar.LENGTH_INDEFINITE
            ).setAction(getString(actionRes), listener)
        }
        if (!snackbar!!.isShown) {
            snackbar!!.show()
        }
    }

    /**
     * An indefinite snackbar dismissed by a posted delay, so it lasts durationMs milliseconds, for
     * example 1500 for the long-press hint.
     */
    private fun showTimedMessage(message: String, durationMs: Int) {
        val snack = Snackbar.make(findViewById<View>(R.id.cl_main), message, Snackbar.LENGTH_INDEFINITE)
        val snackView = snack.view
        snackView.background = ContextCompat.getDrawable(findViewById<View>(R.id.cl_main).context, R.drawable.sm_card)
        snack.show()
        Handler().postDelayed({ snack.dismiss() }, durationMs.toLong())
    }

    private fun setupClickListeners() {
        mBtnCenter.setOnClickListener { confirmLocation() }
        mBtnAccept.setOnLongClickListener { onAcceptLongClick() }
        mBtnAccept.setOnClickListener { onAcceptClick() }
        mFavButton.setOnClickListener { onFavButtonClick() }
        // Goes straight to the superclass back handling, so this path skips the slide-down
        // transition in onBackPressed.
        btnVolver.setOnClickListener { super.onBackPressed() }
        btnCerrar.setOnClickListener { onCloseFavClick() }
        llBtnFav.setOnClickListener { onFavListClick() }
        btnCerrarFavOptions.setOnClickListener { onCloseFavOptionsClick() }
    }

    private fun confirmLocation() {
        resetUi()
    }

    /**
     * Shows the loading overlay, which onNewLocation hides, asks the helper for a new location,
     * and clears the route and address. locationHelper is created in onCreate, which runs before
     * any onResume.
     */
    private fun resetUi() {
        setLoading(true)
        locationHelper!!.checkPermissionAndStart()
        distanceMeters = -1L
        durationSeconds = -1L
        selectedAddress = null
        mAddress.text = ""
        mEstimate.text = ""
        mBtnAccept.isEnabled = false
        mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
    }

    /**
     * Passes the coordinates as strings; the resolved text comes back in showResolvedAddress.
     */
    private fun resolveMarker() {
        AddressResolver.resolve(
            markerPosition.latitude.toString(),
            markerPosition.longitude.toString()
        ) { address -> showResolvedAddress(address) }
    }

    /**
     * The string "N/A" from the resolver means no address. In that case the platform geocoder is
     * asked for a single result on the calling thread. Accept is enabled at once in the geocoder
     * path; in the resolver path it waits for onRouteEstimate.
     */
    private fun showResolvedAddress(address: String) {
        clearSearchResults()
        if (address != "N/A") {
            mAddress.text = address
            selectedAddress = address
            estimateRoute()
        } else {
            // Fall back to the platform geocoder when the service has no address
            val geocoder = Geocoder(this, Locale.getDefault())
            try {
                val addresses = geocoder.getFromLocation(markerPosition.latitude, markerPosition.longitude, 1)
                val color: Int
                if (addresses != null && addresses.isNotEmpty()) {
                    selectedAddress = addresses[0].getAddressLine(0)
                    mAddress.text = selectedAddress
                    mEstimate.setText(R.string.txtLoadingAdtress)
                    estimateRoute()
                    mBtnAccept.isEnabled = true
                    color = getColor(R.color.colorBtnEnable)
                } else {
                    mAddress.text = ""
                    mBtnAccept.isEnabled = false
                    color = getColor(R.color.colorBtnDisable)
                }
                mBtnAccept.setCardBackgroundColor(color)
            } catch (e: Exception) {
                e.printStackTrace()
                mAddress.text = ""
                mBtnAccept.isEnabled = false
                mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
            }
        }
    }

    /**
     * While the favorite-name panel is shown, a tap saves the favorite; otherwise a tap only shows
     * a hint, because tracking starts on a long press.
     */
    private fun onAcceptClick() {
        if (llFav.isShown) {
            if (!editingFavorite) {
                // Agregar favorito
                val name = etNameFav.text.toString().trim()
                val existingFavorites = RenvaTroApplication.instance.getDestinationAddresses()

                // Names are compared trimmed and case-insensitively against the stored list, so "
                // Casa " is refused when "casa" already exists.
                for (marker in existingFavorites) {
                    if (marker.name.trim().equals(name, ignoreCase = true)) {
                        Toast.makeText(this, R.string.favoriteRepeat, Toast.LENGTH_LONG).show()
                        return
                    }
                }

                // Stored with id 0, the current marker position and the resolved address as its
                // description; the constructor takes longitude before latitude.
                val favorite = DestinationAddress(
                    0,
                    name,
                    markerPosition.longitude,
                    markerPosition.latitude,
                    selectedAddress
                )

                RenvaTroApplication.instance.addDestinationAddress(favorite)
                favorites.add(favorite)
                Toast.makeText(this, R.string.favoriteSaved, Toast.LENGTH_LONG).show()

                mFavButton.visibility = View.INVISIBLE
                llFav.visibility = View.GONE
                llContent.visibility = View.VISIBLE
                btnVolver.visibility = View.VISIBLE
                tvAccept.text = getString(R.string.accept)
                etNameFav.setText("")
                mBtnAccept.isEnabled = true
                mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnEnable))

                loadFavorites()
            } else {
                // Editar favorito
                val old = favorites[favoriteIndex]
                val favorite = DestinationAddress(old.id, etNameFav.text.toString().trim(), old.longitude, old.latitude, old.description)
                RenvaTroApplication.instance.updateDestinationAddress(favorite)
                loadFavorites()
                editingFavorite = false

                // After a rename the screen goes back to the favorites list, not to the map
                // content.
                llFav.gone()
                llButtons.gone()
                llFavOptions.show()
                btnVolver.show()
                tvAccept.text = getString(R.string.accept)
                etNameFav.setText("")
            }
        } else {
            showTimedMessage(getString(R.string.msgLongPressSelectAddress), 1500)
        }
    }

    /**
     * Needs a known route. Duration is rounded to whole minutes before the day check: 5430 s gives
     * 90.5, rounded to 91 minutes, which is 1 hour; 86370 s gives 1439.5, rounded to 1440 minutes,
     * which is 24 hours and is refused.
     */
    private fun onAcceptLongClick(): Boolean {
        if (distanceMeters != -1L && durationSeconds != -1L) {
            val totalMinutes = Math.round(durationSeconds.toFloat() / 60.0).toInt()
            val hours = totalMinutes / 60

            // Trips of a day or longer are not tracked
            if (hours >= 24) {
                Toast.makeText(this, R.string.hourIsGreater, Toast.LENGTH_LONG).show()
                return false
            }

            // Guardar información de ruta para tracking
            val intent = Bundle()
            intent.putString("EVENT", "DESTINATION_TRACKING")
            intent.putBoolean("DESTINATION_TRACKING_ENABLED", true)
            intent.putString("DESTINATION_TRACKING_ADDRESS", mAddress.text.toString())
            intent.putLong("DESTINATION_TRACKING_DISTANCE", distanceMeters)
            intent.putString("DESTINATION_TRACKING_DISTANCE_TEXT", distanceText)
            intent.putString("DESTINATION_TRACKING_TIME_TEXT", timeText)
            // Origin falls back to 0.0 when no fix has arrived; the destination is the center from
            // the last camera idle.
            intent.putDouble("DESTINATION_TRACKING_INITIAL_LAT", initialLatLng?.latitude ?: 0.0)
            intent.putDouble("DESTINATION_TRACKING_INITIAL_LONG", initialLatLng?.longitude ?: 0.0)
            intent.putDouble("DESTINATION_TRACKING_FINAL_LAT", destinationLatLng!!.latitude)
            intent.putDouble("DESTINATION_TRACKING_FINAL_LONG", destinationLatLng?.longitude ?: 0.0)
            intent.putInt("DESTINATION_TIME", totalMinutes)

            // After the service starts, the phone vibrates for 500 ms and the screen closes with
            // the slide-down transition.
            RenvaTroApplication.instance.startOnMyWayService(intent)

            // Vibrar como feedback
            val v = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            v.vibrate(500)
            finish()
            overridePendingTransition(R.anim.stay, R.anim.slide_down)
        }
        // Returning true consumes the long press; the false return in the 24-hour case lets the
        // ordinary click fire as well.
        return true
    }

    /**
     * Opens the name panel only when an address is resolved; accept stays disabled until the name
     * watcher sees text.
     */
    private fun onFavButtonClick() {
        if (selectedAddress != null) {
            llContent.visibility = View.GONE
            llFav.visibility = View.VISIBLE
            btnVolver.visibility = View.GONE
            mBtnAccept.isEnabled = false
            mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
            tvAccept.text = getString(R.string.saveFavorite)
        }
    }

    /**
     * Shows the favorites panel when there is at least one favorite; otherwise a single-button
     * dialog with an empty callback says the list is empty.
     */
    private fun onFavListClick() {
        if (favorites.size > 0) {
            llContent.visibility = View.GONE
            llButtons.visibility = View.GONE
            llFavOptions.visibility = View.VISIBLE
        } else {
            val addFavoriteAlert = ConfirmDialog(
                this@SelectAddressActivity, null,
                getString(R.string.favListIsEmpty), false,
                getString(R.string.btnAccept),
                ResultCallback { }
            )
            addFavoriteAlert.show()
        }
    }

    /**
     * In rename mode, closing returns to the favorites list and leaves rename mode; in both cases
     * the accept card ends up enabled with its normal label.
     */
    private fun onCloseFavClick() {
        llFav.gone()
        if (!editingFavorite) {
            llContent.visibility = View.VISIBLE
            btnVolver.visibility = View.VISIBLE
            mBtnAccept.isEnabled = true
            mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnEnable))
        } else {
            editingFavorite = false
            llButtons.gone()
            llFavOptions.show()
            etNameFav.setText("")
        }
        btnVolver.show()
        tvAccept.text = getString(R.string.accept)
        mBtnAccept.isEnabled = true
        mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnEnable))
    }

    private fun onCloseFavOptionsClick() {
        llFavOptions.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        llButtons.visibility = View.VISIBLE
    }

    fun setLoading(show: Boolean) {
        mViewLoading.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Reveals the map and marker on the first position and sets markerPosition at once, so lookups
     * have a position before any camera idle; the camera move then leads to onCenterChanged.
     */
    private fun updateLocation(lat: Double, lng: Double) {
        mapFragment?.view?.show()
        ivMarker.show()
        loadMarkerImage(currentAddressText ?: "")
        markerPosition = LatLng(lat, lng)
        moveCamera(LatLng(lat, lng), defaultZoom)
    }

    /**
     * Cancels the task held in bannerItem, if any, and then resolves the address under the marker.
     */
    fun refreshAddress() {
        bannerItem?.cancel()
        resolveMarker()
    }

    /**
     * p0 is the tapped row's index in favorites; it opens the name panel in rename mode, with
     * accept disabled until the name changes.
     */
    override fun onEditFavorite(p0: Int) {
        editingFavorite = true
        favoriteIndex = p0

        llFavOptions.gone()
        llFav.show()
        llButtons.show()
        btnVolver.gone()
        tvAccept.text = getString(R.string.saveFavorite)

        mBtnAccept.isEnabled = false
        mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
    }

    /**
     * geocodedLatLng is set before the camera moves, so the camera idle that follows keeps the
     * favorite button hidden at this spot; the route state is cleared and then rebuilt by that
     * idle.
     */
    override fun onFavoriteSelected(position: Int) {
        llFavOptions.visibility = View.GONE
        llContent.visibility = View.VISIBLE
        llButtons.visibility = View.VISIBLE
        mFavButton.invisible()

        val latLng = LatLng(
            favorites[position].getLatitude().toDouble(),
            favorites[position].getLongitude().toDouble()
        )
        geocodedLatLng = latLng
        updateLocation(latLng.latitude, latLng.longitude)

        selectedAddress = null
        mBtnAccept.isEnabled = false
        mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
        distanceMeters = -1L
        durationSeconds = -1L
        mAddress.setText(R.string.txtLoadingAdtress)
        mEstimate.text = ""
    }

    /**
     * Takes a single fix: it hides the loading overlay and any permission snackbar, stores the
     * origin, moves the map there and stops further updates.
     */
    override fun onNewLocation(location: Location) {
        // Ubicación actualizada
        setLoading(false)
        snackbar?.let {
            if (it.isShown) it.dismiss()
        }

        val pos = LatLng(location.latitude, location.longitude)
        initialLatLng = pos

        // Mover cámara a la nueva posición
        updateLocation(initialLatLng!!.latitude, initialLatLng!!.longitude)
        locationHelper!!.stopLocationUpdates()
    }

    /**
     * Status 0 means success. timeText takes durationText when present; otherwise it is built from
     * the seconds, so 125 s gives "2m:5s", and with no text and zero seconds it stays empty.
     */
    override fun onRouteEstimate(status: Int, distance: Long, distanceText: String, duration: Long, durationText: String?) {
        if (status == 0) {
            mEstimate.text = "${getString(R.string.estimate)} $durationText ($distanceText)"

            timeText = ""
            if (durationText != null) {
                timeText += durationText
            } else if (duration > 0) {
                timeText = "${duration / 60}m:${duration % 60}s"
            }

            this.distanceText = distanceText
            distanceMeters = distance
            durationSeconds = duration

            mBtnAccept.isEnabled = true
            mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnEnable))
        } else {
            // On failure the route stays unknown, so the long press does nothing until a later
            // estimate succeeds.
            distanceMeters = -1L
            durationSeconds = -1L
            Toast.makeText(this, R.string.routeNotFound, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Asks for confirmation; a true result deletes by the favorite's id and reloads, which also
     * closes the panel if the list becomes empty.
     */
    override fun onDeleteFavorite(position: Int) {
        val message = getString(R.string.alertDeleteFavorite, favorites[position].name)
        val addFavoriteAlert = ConfirmDialog(
            this@SelectAddressActivity, null, message,
            true, null,
            ResultCallback { result ->
                if (result as Boolean) {
                    RenvaTroApplication.instance.deleteDestinationAddress(favorites[position].id)
                    loadFavorites()
                }
            }
        )
        addFavoriteAlert.show()
    }

    /**
     * Cancels the previous estimate so only the latest marker position reports back; the origin is
     * 0.0, 0.0 until a fix arrives.
     */
    fun estimateRoute() {
        routeTask?.cancel()
        val origin = initialLatLng
        routeTask = RouteEstimateTask(
            this,
            origin?.latitude ?: 0.0,
            origin?.longitude ?: 0.0,
            markerPosition.latitude,
            markerPosition.longitude
        ).also {
            it.start()
        }
    }

    /**
     * Expects predictionsAdapter to exist already, since it is attached to the list here;
     * getMapAsync leads later to onMapReady.
     */
    protected open fun findAndInitViews() {
        mAddress = findViewById(R.id.tvAddress)
        mEstimate = findViewById(R.id.tvEstimate)
        mViewLoading = findViewById(R.id.rl_location_loading)
        mTxtLoading = findViewById(R.id.tv_location_loading)
        mBtnCenter = findViewById(R.id.btnCenter)
        mBtnAccept = findViewById(R.id.cv_accept)
        btnVolver = findViewById(R.id.cv_back)
        mFavButton = findViewById(R.id.btnFavCenter)
        ivMarker = findViewById(R.id.iv_marker)

        llContent = findViewById(R.id.ll_content)
        llFav = findViewById(R.id.ll_etNameFav)
        btnCerrar = findViewById(R.id.btnCerrar)
        etNameFav = findViewById(R.id.etNameFav)
        tvAccept = findViewById(R.id.tvEnviar)
        llBtnFav = findViewById(R.id.btnFav)
        llFavOptions = findViewById(R.id.ll_favOptions)
        llButtons = findViewById(R.id.ll_btns)
        btnCerrarFavOptions = findViewById(R.id.btnCerrarFav)

        rvFav = findViewById(R.id.rv_fav)
        cvMapAddress = findViewById(R.id.cv_map_address)
        cvInputAddress = findViewById(R.id.cv_input_address)
        etInputAddress = findViewById(R.id.et_input_address)
        listViewPredictions = findViewById(R.id.lvResultados)

        listViewPredictions.adapter = predictionsAdapter
        findViewById<LinearLayout>(R.id.ll_card_favAddres)
            .setBackgroundColor(RenvaTroApplication.mAppConfigData.onMyWayColor)

        mapFragment = supportFragmentManager.findFragmentById(R.id.f_map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        // Accept is enabled only for a non-empty name; a name of only spaces counts as non-empty
        // here and is trimmed when saved.
        etNameFav.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val isEmpty = etNameFav.text.toString().isEmpty()
                mBtnAccept.setCardBackgroundColor(
                    getColor(if (isEmpty) R.color.colorBtnDisable else R.color.colorBtnEnable)
                )
                mBtnAccept.isEnabled = !isEmpty
            }
        })

        mBtnAccept.isEnabled = false
        mTxtLoading.setText(R.string.load_user_location)

        cvMapAddress.setOnClickListener { showInputMode() }
        // Debounces the search: each edit cancels the pending job and starts a 500 ms wait, so
        // typing "calle" quickly yields one search. The job reads searchText when it runs, so it
        // always searches the latest text.
        etInputAddress.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {
                searchText = s.toString()
                searchJob.cancel()
                if (searchText.isEmpty() || searchText.isBlank()) {
                    listViewPredictions.gone()
                } else {
                    // Wait for typing to pause before searching
                    searchJob = CoroutineScope(Dispatchers.Main).launch {
                        delay(500)
                        searchPredictions(searchText)
                    }
                }
            }
        })
        listViewPredictions.setOnItemClickListener { _, _, position, _ ->
            showAddressDetails(position)
        }
    }

    /**
     * position indexes the predictions from the last stored response; a response without a
     * location is ignored, and otherwise the camera moves to the place, which later triggers the
     * address lookup.
     */
    private fun showAddressDetails(position: Int) {
        val placeId = addressResult!!.getPredictions()[position].getPlaceId()
        AddressLookup.fetchPlaceDetails(placeId) { details ->
            val location = details?.getLocation()
            if (location != null) {
                clearSearchResults()
                moveCamera(
                    LatLng(location.getLatitude().toDouble(), location.getLongitude().toDouble()),
                    defaultZoom
                )
            }
        }
    }

    /**
     * One branch restarts location after the settings dialog was accepted; the others read JSON
     * from the result, either a place geometry or a saved destination, and move the map there.
     * Parse errors in those branches are swallowed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1 -> when (resultCode) {
                Activity.RESULT_OK -> {
                    Log.i(TAG, "User agreed to make required mCurrentLocation settings changes.")
                    locationHelper!!.checkPermissionAndStart()
                }
                Activity.RESULT_CANCELED -> {
                    Log.i(TAG, "User chose not to make required mCurrentLocation settings changes.")
                }
            }
            1000 -> try {
                if (resultCode == Activity.RESULT_OK) {
                    val gson = Gson()
                    val bounds = gson.fromJson(
                        data?.getStringExtra("GEOMETRY"),
                        PlaceDetails::class.java
                    )

                    // With no viewport the camera centers on the point at the default zoom; with
                    // one, it fits the southwest–northeast box with no padding.
                    if (bounds.getViewport() == null) {
                        updateLocation(
                            bounds.getLocation().getLatitude().toDouble(),
                            bounds.getLocation().getLongitude().toDouble()
                        )
                    } else {
                        val northeast = LatLng(
                            bounds.getViewport().getNortheast().getLatitude().toDouble(),
                            bounds.getViewport().getNortheast().getLongitude().toDouble()
                        )
                        val southwest = LatLng(
                            bounds.getViewport().getSouthwest().getLatitude().toDouble(),
                            bounds.getViewport().getSouthwest().getLongitude().toDouble()
                        )

                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(
                                LatLngBounds(southwest, northeast), 0
                            )
                        )
                    }

                    // Clears the previous selection; the camera idle after the move resolves the
                    // new address.
                    selectedAddress = null
                    mFavButton.invisible()
                    mBtnAccept.isEnabled = false
                    mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
                    distanceMeters = -1L
                    durationSeconds = -1L
                    mAddress.setText(R.string.txtLoadingAdtress)
                    mEstimate.text = ""
                }
            } catch (e: Exception) {
                // A malformed result leaves the current selection untouched
            }
            1001 -> if (resultCode == Activity.RESULT_OK) {
                try {
                    val gson = Gson()
                    val marker = gson.fromJson(
                        data?.getStringExtra("DESTINATION_ADDRESS"),
                        DestinationAddress::class.java
                    )

                    // Centers on the returned destination and, as above, clears the route so the
                    // next camera idle rebuilds it.
                    updateLocation(marker.latitude,
                        marker.longitude)

                    selectedAddress = null
                    mFavButton.invisible()
                    mBtnAccept.isEnabled = false
                    mBtnAccept.setCardBackgroundColor(getColor(R.color.colorBtnDisable))
                    distanceMeters = -1L
                    durationSeconds = -1L
                    mAddress.setText(R.string.txtLoadingAdtress)
                    mEstimate.text = ""
                } catch (e: Exception) {
                    // A malformed result leaves the current selection untouched
                }
            }
        }
    }

    /**
     * Closes with the same slide-down transition that is used after tracking starts.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.stay, R.anim.slide_down)
    }

    /**
     * The order matters: predictionsAdapter must exist before findAndInitViews attaches it, and
     * the location helper is created before onResume calls resetUi.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_panic_follows)
        Log.d(TAG, "onCreate")

        initBaseViews()
        predictionsAdapter = PredictionsAdapter(this, predictionsList, true)

        findAndInitViews()
        setupClickListeners()

        locationHelper = CurrentLocationHelper(this, this, 3000L, false)

        // The device code goes into every marker bitmap; the account image URL is built from the
        // account and user ids.
        deviceCode = RenvaTroApplication.instance.getDeviceIdentifier() ?: ""
        currentAddressText = ImageUrls.instance.buildCuentaImageUrl(
            RenvaTroApplication.mAppConfigData.getAccountId(),
            RenvaTroApplication.mAppGlobalData.usuiId
        )
    }

    /**
     * Stops location updates so the helper does not keep reporting after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        locationHelper?.stopLocationUpdates()
    }

    /**
     * When permission is granted, location updates start. When it is denied, the snackbar action
     * opens the app-details settings screen and sets retryLocation, so onResume restarts location
     * after the user comes back.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.i(TAG, "onRequestPermissionResult")
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.size <= 0) {
                Log.i(TAG, "User interaction was cancelled.")
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationHelper!!.startLocationUpdates()
            } else {
                showSnackbar(R.string.permission_denied_explanation, R.string.settings) {
                    retryLocation = true
                    val intent = Intent().apply {
                        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        data = Uri.fromParts(
                            "package",
                            "com.renvatro.android.PanicAssistant",
                            null
                        )
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Runs resetUi only when retryLocation is set, which happens on the first resume and after a
     * trip to settings, and then clears the flag.
     */
    override fun onResume() {
        super.onResume()
        if (retryLocation) {
            resetUi()
            retryLocation = false
        }
    }
}
