/*
 * Shows one vehicle's GPS track between two chosen dates on a Google Map and lets the user step
 * through it or play it back point by point. The flow runs from the start button to loadPositions,
 * which fetches the positions over HTTP, then to drawRoute, which places one marker per position,
 * and then to the seek bar and the playback coroutine. The positions list, the positionMarkers
 * list and currentPosition are shared by all of these, and the two lists stay index-aligned. The
 * map arrives asynchronously in onMapReady, and it must be ready before a response is drawn,
 * because mGoogleMap is lateinit.
 */
package features.tvehicles.detail

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import permissions.ServerUrls
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.GpsPosition
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil
import com.renvatro.android.smartpanicsNG.domain.awcc.VehiclePositionsResponse
import app.vehicles.map.VehiclesMapFragment
import databinding.VehicleDetailMapBinding
import datepicker.DatePicker
import datepicker.DatePickerListener
import marker.VehicleMarkerView
import http.HttpRequest
import http.ResponseCallback
import ui.viewextensions.setGone
import ui.viewextensions.setVisible
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VehicleDetailMapFragment : Fragment(), OnMapReadyCallback {

    companion object {
        private val TAG = VehicleDetailMapFragment::class.java.simpleName

        /**
         * Stores only the Movil under "MOVIL", so fragments built here read 0 for both interval
         * arguments in onCreate.
         */
        @JvmStatic
        fun newInstance(movil: Movil) = VehicleDetailMapFragment().apply {
            arguments = Bundle().apply { putSerializable("MOVIL", movil) }
        }
    }

    /**
     * Must be non-null once onCreate has run, because createMarker, createIcon and loadPositions
     * dereference it with !!.
     */
    private var movil: Movil? = null
    /**
     * Marker positions in route order, used only to fit the camera to the whole track.
     */
    private val routeLatLngs = mutableListOf<LatLng>()

    /**
     * Positions ordered oldest first after loadPositions reverses the response; index i here
     * matches index i in positionMarkers.
     */
    private var positions = mutableListOf<GpsPosition>()
    private val positionMarkers = mutableListOf<Marker>()

    /**
     * Zoom used by moveCamera. It starts at 13.8, is reset to 13.8 when playback starts, is raised
     * to at least 12.8 on a seek, and takes the map's own zoom after a route finishes loading.
     */
    private var zoomLevel = 13.8f
    private lateinit var fromDateButton: TextView
    private lateinit var toDateButton: TextView
    private lateinit var seekBarDistance: AppCompatSeekBar
    private lateinit var positionIndexText: TextView
    private lateinit var loading: RelativeLayout

    private var fromDate: Date? = null
    private var toDate: Date? = null

    private lateinit var mGoogleMap: GoogleMap
    private lateinit var mapFragment: SupportMapFragment

    private var isPlaying = false
    /**
     * Stays false until the first route is drawn, so seek bar changes are ignored before any
     * markers exist.
     */
    private var isFirstLoad = false
    /**
     * Set when onPause interrupts playback, so onResume knows to restart it.
     */
    private var resumePlayback = false
    private val isAllowed = true
    /**
     * Index of the selected point, shared by playback, the seek bar and the info label.
     */
    private var currentPosition = 0
    /**
     * Delayed job that resets the other markers' icons after a seek; a new seek or a redraw
     * cancels it.
     */
    private var positionAnimationJob: Job? = null
    private var playbackJob: Job? = null

    /**
     * Passed to VehicleMarkerView when icons are drawn; both come from the fragment arguments and
     * default to 0.
     */
    private var gpsIntervalSeconds = 0
    private var alarmIntervalSeconds = 0

    /**
     * True means the to-date picker is open (toDateButton passes true), and false means the
     * from-date picker.
     */
    protected var isFromPicker = false

    /**
     * Writes the picked date into whichever bound isFromPicker selects, then refreshes both button
     * labels; cancelling leaves both dates unchanged.
     */
    private val datePickerListener = object : DatePickerListener {
        override fun onDateSelected(date: Date) {
            if (!isFromPicker) {
                fromDate = date
            } else {
                toDate = date
            }
            updateDateLabels()
        }

        override fun onCancel() {
            // nothing
        }
    }
    private lateinit var btnCerrar: ImageView
    private lateinit var llMenuConf: LinearLayout
    private lateinit var cvMapa: CardView
    private lateinit var btnInfo: CardView
    private lateinit var btnPlay: CardView
    private lateinit var btnPause: CardView
    private lateinit var btnAllPositions: CardView
    private lateinit var btnComenzar: CardView
    private lateinit var tvFechas: TextView
    private lateinit var llInfo: LinearLayout


    /**
     * Format of the date bounds sent in the request filter; the display format is used only on
     * screen.
     */
    private val serverDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    private val displayDateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
    private lateinit var binding: VehicleDetailMapBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        // The cast throws if "MOVIL" is missing, so the fragment cannot start without a vehicle.
        arguments?.let { bundle ->
            movil = (bundle.getSerializable("MOVIL") as Movil)
            gpsIntervalSeconds = bundle.getInt("TIEMPO_GPS", 0)
            alarmIntervalSeconds = bundle.getInt("TIEMPO_ALARMA", 0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = VehicleDetailMapBinding.inflate(inflater, container, false)
        // Runs after inflate because it reads the views from binding; it also requests the map,
        // which arrives later in onMapReady.
        bindViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnCerrar.setOnClickListener {
            // Acts as a back button. It closes the map card or the info panel first, and only then
            // hides the detail container in the parent. The parent must be a VehiclesMapFragment, or
            // the cast throws.
            when {
                cvMapa.isShown -> {
                    cvMapa.visibility    =   View.GONE
                    llMenuConf.visibility=   View.VISIBLE
                }
                llInfo.isShown -> {
                    llInfo.visibility     =   View.GONE
                    llMenuConf.visibility   =   View.VISIBLE
                    btnComenzar.visibility  =   View.VISIBLE
                }
                else -> {
                    (parentFragment as VehiclesMapFragment).onClose()
                }
            }

        }

        btnComenzar.setOnClickListener {
            // The request is asynchronous, so the map card is shown at once while the loading
            // overlay stays up until the response arrives.
            loadPositions()
            // Shows both date labels on two lines; trimIndent removes the indentation from the raw
            // string.
            tvFechas.text =
                ("""
                 ${fromDateButton.text}
                 ${toDateButton.text}
                 """.trimIndent())

            llMenuConf.visibility    =   View.GONE
            cvMapa.visibility   =   View.VISIBLE
        }
        // Opens the info panel and hides the start button; btnCerrar reverses both.
        btnInfo.setOnClickListener {
            llMenuConf.visibility    =   View.GONE
            llInfo.visibility   =   View.VISIBLE
            btnComenzar.visibility  =   View.GONE         }


        // dates
        toDate = Date()
        // The default range is the last 24 hours, ending now.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE, -1)
        fromDate = calendar.time
        fromDateButton.setOnClickListener { showDatePicker(false) }
        toDateButton.setOnClickListener { showDatePicker(true) }
        // Playback resumes from currentPosition rather than from the start.
        btnPlay.setOnClickListener {
            showPlayButton()
            startPlayback()
        }
        btnPause.setOnClickListener {
            stopPlayback()
        }
        // Returns to the whole-route view with the index at 0, and clears the playing state and
        // the play and pause buttons.
        btnAllPositions.setOnClickListener {
            resetPlayback()
            stopPlayback()
        }
        // Must run after both dates are set, because formatting a null date throws.
        updateDateLabels()

    }

    /**
     * Animates through the points from currentPosition to the end, selecting one point about every
     * 1.1 seconds. The loop ends when the job is cancelled or the last point is reached. The check
     * on context is done only once, at the start.
     */
    private fun startPlayback() {
        if (context == null) {
            return
        }

        // Cancels any earlier run so two loops never advance currentPosition at the same time.
        playbackJob?.cancel()
        playbackJob = lifecycleScope.launch(Dispatchers.Main) {
            zoomLevel = 13.8f
            isPlaying = true

            // The loop element and currentPosition advance together, so marker and
            // positions[currentPosition] always refer to the same point.
            for (marker in positionMarkers.subList(currentPosition, positions.size)) {
                if (!isActive) {
                    isPlaying = false
                    break
                }

                // Puts the previous point back to the unselected icon before highlighting the
                // current one.
                if (currentPosition > 0) {
                    val previousMarker = positionMarkers[currentPosition - 1]
                    val previousIcon =
                        createIcon(positions[currentPosition - 1], 0, false)
                    activity?.runOnUiThread { previousMarker.setIcon(previousIcon) }
                }

                val currentMarker = marker
                val icon = createIcon(positions[currentPosition], 0, true)
                activity?.runOnUiThread {
                    updatePositionInfo()
                    // Progress is index plus one, and the seek bar listener ignores this change
                    // because isPlaying is true.
                    seekBarDistance.progress = currentPosition + 1
                    currentMarker.setIcon(icon)
                    moveCamera(currentMarker.position)
                }

                delay(100L)

                // On the last point, stopPlayback cancels this job, so the following delay ends
                // the coroutine.
                if (isActive && currentPosition != positions.size - 1) {
                    currentPosition++
                } else {
                    activity?.runOnUiThread { stopPlayback() }
                }

                // The 100 ms delay plus this 1 s delay set the pace between points.
                delay(1_000L)
            }
        }
    }

    private fun showPlayButton() {
        btnPlay.setGone()
        btnPause.setVisible()
    }

    private fun updateMarkerIcon(marker: Marker, icon: BitmapDescriptor) {
        activity?.runOnUiThread { marker.setIcon(icon) }
    }


    /**
     * fitBounds throws on an empty list, so the view is reset only once a route exists; the job is
     * cancelled in either case.
     */
    private fun resetPlayback() {
        playbackJob?.cancel()
        if (routeLatLngs.isNotEmpty()) {
            fitBounds(routeLatLngs)
            currentPosition = 0
            seekBarDistance.progress = 0
            positionIndexText.text = getString(R.string.start_route)
        }
    }

    /**
     * Cancels the loop and swaps the pause button back to play; currentPosition is kept so
     * playback can resume there.
     */
    private fun stopPlayback() {
        playbackJob?.cancel()
        isPlaying = false
        btnPlay.setVisible()
        btnPause.setGone()
    }

    /**
     * Produces text such as "<from label>:", two tabs, and then the date in dd/MM/yyyy HH:mm. Both
     * dates must be non-null.
     */
    private fun updateDateLabels() {
        val fromText = String.format(
            "%s:\t\t%s",
            resources.getString(R.string.from),
            displayDateFormat.format(fromDate)
        )
        val toText = String.format(
            "%s:\t\t%s",
            resources.getString(R.string.to),
            displayDateFormat.format(toDate)
        )
        fromDateButton.text = fromText
        toDateButton.text = toText
    }

    /**
     * Selects the point at newPosition after a seek. It highlights that point's marker, centres
     * the camera on it, and 200 ms later resets every other marker to the unselected icon.
     */
    @SuppressLint("SetTextI18n")
    private fun updatePosition(newPosition: Int) {
        Log.d(TAG, "updatePosition")

        // Cancels a pending reset from an earlier seek so it cannot overwrite the new selection.
        positionAnimationJob?.cancel()
        currentPosition = newPosition
        val marker = positionMarkers[newPosition]
        val pos = positions[currentPosition]
        val address = pos.direccion
        val shortAddress = if (address != null && address.contains(",")) {
            address.substring(0, address.indexOf(","))
        } else null

        updatePositionInfo()

        if (context != null) {
            marker.setIcon(createIcon(pos, 0, true))

            // Keeps the seek view from staying zoomed further out than 12.8.
            if (zoomLevel < 12.8f) {
                zoomLevel = 12.8f
            }

            moveCamera(marker.position)

            // This job runs in its own scope rather than lifecycleScope, so only a later
            // updatePosition or drawRoute cancels it.
            positionAnimationJob = CoroutineScope(Dispatchers.Main).launch {
                delay(200L)
                positionMarkers.forEachIndexed { index, mapMarker ->
                    val position = positions[index]
                    if (index != currentPosition) {
                        updateMarkerIcon(mapMarker, createIcon(position, 0, false))
                    }
                }
            }
        }
    }

    /**
     * Builds the status line for positions[currentPosition], so currentPosition must be a valid
     * index.
     */
    private fun updatePositionInfo() {
        val currentPos = positions[currentPosition]
        // The date is parsed from rawFechaHoraGPS only when fechaHoraGPS is non-empty; a parse
        // failure leaves the date text empty instead of throwing.
        val eventDateText = if (currentPos.fechaHoraGPS.isNullOrEmpty().not()) {
            val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            try {
                displayDateFormat.format(inputFormat.parse(currentPos.rawFechaHoraGPS))
            } catch (e: Exception) {
                ""
            }
        } else {
            ""
        }

        // For example, index 4 of 12 positions at speed 60 gives "5 / 12 - 60km/h - " followed by
        // the date.
        val infoLabel =
            "${currentPosition + 1} / ${positions.size} - ${positions[currentPosition].velocidad}km/h - $eventDateText"
        positionIndexText.text = infoLabel
    }

    /**
     * Creates one marker per position: type 1 for the first, type 2 for the last and type 0
     * otherwise. A single position matches the first branch and gets type 1.
     */
    private fun buildMarkers() {
        for (i in positions.indices) {
            val markerType = when (i) {
                0 -> 1
                positions.size - 1 -> 2
                else -> 0
            }
            val marker = createMarker(positions[i], markerType)
            // Appending in the same loop keeps routeLatLngs and positionMarkers index-aligned with
            // positions.
            routeLatLngs.add(marker.position)
            positionMarkers.add(marker)
        }
    }

    /**
     * The marker is flat and is placed on the map immediately. The !! requires addMarker to return
     * a marker.
     */
    private fun createMarker(position: GpsPosition, type: Int): Marker {
        val latLng = LatLng(position.latitud.toDouble(), position.longitud.toDouble())
        val markerOptions = MarkerOptions()
            .position(latLng)
            .flat(true)

        // Without an attached context the marker keeps the default icon and anchor.
        context?.let {
            markerOptions.icon(
                BitmapDescriptorFactory.fromBitmap(
                    VehicleMarkerView.createMarkerIcon(
                        position,
                        it,
                        true,
                        gpsIntervalSeconds,
                        alarmIntervalSeconds,
                        false,
                        type,
                        movil!!.nombre,
                        position.rumbo
                    )
                )
            )
            // The anchor at 90% of the icon height puts the point near the bottom of the drawn
            // icon.
            markerOptions.anchor(0.5f, 0.9f)
        }

        return mGoogleMap.addMarker(markerOptions)!!
    }

    /**
     * Draws the icon used when a point is selected or deselected. requireContext throws if the
     * fragment is detached.
     */
    private fun createIcon(
        position: GpsPosition,
        type: Int,
        isSelected: Boolean,
    ): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(
            VehicleMarkerView.createMarkerIcon(
                position, requireContext(), true, gpsIntervalSeconds, alarmIntervalSeconds,
                false, type, movil!!.nombre, position.rumbo, isSelected
            )
        )
    }

    /**
     * Used when the request fails or the response can't be parsed. isAllowed is always true, so
     * both callers take the first branch: the map is cleared, zoomed out to level 5 around the
     * current centre over 2.5 s, and the seek bar is hidden.
     */
    private fun showRoute(showRouteInfo: Boolean) {
        if (showRouteInfo) {
            mGoogleMap.clear()

            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                mGoogleMap.cameraPosition.target,
                5.0f
            )
            mGoogleMap.animateCamera(cameraUpdate, 2_500, null)

            positionIndexText.text = getString(R.string.save_screen)
            seekBarDistance.visibility = View.GONE
        } else {
            positionIndexText.text = ""
        }
    }

    /**
     * The lists and the map are cleared before buildMarkers; otherwise new markers would be
     * appended after the old ones and indices would no longer match positions.
     */
    private fun drawRoute() {
        positionAnimationJob?.cancel()
        positionMarkers.clear()
        routeLatLngs.clear()
        mGoogleMap.clear()

        buildMarkers()
        resetPlayback()

        // Enables the seek bar listener only now that markers exist.
        isFirstLoad = true
        // After the map finishes loading, the zoom the fit produced becomes the zoom for later
        // camera moves.
        mGoogleMap.setOnMapLoadedCallback {
            zoomLevel = mGoogleMap.cameraPosition.zoom
        }
    }

    /**
     * Jumps the camera without animation, so playback steps don't queue animations.
     */
    private fun moveCamera(latLng: LatLng) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel)
        mGoogleMap.moveCamera(cameraUpdate)
    }

    /**
     * Animates over 300 ms to a box containing every point, with 200 px of padding. build throws
     * on an empty list.
     */
    private fun fitBounds(latLngList: List<LatLng>) {
        val builder = LatLngBounds.Builder()
        latLngList.forEach(builder::include)
        val bounds = builder.build()
        val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 200)
        mGoogleMap.animateCamera(cameraUpdate, 300, null)
    }

    /**
     * R.id.map must be a SupportMapFragment in the child fragment manager, or the cast throws.
     */
    private fun bindViews() {
        mapFragment = childFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        seekBarDistance = binding.seekBarDistance
        positionIndexText = binding.positionIndexText
        loading = binding.loading
        fromDateButton = binding.fromDateButton
        toDateButton = binding.toDateButton
        btnCerrar  = binding.btnCerrar
        llMenuConf = binding.llMenuConf
        cvMapa = binding.cvMapa
        btnInfo = binding.btnInfo
        btnComenzar = binding.btnComenzar
        tvFechas = binding.tvFechas
        llInfo = binding.llInfo
        btnPlay = binding.btnPlay
        btnPause = binding.btnPause
        btnAllPositions = binding.btnAllPositions


    }

    /**
     * Requests the positions for movil between fromDate and toDate, then replaces positions and
     * redraws the route on success.
     */
    private fun loadPositions() {
        loading.setVisible()

        val server = "${RenvaTroApplication.mAppServerData.port}"
        // The filter and sort are JSON arrays, URI-encoded into the query. The request asks for
        // page 1, limit 100, newest first by gps_tRawfechahora, so a longer range returns only its
        // most recent 100 points.
        val link = RenvaTroApplication.mAppServerData.ip + ":" + server +
            "/Rest/Search/TGPosicionesGPS?page=1&start=0&limit=100&filter=" +
            Uri.encode(
                "[{\"property\":\"fechaDesde\",\"value\":\"" + serverDateFormat.format(fromDate) +
                    "\"},{\"property\":\"fechaHasta\",\"value\":\"" + serverDateFormat.format(toDate) +
                    "\"},{\"property\":\"gps_idCuenta\",\"value\":\"${movil!!.cuentaId}\"}]"
            ) +
            "&sort=" +
            Uri.encode("[{\"property\":\"gps_tRawfechahora\",\"direction\":\"DESC\"}]")
        val urlTmp = link + ServerUrls.getQuerySuffix(false)
        val authToken = RenvaTroApplication.mAppConfigData.loginToken
        HttpRequest(urlTmp, authToken, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                // The callback may arrive after the fragment has been detached, and then its views
                // must not be touched.
                if (activity == null) {
                    return
                }

                loading.setGone()
                if (success) {
                    seekBarDistance.visibility = View.VISIBLE
                    try {
                        val result = Gson().fromJson(response, VehiclePositionsResponse::class.java)
                        if (result.rows != null) {
                            // The response comes newest first; reversing it in place makes index 0
                            // the oldest point, which suits playback.
                            positions = result.rows
                            positions.reverse()

                            // With N points the bar runs from 0 to N. Progress 0 means the
                            // whole-route view, and progress k selects index k - 1, so for N = 10
                            // a progress of 10 selects index 9.
                            seekBarDistance.max = positions.size
                            seekBarDistance.progress = 0
                            currentPosition = 0
                            seekBarDistance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                                    // User seeks are handled only while playback is stopped and
                                    // after a route has been drawn.
                                    if (!isPlaying && isFirstLoad) {
                                        if (progress == 0) {
                                            resetPlayback()
                                        } else {
                                            updatePosition(progress - 1)
                                        }
                                    }
                                }

                                override fun onStartTrackingTouch(seekBar: SeekBar) {
                                    // nothing
                                }

                                override fun onStopTrackingTouch(seekBar: SeekBar) {
                                    // nothing
                                }
                            })
                            // A response whose rows are null leaves the previous route and
                            // positions in place.
                            drawRoute()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A parse failure is handled like a failed request.
                        showRoute(isAllowed)
                    }
                } else {
                    showRoute(isAllowed)
                }
            }
        }).execute()
    }

    /**
     * Opens the picker for one bound. The to-date picker starts at toDate, can't go earlier than
     * fromDate, and is capped at now. The from-date picker starts at fromDate and is capped at
     * toDate.
     */
    protected fun showDatePicker(isFromPicker: Boolean) {
        this.isFromPicker = isFromPicker
        val builder = DatePicker.DatePickerBuilder(requireContext())
            .setListener(datePickerListener)
            .setInitialDate(if (this.isFromPicker) toDate else fromDate)
        // Only the to-date picker has a lower limit; the from-date picker has none.
        if (this.isFromPicker) {
            builder.setMinDate(fromDate)
        }

        // The value passed here comes only from the two branch results, toDate or now.
        builder.setMaxDate(
            if (!this.isFromPicker) {
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.HOUR, -1)
                toDate
            } else {
                Date()
            }
        )
        builder.build().show()
    }

    /**
     * Sets the map reference that createMarker, the camera helpers and showRoute depend on, and
     * limits zoom to the range 2 to 22.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mGoogleMap = googleMap
        mGoogleMap.uiSettings.isCompassEnabled = false
        mGoogleMap.setMaxZoomPreference(22F)
        mGoogleMap.setMinZoomPreference(2F)
    }

    /**
     * Restarts playback only if onPause interrupted it, continuing from the saved currentPosition.
     */
    override fun onResume() {
        super.onResume()
        if (resumePlayback) {
            resumePlayback = false
            showPlayButton()
            startPlayback()
        }
    }

    /**
     * Stops the coroutine while the fragment is paused and records that it should restart on
     * resume.
     */
    override fun onPause() {
        super.onPause()
        if (isPlaying) {
            stopPlayback()
            resumePlayback = true
        }
    }
}
