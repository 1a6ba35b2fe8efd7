/*
 * Shows the members of a group as avatar markers on a Google Map. When a marker is tapped, it
 * shows a card with the member's name, position time, photo and distance from this device. Control
 * runs from onCreateView to bindViews, which requests the map; onMapReady configures the map and
 * calls loadGroupData, whose server response fills members and, when location permission is
 * granted and a provider is on, calls buildMarkers. buildMarkers creates one Picasso Target per
 * member in members order, and getImages starts their image loads five at a time; each Target
 * callback adds its own marker, so members, targets, markers, cont and cursor must stay in step.
 * checkMarkersAdded moves the camera once every member has a marker, and onPause cancels all
 * pending image loads.
 */
package app.groupmap

import permissions.CircleTransformation
import permissions.ServerUrls

import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment

import api.ApiClient
import auth.AuthProvider
import marker.AvatarFactory
import network.RequestMode
import com.google.maps.android.SphericalUtil
import app.location.DrawableUtils
import app.location.ImageUrls
import http.HttpRequest
import http.ResponseCallback
import app.tasks.TimestampedTask

import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Account
import com.renvatro.android.smartpanicsNG.domain.GroupMember
import com.renvatro.android.smartpanicsNG.domain.Position
import com.renvatro.android.smartpanicsNG.domain.model.DeviceAccount
import com.renvatro.android.smartpanicsNG.domain.model.DeviceAccountList
import com.renvatro.android.smartpanicsNG.features.tgroup.ConfigureGroupFragment
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberFragment
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

/**
 * Shows the members of the group and their last positions on a map.
 */
class GroupMapFragment : Fragment(), OnMapReadyCallback,
    GoogleMap.OnMarkerClickListener {

    companion object {
        private val TAG = GroupMapFragment::class.java.simpleName
    }

    private var photoImage: ImageView? = null
    private var refreshImage: ImageView? = null
    private var closeLayout: LinearLayout? = null
    private var infoLayout: LinearLayout? = null
    private var distanceLayout: LinearLayout? = null
    private var detailLayout: LinearLayout? = null
    private var nameTextView: TextView? = null
    private var errorTextView: TextView? = null
    private var distanceTextView: TextView? = null
    private var dateTextView: TextView? = null
    private var infoCard: CardView? = null
    private var mainLayout: CardView? = null
    private var listButton: CardView? = null
    private var refreshButton: CardView? = null
    private var errorLayout: RelativeLayout? = null
    private var progressLayout: RelativeLayout? = null
    private var retryButton: AppCompatButton? = null
    private var configureListButton: AppCompatButton? = null
    /**
     * Set by onMarkerClick when another member's distance is wanted. It lets fetchLastLocation
     * update the distance text, or fall back to requestLastPosition when the fused provider has no
     * location.
     */
    private var waitingPosition: Boolean = false
    /**
     * Position of the member last tapped. buildDistanceText measures from locationPlace to this
     * point, so onMarkerClick must set it before updateDistanceText runs.
     */
    private var destinationPlace: LatLng? = null
    /**
     * This device's own position, from the fused provider or from the server's newest stored
     * position. onMapReady also uses it to center the camera when it arrives before the map.
     */
    private var locationPlace: LatLng? = null
    private var locationRequest: HttpRequest? = null
    private var mapFragment: SupportMapFragment? = null
    private var lastLocationTask: TimestampedTask? = null
    /**
     * Member of the last clicked marker; onMarkerClick sets it even to null. The info card click
     * and createMemberFragment dereference it with !!.
     */
    private var selectedMember: GroupMember? = null
    /**
     * Markers actually placed on the map. checkMarkersAdded compares its size with members to know
     * when every image callback of the build has finished.
     */
    private val markers = ArrayList<Marker>()
    /**
     * Position computed for the last member in buildMarkers. checkMarkersAdded zooms to it when
     * the group has exactly one member.
     */
    private var lastPlace: LatLng? = null

    /**
     * Replaced whole by each successful loadGroupData response. Index i here matches index i in
     * targets, which getImages relies on.
     */
    private var members: MutableList<GroupMember> = mutableListOf()

    private var map: GoogleMap? = null

    /**
     * Strong references to the Picasso Targets, one per member in members order. Picasso holds
     * targets only weakly, so this list keeps each load's callback alive until it fires.
     */
    private val targets = ArrayList<Target>()
    /**
     * False between onPause and onResume. buildMarkers, getImages and the image callbacks check it
     * before touching the map.
     */
    private var mIsViewActive = true
    /**
     * Count of finished image callbacks in the current build; it decides when the next batch of
     * five is requested.
     */
    private var cont = 0
    /**
     * Index of the first member in the batch most recently requested from a callback.
     */
    private var cursor = 0

    override fun onDestroy() {
        super.onDestroy()
        // System.gc only asks the runtime for a collection; it does not force one.
        System.gc()
    }

    override fun onResume() {
        super.onResume()
        mIsViewActive = true
    }

    override fun onPause() {
        super.onPause()
        // The view is marked inactive before cancelling, so any callback that still arrives
        // cancels again instead of adding a marker.
        mIsViewActive = false
        cancelImageTargets()
        System.gc()
    }

    /**
     * Cancels the Picasso request of each Target created by addImageMarker for the current build.
     */
    fun cancelImageTargets() {
        for (t in targets) {
            Picasso.get().cancelRequest(t)
        }
    }

    /**
     * Fetches up to 1000 accounts filtered by the configured GrupoId and CuentaId. It opens the
     * member screen for the first parsed row whose IMEI equals this device's identifier. The JSON
     * filter is URL-encoded before it is appended, and the server query suffix goes last. The info
     * card uses this when the tapped member is this device itself.
     */
    fun openMemberByImei() {
        val baseUrl = "${RenvaTroApplication.mAppServerData.getIp()}:" +
                "${(RenvaTroApplication.mAppServerData.getPort()).toString()}"
        var url = baseUrl + "/rest/search/smartpaniccuenta?limit=1000" + "&" + "filter=" +
                Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication
                    .mAppConfigData.getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication
                    .mAppConfigData.getAccountId() + "}]")

        val version: String = ServerUrls.getQuerySuffix(false)

        url += version

        HttpRequest(
            url,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    // The fragment may be detached by the time the response arrives; then neither
                    // views nor the fragment manager are touched.
                    if (activity == null) {
                        return
                    }
                    if (success) {
                        try {
                            val responseJson = JSONObject(response)
                            val rows = responseJson.getJSONArray("rows")
                            val objectsCount = rows.length()

                            for (i in 0 until objectsCount) {
                                val account = Account()
                                val rowJson = rows.getJSONObject(i)
                                // Rows that parseJson rejects are skipped, and the loop continues.
                                val ok = account.parseJson(rowJson)
                                if (ok && account.imei == RenvaTroApplication.instance.getDeviceIdentifier()) {
                                    // The parent must be a ModuleHostFragment. Any other parent,
                                    // or none, makes this line throw, which the catch below only
                                    // logs, so nothing opens.
                                    val rootView = (parentFragment as ModuleHostFragment).requireView()
                                    val v = rootView.findViewById<View>(R.id.host_info_layout)
                                    v?.setVisibility(View.INVISIBLE)
                                    // createMemberFragment reads selectedMember for the type and
                                    // image URL, so this relies on a marker click having set it.
                                    ModuleHostFragment.navigator.replaceAndAddToBackStack(
                                        parentFragmentManager, createMemberFragment(account)
                                    )
                                    // Stops at the first match. A failed request or a response
                                    // with no matching row leaves the screen unchanged.
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            },
            RequestMode.HYBRID
        ).execute()
    }

    /**
     * Wires the buttons. bindViews has already run from onCreateView, so every view field used
     * with !! here is set.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        retryButton!!.setOnClickListener { v ->
            loadGroupData()
        }

        configureListButton!!.setOnClickListener { v ->
            ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager, ConfigureGroupFragment())
        }

        infoLayout!!.setOnClickListener { v ->
            if (selectedMember!!.type == 3) {
                // A tracked account without an IMEI has nothing to open, so the tap is ignored.
                if (selectedMember!!.cuentasegumiento.imei.length == 0) {
                    return@setOnClickListener
                }
                // For other devices, the detail Account is copied from data already downloaded.
                // When the member is this device (isMapMe), openMemberByImei fetches the account
                // from the server instead.
                if (!selectedMember!!.cuentasegumiento.isMapMe) {
                    val ca = Account()
                    ca.acc  = selectedMember!!.cuentasegumiento.accuracy
                    ca.bateria  = selectedMember!!.cuentasegumiento.bateria
                    ca.cuentaId = selectedMember!!.cuentasegumiento.cuentaId
                    ca.envioAudioAuto  = selectedMember!!.cuentasegumiento.envioAudioAuto
                    ca.envioVideoAuto  = selectedMember!!.cuentasegumiento.envioVideoAuto
                    ca.fecha  = selectedMember!!.cuentasegumiento.fechaHora
                    ca.groupEnabled  = selectedMember!!.cuentasegumiento.groupEnabled
                    ca.habilitarMultimedia  = selectedMember!!.cuentasegumiento.habilitarMultimedia
                    ca.id  = selectedMember!!.cuentasegumiento.id
                    ca.imei  = selectedMember!!.cuentasegumiento.imei
                    ca.lat  = selectedMember!!.cuentasegumiento.latitud
                    ca.lon  = selectedMember!!.cuentasegumiento.longitud
                    ca.nombre  = selectedMember!!.cuentasegumiento.nombre
                    ca.pushToken  = selectedMember!!.cuentasegumiento.pushToken
                    ca.telefono  = selectedMember!!.cuentasegumiento.telefono
                    // usucNombre receives the same name as nombre.
                    ca.usucNombre  = selectedMember!!.cuentasegumiento.nombre
                    ca.usuiId  = selectedMember!!.cuentasegumiento.usuiId
                    ca.usuiIdCuenta  = selectedMember!!.cuentasegumiento.usuiIdCuenta
                    ca.vel  = selectedMember!!.cuentasegumiento.velocidad
                    ModuleHostFragment.navigator.replaceAndAddToBackStack(
                        parentFragmentManager, createMemberFragment(ca)
                    )
                } else {
                    openMemberByImei()
                }
            }
        }

        closeLayout!!.setOnClickListener { v -> infoCard!!.visibility = View.GONE }

        listButton!!.setOnClickListener { v ->
            ModuleHostFragment.navigator.replace(
                parentFragmentManager,
                GroupListFragment()
            )
        }

        // Disables and greys the refresh button until loadGroupData's success branch restores it.
        // It also clears the map so old markers do not stay beside the reloaded ones. The map must
        // already have been set by onMapReady.
        refreshButton!!.setOnClickListener { v ->
            refreshButton!!.isEnabled = false
            refreshImage!!.imageTintList = ColorStateList.valueOf(Color.GRAY)
            infoCard!!.visibility = View.GONE
            map!!.clear()
            loadGroupData()
        }
    }

    /**
     * Asks the fused provider for its cached last location, and returns at once when neither fine
     * nor coarse location is granted. When a location arrives, it becomes locationPlace, and the
     * distance is refreshed if a tapped member is waiting. When the provider has none and a member
     * is waiting, requestLastPosition asks the server instead. With waitingPosition false, as on
     * the call from onCreateView, it only stores the location.
     */
    @SuppressLint("MissingPermission")
    private fun fetchLastLocation() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        // lastLocation completes asynchronously, so locationPlace may still be null when
        // onMapReady runs.
        val task = LocationServices.getFusedLocationProviderClient(requireContext()).lastLocation
        task.addOnSuccessListener { loc ->
            if (loc != null) {
                this@GroupMapFragment.locationPlace =
                    LatLng(loc.latitude, loc.longitude)
                if (this@GroupMapFragment.waitingPosition) {
                    updateDistanceText()
                }
            } else if (this@GroupMapFragment.waitingPosition) {
                requestLastPosition()
            }
        }
    }

    /**
     * Starts the device location lookup before inflating, so it may finish in time for
     * onMapReady's first camera move. It then binds the views, which also requests the map.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreate")

        fetchLastLocation()

        lastLocationTask = TimestampedTask(ApiClient.getInstance(), AuthProvider.getInstance())

        val view = inflater.inflate(R.layout.gm_fragment_group_map, container, false)

        bindViews(view)

        // The permission prompt is shown only when the vp1 pager is not on its first page; a host
        // without Home's pager (FragmentHolderActivity) counts as not on it.
        if ((requireActivity().findViewById<View>(R.id.vp1) as? CustomSwipeViewPager)?.currentItem != 0) {
            showLocationPermissionDialog()
        }

        return view
    }

    /**
     * Shows a non-cancelable explanation only when neither location permission is granted;
     * accepting requests both at once with request code 300. Because the request goes through the
     * activity, the result reaches the activity's permission callback, not this fragment's.
     */
    private fun showLocationPermissionDialog() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                requireContext(),
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            val builder = AlertDialog.Builder(requireContext())
            builder
                .setMessage(R.string.panic_permission)
                .setCancelable(false)
                .setPositiveButton(R.string.accept) { dialog, id ->
                    dialog.dismiss()
                    // The dialog can outlive the fragment, and requireActivity would throw once
                    // the fragment is detached.
                    if (isAdded) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                            ),
                            300
                        )
                    }
                }
            val dialog = builder.create()
            dialog.show()
        }
    }

    /**
     * True when either the GPS or the network provider is on. buildMarkers and loadGroupData both
     * require this before placing markers.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = RenvaTroApplication
            .instance.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
    }

    /**
     * Runs once the map requested in bindViews is ready. The first group load starts here, so the
     * first markers are never built before a map exists, and later uses of map!! depend on this
     * having run.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        // If the fused location arrived first, the camera starts centered on this device at zoom
        // 10.
        if (locationPlace != null) {
            map!!.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    locationPlace!!,
                    10f
                )
            )
        }
        map!!.uiSettings.isMapToolbarEnabled = false
        // Zoom is kept within levels 2 to 19.
        map!!.setMaxZoomPreference(19.0f)
        map!!.setMinZoomPreference(2.0f)
        map!!.setOnMarkerClickListener(this@GroupMapFragment)

        loadGroupData()
    }

    /**
     * Animates the camera to a box holding every marker. LatLngBounds.Builder.build throws when
     * nothing was included, so at least one marker is needed. checkMarkersAdded calls this only
     * after all markers exist.
     */
    private fun fitMarkersBounds() {

        val boundsBuilder = LatLngBounds.Builder()
        for (marker in markers) {
            boundsBuilder.include(marker.position)
        }

        val bounds = boundsBuilder.build()
        // Used both as the edge padding in pixels for newLatLngBounds and as the animation
        // duration in milliseconds, the second argument of animateCamera.
        val padding = 300

        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding)
        val currentMap = map ?: return
        // A single marker gets zoomed out a little once the camera has settled
        val listener: GoogleMap.CancelableCallback? = if (markers.size == 1) {
            object : GoogleMap.CancelableCallback {
                override fun onCancel() {
                }

                override fun onFinish() {
                    // A bounds box around one point zooms the camera in as far as allowed, here up
                    // to 19, so this steps back three levels once that animation finishes.
                    val adjustZoom = CameraUpdateFactory.zoomBy(-3f)
                    map?.animateCamera(adjustZoom)
                }
            }
        } else null
        currentMap.animateCamera(cameraUpdate, padding, listener)
    }

    /**
     * Looks up every view field and the child SupportMapFragment in map_container, then registers
     * this fragment for onMapReady. The layout must contain that child map fragment, or the !!
     * throws.
     */
    fun bindViews(view: View) {
        refreshImage = view.findViewById(R.id.refreshImage)
        photoImage = view.findViewById(R.id.photoImage)
        closeLayout = view.findViewById(R.id.close_layout)
        infoLayout = view.findViewById(R.id.info_layout)
        distanceLayout = view.findViewById(R.id.distance_layout)
        detailLayout = view.findViewById(R.id.detail_layout)
        errorTextView = view.findViewById(R.id.error_text)
        nameTextView = view.findViewById(R.id.name_text)
        distanceTextView = view.findViewById(R.id.distance_text)
        dateTextView = view.findViewById(R.id.date_text)
        infoCard = view.findViewById(R.id.info_card)
        mainLayout = view.findViewById(R.id.main_card)
        refreshButton = view.findViewById(R.id.refresh_button)
        listButton = view.findViewById(R.id.list_button)
        errorLayout = view.findViewById(R.id.layout)
        retryButton = view.findViewById(R.id.retryButton)
        progressLayout = view.findViewById(R.id.progressLayout)
        configureListButton = view.findViewById(R.id.configure_list_button)
        mapFragment =
            childFragmentManager.findFragmentById(R.id.map_container)
                    as SupportMapFragment?
        mapFragment!!.getMapAsync(this@GroupMapFragment)
    }

    /**
     * Fallback for this device's position. It asks the server for the single newest stored
     * position (start 0, limit 1) whose sp_cIMEI equals this device's identifier, then shows the
     * distance to the tapped member.
     */
    private fun requestLastPosition() {
        val port = RenvaTroApplication.mAppServerData.getPort().toString()
        var url = (RenvaTroApplication.mAppServerData.getIp() + ":" + port +
                "/rest/search/p_posicionesSP?start=0&limit=1&filter=" +
                Uri.encode(
                    "[{\"property\":\"sp_cIMEI\",\"value\":\"" + RenvaTroApplication
                        .instance.getDeviceIdentifier() + "\"}]"
                ))
        url += ServerUrls.getQuerySuffix(false)
        android.util.Log.i("UBICACION", url)

        HttpRequest(
            url,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    // A failed request leaves locationPlace and the distance text as they were.
                    if (success) {
                        parseLastPosition(response)
                        // Guards against a null position when parsing failed and no earlier
                        // location was stored.
                        if (locationPlace != null) {
                            updateDistanceText()
                        }
                    }
                }
            },
            RequestMode.HYBRID
        ).execute()
    }

    /**
     * Takes the first row as this device's position and refreshes the distance text. An empty rows
     * array or a malformed row throws inside the try; the exception is logged and locationPlace
     * stays unchanged.
     */
    private fun parseLastPosition(response: String) {
        try {
            val rows = JSONObject(response).getJSONArray("rows")
            val position = Position()
            position.parseJson(rows.getJSONObject(0))
            locationPlace = LatLng(position.latitud.toDouble(), position.longitud.toDouble())
            updateDistanceText()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Measures the great-circle distance in metres from locationPlace to destinationPlace, so both
     * must be set. At 1 km or more it rounds to whole kilometres, otherwise to whole metres. For
     * example, 1499 m gives 1 km and 640.4 m gives 640 m. 999.6 m stays in the metre branch and
     * rounds to 1000 m.
     */
    private fun buildDistanceText(): String {
        val dist = SphericalUtil.computeDistanceBetween(locationPlace, destinationPlace)
        var distanceText: String
        requireContext().getString(R.string.distance_form)
        val kmText = getString(R.string.label_km)
        val meterText = getString(R.string.label_meters)
        val kmsdis = dist / 1000.0

        if (kmsdis >= 1) {
            val kmInt = Math.round(kmsdis).toInt()
            distanceText = "$kmInt $kmText"
        } else {
            val metersDis: Int = Math.round(kmsdis * 1000.0).toInt()
            distanceText = "$metersDis $meterText"
        }

        return distanceText
    }

    /**
     * Stores the server-side usuiId globally when the account belongs to this device. A null imei
     * throws, which loadGroupData's catch turns into the error layout.
     */
    private fun updateOwnUsuiId(account: DeviceAccount) {
        val imei = account.imei!!
        if (imei == RenvaTroApplication.instance.getDeviceIdentifier()) {
            RenvaTroApplication.mAppGlobalData.setUsuiId(account.usuiId)
        }
    }

    /**
     * Adds the marker to the map and tags it with its member so onMarkerClick can find it. It also
     * records the marker for bounds fitting and for the completion count in checkMarkersAdded.
     */
    private fun addMarker(markerOptions: MarkerOptions, member: GroupMember) {
        val marker = map!!.addMarker(markerOptions)
        marker!!.tag = member
        markers.add(marker)
    }

    /**
     * Resets all per-build state before buildMarkers creates new targets. targets must start empty
     * so that targets[i] matches members[i], and cont and cursor must restart at zero for the
     * batch arithmetic.
     */
    private fun clearMarkers() {
        markers.clear()
        map!!.clear()
        targets.clear()
        cont = 0
        cursor = 0
        lastPlace = null
    }

    /**
     * Reads a date written as weekday, month, day, time, the literal GMT with a numeric offset,
     * and year. It rewrites it as day/month/year with hours and minutes. The parser's zone is set
     * to GMT-03:00, while the output uses the device's default zone. Any parse failure is logged
     * and yields Sin datos.
     */
    fun formatDate(fechaOriginal: String): String {
        try {
            val newFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
            val oldFormat = SimpleDateFormat("EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.US)
            val timeZone = TimeZone.getTimeZone("GMT-03:00")
            oldFormat.timeZone = timeZone
            return newFormat.format(oldFormat.parse(fechaOriginal))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "Sin datos"
    }

    /**
     * Turns a dd/MM/yyyy HH:mm text from formatDate into a label. Today and yesterday get the
     * position_date label with Hoy or Ayer plus the time; other days this year get day and short
     * month; older days get the full date. Only the date part is parsed, and the time is taken as
     * the second space-separated piece. Text that does not parse, such as Sin datos, is returned
     * unchanged.
     */
    fun formatRelativeDate(fecha: String): String {
        val format = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val monthFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
        val yearFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val date = try {
            format.parse(fecha)
        } catch (e: ParseException) {
            null
        } ?: return fecha
        val today = Calendar.getInstance()
        val calendar = Calendar.getInstance()
        calendar.time = date
        val sameYear = calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
        return if (sameYear && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
            getString(R.string.position_date) + ": Hoy " + fecha.split(" ")[1]
        } else if (sameYear && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1) {
            getString(R.string.position_date) + ": Ayer " + fecha.split(" ")[1]
        } else if (sameYear) {
            getString(R.string.position_date_month) + monthFormat.format(date) + " " + fecha.split(" ")[1]
        } else {
            getString(R.string.position_date_year) + yearFormat.format(date) + " " + fecha.split(" ")[1]
        }
    }

    /**
     * Called after each marker is added, but acts only once markers and members have the same
     * size, meaning the last image callback of the build has finished. A single member gets a
     * fixed zoom of 15 on lastPlace; several members go through fitMarkersBounds.
     */
    private fun checkMarkersAdded() {

        Log.d(TAG, "checkMarkersAdded")
        if (markers.size != members.size) {
            return
        }
        if (members.size != 1) {
            fitMarkersBounds()
        } else {
            map!!.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    lastPlace!!, 15f
                )
            )
        }
    }

    /**
     * Rebuilds the marker set. It clears the map and batch state, works out a position and name
     * for each member, prepares one Target per member and starts the first image batch. Markers
     * appear only as each image callback fires. While the view is inactive, it only cancels
     * pending loads.
     */
    @SuppressLint("MissingPermission")
    private fun buildMarkers() {

        var lat: Double
        var lng: Double
        var name: String?

        if (mIsViewActive) {
            clearMarkers()
            val membersSize = members.size
            for (j in 0 until membersSize) {
                lat = 0.0
                // Type 3 members carry a tracked account with numeric coordinates. Every other
                // type is read from its pet record, whose coordinates are strings.
                if (members[j].type == 3) {
                    val cuentaseguimiento = members[j].cuentasegumiento
                    val imei = cuentaseguimiento.imei
                    // For this device, the passive provider's last known fix is preferred over the
                    // server's stored coordinates.
                    if (imei == RenvaTroApplication.instance.getDeviceIdentifier()) {
                        val manager = RenvaTroApplication.instance
                            .getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        // A null context skips the permission check. With no last known fix, the
                        // position becomes 0,0, because lat was reset at the top of the loop.
                        if (isLocationEnabled() && (context == null || ContextCompat.checkSelfPermission(
                                requireContext(),
                                android.Manifest.permission.ACCESS_FINE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                                requireContext(),
                                android.Manifest.permission.ACCESS_COARSE_LOCATION
                            ) == PackageManager.PERMISSION_GRANTED)
                        ) {
                            val location =
                                manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER)
                            if (location != null) {
                                lng = location.longitude
                                lat = location.latitude
                            } else {
                                lng = 0.0
                            }
                        } else {
                            lat = cuentaseguimiento.latitud
                            lng = cuentaseguimiento.longitud
                        }
                    } else {
                        lat = cuentaseguimiento.latitud
                        lng = cuentaseguimiento.longitud
                    }
                    name = cuentaseguimiento.nombre
                } else {
                    // An empty coordinate string leaves that coordinate at 0.0. A null one throws
                    // at the !!, which loadGroupData's catch turns into the error layout.
                    lng = 0.0
                    val pet = members[j].pet
                    val latlng = pet.latitud
                    val longlng = pet.longitud
                    if (!latlng!!.isEmpty()) {
                        lat = latlng.toDouble()
                    }
                    if (!longlng!!.isEmpty()) {
                        lng = longlng.toDouble()
                    }
                    name = pet.nombre
                }
                // Overwritten for every member, so after the loop it holds the last member's
                // position.
                lastPlace = LatLng(lat, lng)
                if (context != null)
                    addImageMarker(members[j], lastPlace!!, name)
            }
            // An empty group starts no loads, and checkMarkersAdded never runs, so the camera
            // stays where it was.
            if (members.size != 0) {
                getImages(0)
            }
        } else {
            cancelImageTargets()
        }
    }

    /**
     * Fetches the tracked accounts of the configured group and account, wraps each in a
     * GroupMember, and builds markers when location is usable. The progress view shows until the
     * response arrives. Success shows the main card and re-enables refresh. A failed request, or
     * any exception while parsing or building markers, shows the error layout with the retry
     * button.
     */
    fun loadGroupData() {
        errorLayout!!.visibility = View.GONE
        progressLayout!!.visibility = View.VISIBLE
        val port = RenvaTroApplication.mAppServerData.getPort().toString()
        val url = RenvaTroApplication.mAppServerData.getIp() + ":" + port +
                "/rest/search/spcuentaseguimiento?filter=" +
                Uri.encode("[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication
                    .mAppConfigData.getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication
                    .mAppConfigData.getAccountId() + "}]") +
                ServerUrls.getQuerySuffix(false)
        Log.i("GRUPO", "MAPA $url")

        locationRequest = HttpRequest(
            url,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    // The response can arrive after the fragment is detached; then the views are
                    // left alone.
                    if (activity == null) {
                        return
                    }
                    if (success) {
                        try {
                            val groupResponse = Gson().fromJson(response, DeviceAccountList::class.java)
                            // A fresh list replaces the old one, so members of an earlier load do
                            // not linger when buildMarkers reads it.
                            members = ArrayList()
                            for (account in groupResponse.rows) {
                                account.parseConfig()
                                members.add(GroupMember(account))
                                updateOwnUsuiId(account)
                            }
                            // Markers are built only when fine or coarse permission is
                            // granted and a provider is on. Otherwise members load but the map
                            // stays empty.
                            if (isAdded && (ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    android.Manifest.permission.ACCESS_FINE_LOCATION
                                ) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                                    requireContext(),
                                    android.Manifest.permission.ACCESS_COARSE_LOCATION
                                ) == PackageManager.PERMISSION_GRANTED) && isLocationEnabled()
                            ) {
                                errorTextView!!.visibility = View.GONE
                                buildMarkers()
                            }
                            refreshButton!!.isEnabled = true
                            refreshImage!!.imageTintList = ColorStateList.valueOf(Color.BLACK)
                            errorLayout!!.visibility = View.GONE
                            mainLayout!!.visibility = View.VISIBLE
                            progressLayout!!.visibility = View.GONE
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                            errorLayout!!.visibility = View.VISIBLE
                            mainLayout!!.visibility = View.GONE
                            progressLayout!!.visibility = View.GONE
                        }
                    } else {
                        errorLayout!!.visibility = View.VISIBLE
                        mainLayout!!.visibility = View.GONE
                        progressLayout!!.visibility = View.GONE
                    }
                }
            },
            RequestMode.HYBRID
        )
        locationRequest!!.execute()
    }

    /**
     * Fills and shows the info card for the tapped member, or hides it on a second tap on the same
     * member. Returning true consumes the click, so the map's own info window and camera move do
     * not run.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        val memberClick = marker.tag as GroupMember?
        selectedMember = memberClick
        if (memberClick != null) {
            val device = memberClick.cuentasegumiento
            if (device != null) {
                // A second click on the same member hides the info card
                if (infoCard!!.isShown && nameTextView!!.text.toString() == device.nombre) {
                    infoCard!!.visibility = View.GONE
                    return true
                }
                nameTextView!!.setText(device.nombre?.replace("<>", "") ?: "")
                // formatDate turns the stored date into dd/MM/yyyy HH:mm, and formatRelativeDate
                // turns that into the Hoy, Ayer, month or year label. A date that cannot be read
                // ends as Sin datos.
                val formatDate = formatRelativeDate(formatDate(device.fechaHora.toString()))
                dateTextView!!.text = formatDate

                val imageUrl = ImageUrls.buildImageUrl(selectedMember!!)

                // Skipping both memory and disk caches means each tap downloads the photo again. A
                // failed load shows the device icon tinted grey.
                Picasso.get().load(imageUrl)
                    .error(getTintedDrawable(R.drawable.ic_device, Color.GRAY)!!)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(photoImage)

                var dPlace: LatLng
                // Coordinates that cannot be converted fall back to the marker's own position,
                // which for this device may be a live fix.
                try {
                    dPlace =
                        LatLng(
                            device.latitud.toDouble(),
                            device.longitud.toDouble()
                        )
                } catch (e: java.lang.Exception) {
                    dPlace = LatLng(marker.position.latitude, marker.position.longitude)
                }

                destinationPlace = dPlace

                val imei = device.imei!!
                // Distance is shown only for other members; for this device the row is hidden.
                // Because fetchLastLocation answers asynchronously, the distance can appear after
                // the card does.
                if (imei != RenvaTroApplication.instance.getDeviceIdentifier()) {
                    distanceLayout!!.visibility = View.VISIBLE
                    waitingPosition = true
                    fetchLastLocation()
                } else {
                    distanceLayout!!.visibility = View.GONE
                }

                infoCard!!.visibility = View.VISIBLE
            }
        }

        return true
    }

    /**
     * Wraps and mutates the drawable before tinting, so the tint stays on this instance and is not
     * shared with other users of the same resource. Returns null when getDrawable does.
     */
    private fun getTintedDrawable(id: Int, color: Int): Drawable? {
        var drawable =
            ContextCompat.getDrawable(requireContext(), id)
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable)
            DrawableCompat.setTint(drawable.mutate(), color)
        }
        return drawable
    }

    /**
     * Needs both locationPlace and destinationPlace set. Callers reach it only after a marker
     * click set destinationPlace and a location was stored.
     */
    private fun updateDistanceText() {
        val distanceText = buildDistanceText()
        distanceTextView!!.text = distanceText
        distanceTextView!!.visibility = View.VISIBLE
    }

    /**
     * Packs the account, the member type and its image URL as arguments for GroupMemberFragment,
     * under DEVICE_OBJECT, TYPE_OBJECT and URL.
     */
    private fun createMemberFragment(account: Account): Fragment {
        val fragment = GroupMemberFragment()
        val args = Bundle()
        args.putParcelable("DEVICE_OBJECT", account)
        // The type and image URL come from selectedMember, not from account, so selectedMember must be
        // set before this is called.
        args.putInt("TYPE_OBJECT", selectedMember!!.type)
        val url: String = ImageUrls.buildImageUrl(selectedMember!!)
        args.putString("URL", url)
        fragment.arguments = args
        return fragment
    }

    /**
     * Loads the image cropped to a circle, bypassing memory and disk caches, into a Target whose
     * callbacks add the marker.
     */
    private fun loadTarget(target: Target, urlString: String) {
        Picasso.get().load(urlString)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .transform(CircleTransformation())
            .into(target)
    }

    /**
     * Prepares marker options at the given place and registers a Target that adds the marker when
     * its image load ends. A successful load uses the photo scaled to 120 by 120 and no name; a
     * failed load passes the name and no bitmap. Both pass cuentasegumiento.rumbo, or 0 when
     * absent, and anchor the icon centred horizontally at 80% of its height. Nothing reaches the
     * map until getImages starts this Target.
     */
    private fun addImageMarker(member: GroupMember, place: LatLng, name: String?) {
        val markerOptions = MarkerOptions()
        markerOptions.position(place)
        val target = object : Target {
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
            override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                Log.d(TAG, "onBitmapFailed mIsViewActive: $mIsViewActive")
                // After onPause, the callback adds nothing; instead it cancels all loads and
                // resets the completion count.
                if (mIsViewActive) {
                    val ctx = context
                    if (ctx != null) {
                        val avatarBitmap = AvatarFactory.createMarkerBitmap(
                            ctx, null, name,
                            member.cuentasegumiento?.rumbo ?: 0L
                        )

                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(avatarBitmap))
                        markerOptions.anchor(0.5f, 0.8f)
                    }
                    // The marker is added even without a context, then with the default icon.
                    addMarker(markerOptions, member)
                    checkMarkersAdded()

                    synchronized(this) {
                        cont++
                    }

                    // Images are requested in batches of five
                    if (cont % 5 == 4) {
                        // With 12 members, getImages(0) requests 0 to 4. When the fourth callback
                        // makes cont 4, cursor becomes 5 and 5 to 9 are requested. When cont
                        // reaches 9, members 10 and 11 follow.
                        cursor += 5
                        getImages(cursor)
                    }
                } else {
                    cancelImageTargets()
                    cont = 0
                }
            }

            override fun onBitmapLoaded(loadedBitmap: Bitmap, from: Picasso.LoadedFrom) {
                if (mIsViewActive && context != null) {

                    val bitmap = DrawableUtils.scaleBitmap(loadedBitmap, 120, 120)

                    val ctx = context
                    if (ctx != null) {
                        val avatarBitmap = AvatarFactory.createMarkerBitmap(
                            ctx, bitmap, null,
                            member.cuentasegumiento?.rumbo ?: 0L
                        )

                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(avatarBitmap))
                        markerOptions.anchor(0.5f, 0.8f)
                    }
                    addMarker(markerOptions, member)
                    checkMarkersAdded()

                    synchronized(this) {
                        cont++
                    }

                    // Same batch step as in onBitmapFailed, so successes and failures both count
                    // toward the next batch.
                    if (cont % 5 == 4) {
                        cursor += 5
                        getImages(cursor)
                    }
                } else {
                    cancelImageTargets()
                    cont = 0
                }
            }
        }
        targets.add(target)
    }

    /**
     * Starts image loads from start up to the next index that ends a group of five (4, 9, 14, and
     * so on) or the end of the list, whichever comes first. For example, start 0 loads 0 to 4 and
     * start 5 loads 5 to 9. targets must already hold a Target for each index, as buildMarkers
     * arranges. Does nothing while the view is inactive.
     */
    fun getImages(start: Int) {

        Log.d(TAG, "getImages: $start")

        if (mIsViewActive) {
            val end = members.size
            for (i in start until end) {

                val member = members[i]
                val imageUrl = ImageUrls.buildImageUrl(member)
                val target = targets[i]
                loadTarget(target, imageUrl)

                if (i % 5 == 4) {
                    break
                }
            }
        }
    }
}
