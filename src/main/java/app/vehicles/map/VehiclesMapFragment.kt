/*
 * Shows the account's vehicles as markers on a Google map, with status and per-vehicle filters, an
 * info card and a menu of detail screens for the selected vehicle. Setup is a chain: onViewCreated
 * binds the views and asks for the map, onMapReady calls setupViews, and setupViews calls
 * loadSettings, which reads two timing parameters and then calls loadVehicles. loadVehicles (or
 * fallbackLoadVehicles if its request fails) fills vehicles and vehicleItems and calls
 * drawVehicles. drawVehicles rebuilds markers and visibleVehicles from the selected states and
 * filters. Marker clicks set selectedIndex, and the detail, command and share handlers read
 * visibleVehicles[selectedIndex].
 */
package app.vehicles.map

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback
import com.google.android.gms.maps.StreetViewPanorama
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil
import com.renvatro.android.smartpanicsNG.domain.awcc.MovilesResponse
import com.renvatro.android.smartpanicsNG.domain.awcc.VehicleState
import com.renvatro.android.smartpanicsNG.domain.model.ParametersResponse
import com.renvatro.android.smartpanicsNG.domain.model.Table_Param
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.tvehicles.ParkingModeAdapter
import permissions.ServerUrls
import geofence.list.GeofenceListFragment
import filters.StateFilterAdapter
import filters.DeviceFilterAdapter
import features.tvehicles.detail.VehicleDetailMapFragment
import vehicledetail.VehicleInfoFragment
import app.events.EventsFragment
import app.remotecommands.RemoteCommandsFragment
import app.remotecommands.CommandsListener
import app.remotecommands.AccountListener
import app.remotecommands.SecondaryListener
import sentcommands.SentCommandsFragment
import vehicles.VehicleFilter
import awcc.AlarmAvailability
import marker.VehicleMarkerView
import ui.viewextensions.gone
import ui.viewextensions.visible
import ui.viewextensions.setInvisible
import alerts.AlertSender
import http.HttpRequest
import http.ResponseCallback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Besides being the screen, the fragment is the map and Street View ready callback, the marker
 * click listener, and the listener that RemoteCommandsFragment and SentCommandsFragment call back
 * through onSuccess, onClose and onHistoryRequested.
 */
class VehiclesMapFragment : Fragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, CommandsListener, SecondaryListener, AccountListener, OnStreetViewPanoramaReadyCallback {

    private lateinit var mLayDisabledModule: View
    private lateinit var mLayMain: RelativeLayout
    private lateinit var btnCloseInfo: ImageView
    private lateinit var ivStreetView: ImageView
    private lateinit var btnCerrarStreetView: ImageView
    private var mapFragment: SupportMapFragment? = null
    private lateinit var mStreetView: SupportStreetViewPanoramaFragment
    private var googleMap: GoogleMap? = null
    private lateinit var mRetryView: RelativeLayout
    private lateinit var mLoadingView: RelativeLayout
    private lateinit var mBtnRetry: AppCompatButton
    private lateinit var mBtnRefresh: AppCompatButton
    private lateinit var mBtnMapType: AppCompatButton
    private lateinit var llFilter: LinearLayout
    private lateinit var llFilterList: LinearLayout
    private lateinit var llFilterMoviles: LinearLayout
    private lateinit var ivFilter: ImageView
    private lateinit var ivFilterMoviles: ImageView
    private lateinit var ivCloseFiltro: ImageView
    private lateinit var ivCloseFilterMoviles: ImageView
    private lateinit var listStatusMoviles: RecyclerView
    private lateinit var listMoviles: RecyclerView
    private lateinit var listMovilesParking: RecyclerView
    private lateinit var cvInfo: CardView
    private lateinit var cvConf: CardView
    private lateinit var tvName: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var tvPosition: TextView
    private lateinit var cvConfView: CardView
    private lateinit var cvContentMap: CardView
    private lateinit var tvTitle: TextView
    private lateinit var btnCloseConf: ImageView
    private lateinit var llInfo: LinearLayout
    private lateinit var llEvents: LinearLayout
    private lateinit var llGeofence: LinearLayout
    private lateinit var llCommands: LinearLayout
    private lateinit var llPositions: LinearLayout
    private lateinit var flMoviles: FrameLayout
    private lateinit var btnShare: ImageView
    private lateinit var cardLayoutFrame: RelativeLayout
    private lateinit var llCommandSent: LinearLayout

    /**
     * Read by loadSettings from the server parameter "tiempogps" and passed with alarmLifeTime to
     * calculateState and createMovilIcon; it stays 0 until that parameter loads or when its value
     * does not parse.
     */
    private var gpsTimeout: Int = 0
    /**
     * Read from the server parameter "tg_tiempovidaalarma"; it is 0 when the value does not parse,
     * and it is used the same way as gpsTimeout.
     */
    private var alarmLifeTime: Int = 0
    private var statusAdapter: StateFilterAdapter? = null
    private var vehiclesAdapter: DeviceFilterAdapter? = null
    private var parkingAdapter: ParkingModeAdapter? = null
    /**
     * Vehicles from the last successful response, sorted by linea + numeroCuenta; the load methods
     * replace the whole list on each response.
     */
    private var vehicles: MutableList<Movil> = ArrayList()
    /**
     * One VehicleFilter per distinct movilId. Each one carries the vehicle and its filterState
     * from the vehicle filter list; drawVehicles reads it to decide what to draw.
     */
    private var vehicleItems: MutableList<VehicleFilter> = ArrayList()
    /**
     * Snapshot of vehicleItems taken by onRefreshClick, so that setupVehicleList can carry each
     * vehicle's filterState over to the reloaded items.
     */
    private var previousVehicleItems: ArrayList<VehicleFilter> = ArrayList()
    private var statusItems: ArrayList<VehicleState> = ArrayList()
    /**
     * Indexes into statusItems, not state codes; drawVehicles maps each one through
     * statusItems[index].state.
     */
    private var selectedStates: MutableList<Int> = ArrayList()
    /**
     * Position of the selected vehicle in visibleVehicles. It is set on marker click and read by
     * every detail, command and share action, so it is only meaningful after a marker has been
     * clicked since the last draw.
     */
    private var selectedIndex: Int = 0
    private var satelliteMapType: Boolean = false
    private lateinit var panorama: StreetViewPanorama
    /**
     * Markers currently on the map, in the same order they were added; fitMarkers and
     * updateMarkerIcons walk this list, and drawVehicles rebuilds it.
     */
    private val markers: MutableList<Marker> = mutableListOf()
    /**
     * Vehicles that passed the state and item filters in the last drawVehicles, in draw order;
     * marker tags point at these same objects.
     */
    private var visibleVehicles: ArrayList<Movil> = ArrayList()

    /**
     * Set by onRefreshClick and cleared by setupVehicleList once the vehicle filter list has been
     * rebuilt with the carried-over filter states.
     */
    private var refreshPending = false

    private var handler: Handler? = null
    /**
     * The marker whose vehicle is shown on the info card, or null; drawVehicles resets it because
     * clearing the map removes every marker.
     */
    private var selectedMarker: Marker? = null
    private var paused = false
    /**
     * When run while the fragment is attached, reloads vehicles on the UI thread, then drops the
     * handler reference.
     */
    private val refreshRunnable : Runnable = Runnable {
        if (activity != null) {
            Log.d(TAG, "Refreshing mobiles")
            requireActivity().runOnUiThread { loadVehicles() }
        }
        handler = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map callback drives the rest of setup: onMapReady calls setupViews, which starts the
        // data loads.
        mapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment?
        mapFragment?.getMapAsync(this)

        mLayDisabledModule = view.findViewById(R.id.lay_disabled_module)
        mLayMain = view.findViewById(R.id.lay_main)

        btnCloseInfo = view.findViewById(R.id.btn_close_info)
        ivStreetView = view.findViewById(R.id.iv_street_view)
        btnCerrarStreetView = view.findViewById(R.id.btn_cerrar_street)
        mRetryView = view.findViewById(R.id.retry_container)
        mBtnRetry = view.findViewById(R.id.btn_reintentar)
        mBtnRefresh = view.findViewById(R.id.btn_refresh_moviles)
        mBtnMapType = view.findViewById(R.id.btn_map_type)
        mLoadingView = view.findViewById(R.id.loading_container)
        llFilter = view.findViewById(R.id.ll_filter)
        llFilterList = view.findViewById(R.id.ll_filter_list)
        llFilterMoviles = view.findViewById(R.id.ll_filtro_moviles)
        ivFilter = view.findViewById(R.id.iv_filter)
        ivFilterMoviles = view.findViewById(R.id.iv_filter_moviles)
        ivCloseFiltro = view.findViewById(R.id.iv_close_filtro)
        ivCloseFilterMoviles = view.findViewById(R.id.iv_close_filter_moviles)
        listStatusMoviles = view.findViewById(R.id.listMovilesFilter)
        listMoviles = view.findViewById(R.id.listMoviles)
        listMovilesParking = view.findViewById(R.id.listMovilesParking)
        cvInfo = view.findViewById(R.id.card_info_layout2)
        cvConf = view.findViewById(R.id.card_info_layout)
        tvName = view.findViewById(R.id.tv_info_moviles)
        tvSpeed = view.findViewById(R.id.tv_info_moviles_vel)
        tvPosition = view.findViewById(R.id.tv_info_moviles_dh)
        cvConfView = view.findViewById(R.id.card_conf_layout)
        cvContentMap = view.findViewById(R.id.card_content_map)
        tvTitle = view.findViewById(R.id.tv_moviles)
        btnCloseConf = view.findViewById(R.id.btn_close_conf)
        llInfo = view.findViewById(R.id.ll_informacion)
        llEvents = view.findViewById(R.id.ll_eventos)
        llGeofence = view.findViewById(R.id.ll_geocercas)
        llCommands = view.findViewById(R.id.ll_comandos)
        llPositions = view.findViewById(R.id.ll_posiciones)
        flMoviles = view.findViewById(R.id.map_moviles)
        btnShare = view.findViewById(R.id.btn_compartir)
        cardLayoutFrame = view.findViewById(R.id.card_layout_frame)
        llCommandSent = view.findViewById(R.id.ll_command_sent)


    }

    /**
     * Result code 2002 reloads the vehicle list; the result code and data are not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2002) {
            loadVehicles()
        }
    }

    override fun onStop() {
        super.onStop()
        handler?.removeCallbacks(refreshRunnable)
    }

    override fun onResume() {
        super.onResume()
        HomeActivity.refreshBanners()
        if (paused) {
                paused = false
        }
    }

    override fun onPause() {
        super.onPause()
        handler?.removeCallbacks(refreshRunnable)
        paused = true
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                     savedInstanceState: Bundle?): View? {

        Log.d(TAG, "onCreate")

        val view: View = inflater.inflate(R.layout.fragment_vehicles_map, container, false)

        return view
    }

    /**
     * Hides the map view until drawVehicles has placed markers, caps zoom at 19, disables the map
     * toolbar and routes marker taps to onMarkerClick before any marker exists.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mapFragment?.view?.setInvisible()
        this.googleMap = googleMap
        this.googleMap?.uiSettings?.isMapToolbarEnabled = false
        this.googleMap?.setMaxZoomPreference(19F)

        this.googleMap?.setOnMarkerClickListener(this)

        setupViews()

        // The !! assumes the layout always has a Street View fragment at R.id.map_street_view;
        // without it this throws NullPointerException.
        mStreetView = (childFragmentManager.findFragmentById(R.id.map_street_view) as SupportStreetViewPanoramaFragment?)!!

        mStreetView.getStreetViewPanoramaAsync(this)
        ivStreetView.setOnClickListener { v -> toggleStreetView(v) }
    }

    /**
     * Requests the vehicle list with a server-side filter that excludes type 3. On success it
     * rebuilds vehicles and vehicleItems and redraws. A parse error shows the retry view, and a
     * failed request hands over to fallbackLoadVehicles.
     */
    fun loadVehicles() {
        mRetryView.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE


        val server = RenvaTroApplication.mAppServerData.port.toString()
        val url = RenvaTroApplication.mAppServerData.ip + ":" + server + "/Rest/search/vehicle?filter=[{\"property\":\"tip_nTipo:NOTININT\",\"value\":\"3\"}]"

        val params = ServerUrls.getQuerySuffix(false)
        val finalUrl = url + params

        val headers = RenvaTroApplication.mAppConfigData.loginToken


        AlertSender().send("Mis moviles /Rest/search/vehicle: $finalUrl")
        Log.d(TAG, "Moviles new filtered call")
        val request = HttpRequest(
            finalUrl, headers,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    // A response that arrives after the fragment has detached is dropped before
                    // any view is touched.
                    if (activity == null) return

                    AlertSender().send("Mis moviles /Rest/search/vehicle: $response")
                    if (success) {
                        try {
                            Log.d(TAG, "response /Rest/Search/vehicle : $response")
                            val gson = Gson()
                            val vehiclesResponse = gson.fromJson(response, MovilesResponse::class.java)
                            vehicles = vehiclesResponse.rows
                            // Sorts by the string concatenation of linea and numeroCuenta,
                            // compared lexically; for example linea "A" with accounts "12" and "9"
                            // gives "A12" before "A9".
                            vehicles.sortWith { first: Movil?, second: Movil? ->
                                (first?.linea + first?.numeroCuenta).compareTo(second?.linea + second?.numeroCuenta)
                            }
                            vehicleItems.clear()
                            // Adds a VehicleFilter only for the first vehicle with each movilId,
                            // so duplicate rows share one filter entry. calculateState still runs
                            // on every row with the current timing values.
                            var i = 0
                            val sz = vehicles.size
                            while (i < sz) {
                                if (!containsVehicleItem(vehicles[i].movilId)) vehicleItems.add(
                                    VehicleFilter(
                                        vehicles[i]
                                    )
                                )
                                vehicles[i].calculateState(gpsTimeout, alarmLifeTime)
                                i++
                            }


                            i = 0
                            val sz2 = vehicleItems.size
                            while (i < sz2) {
                                if (!containsVehicle(vehicleItems[i].movil.movilId)) vehicleItems.removeAt(
                                    i
                                )
                                i++
                            }

                            mRetryView.visibility = View.GONE
                            mLayMain.visibility = View.VISIBLE
                            mLoadingView.visibility = View.GONE
                            drawVehicles(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mRetryView.visibility = View.VISIBLE
                            mLayMain.visibility = View.GONE
                            mLoadingView.visibility = View.GONE
                        }
                    } else {
                        // A failed filtered request retries once without the server-side filter.
                        fallbackLoadVehicles()
                    }
                }
            }
        )
        request.execute()
    }

    /**
     * Fetches the "tiempogps" and "tg_tiempovidaalarma" parameters, then calls loadVehicles so
     * that vehicle states are computed with those values. Any failure shows the retry view and
     * stops the chain.
     */
    fun loadSettings() {
        mRetryView.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        mLayMain.visibility = View.VISIBLE

        val server = RenvaTroApplication.mAppServerData.port.toString()
        val url = RenvaTroApplication.mAppServerData.ip + ":" + server + "/rest/search/t_parametros?filter=" + Uri.encode("[{\"property\":\"par_ccodigo:IN\",\"value\":\"tiempogps,tg_tiempovidaalarma\"}]")

        val params = ServerUrls.getQuerySuffix(false)
        val finalUrl = url + params

        val headers = RenvaTroApplication.mAppConfigData.loginToken


        val request = HttpRequest(
            finalUrl, headers,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    if (activity == null) return

                    AlertSender().send("Mis moviles /rest/search/t_parametros: $response")
                    if (success) {
                        try {
                            val gson = Gson()
                            val parametersResponse = gson.fromJson(response, ParametersResponse::class.java)
                            val it: Iterator<Table_Param> = parametersResponse.rows.iterator()
                            while (it.hasNext()) {
                                val param: Table_Param = it.next()
                                // Codes are matched after trimming control and space characters
                                // and ignoring case. A value that fails to parse becomes 0. A null
                                // iValor throws NullPointerException at !!, and the outer catch
                                // turns that into the retry view.
                                if (param.codigo.trim { it <= ' ' }.equals("tiempogps", ignoreCase = true)) try {
                                    gpsTimeout = param.iValor?.toInt()!!
                                } catch (e: NumberFormatException) {
                                    gpsTimeout = 0
                                }
                                if (param.codigo.trim { it <= ' ' }.equals(
                                        "tg_tiempovidaalarma",
                                        ignoreCase = true
                                    )
                                ) try {
                                    alarmLifeTime = param.iValor?.toInt()!!
                                } catch (e: NumberFormatException) {
                                    alarmLifeTime = 0
                                }
                            }
                            // Runs only after every parameter row has been read, so the reload
                            // sees both timing values.
                            loadVehicles()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mRetryView.visibility = View.VISIBLE
                            mLayMain.visibility = View.GONE
                            mLoadingView.visibility = View.GONE
                        }
                    } else {
                        mRetryView.visibility = View.VISIBLE
                        mLayMain.visibility = View.GONE
                        mLoadingView.visibility = View.GONE
                    }
                }
            }
        )
        request.execute()
    }

    /**
     * Loads every vehicle without the server filter and drops type "3" on the client, so the list
     * matches what the filtered request would return. The rest mirrors loadVehicles, except that a
     * failed request shows the retry view instead of retrying again.
     */
    fun fallbackLoadVehicles() {
        mRetryView.visibility = View.GONE
        mLoadingView.visibility = View.VISIBLE
        mLayMain.visibility = View.VISIBLE

        val server = RenvaTroApplication.mAppServerData.port.toString()
        val url = RenvaTroApplication.mAppServerData.ip + ":" + server + "/Rest/search/vehicle"

        val params = ServerUrls.getQuerySuffix(true)
        val finalUrl = url + params

        val headers = RenvaTroApplication.mAppConfigData.loginToken

        AlertSender().send("Mis moviles /Rest/search/vehicle: $finalUrl")
        Log.d(TAG, "Moviles fallback call")
        val httpRequest = HttpRequest(
            finalUrl, headers,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {
                    if (activity == null) return

                    AlertSender().send("Mis moviles Old /Rest/search/vehicle: $response")
                    if (success) {
                        try {
                            Log.d(TAG, "response /Rest/Search/vehicle : $response")
                            val gson = Gson()
                            val vehiclesResponse = gson.fromJson(response, MovilesResponse::class.java)
                            vehicles = ArrayList()
                            // Filters while copying into a fresh list, so the rows in
                            // vehiclesResponse are left as they are.
                            for (v in vehiclesResponse.rows) {
                                Log.d(TAG, "movil tipo N:" + v.tipnTipo)
                                if (v.tipnTipo != "3") vehicles.add(v)
                            }
                            vehicles.sortWith { first: Movil?, second: Movil? ->
                                (first?.linea + first?.numeroCuenta).compareTo(
                                    (second?.linea + second?.numeroCuenta)
                                )
                            }
                            if (vehicleItems == null) vehicleItems = ArrayList() else vehicleItems.clear()
                            var i = 0
                            val sz = vehicles.size
                            while (i < sz) {
                                if (!containsVehicleItem(vehicles[i].movilId)) vehicleItems.add(
                                    VehicleFilter(
                                        vehicles[i]
                                    )
                                )
                                vehicles[i].calculateState(gpsTimeout, alarmLifeTime)
                                i++
                            }
                            i = 0
                            val sz2 = vehicleItems.size
                            while (i < sz2) {
                                if (!containsVehicle(vehicleItems[i].movil.movilId)) vehicleItems.removeAt(
                                    i
                                )
                                i++
                            }

                            mRetryView.visibility = View.GONE
                            mLayMain.visibility = View.VISIBLE
                            mLoadingView.visibility = View.GONE
                            drawVehicles(true)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mRetryView.visibility = View.VISIBLE
                            mLayMain.visibility = View.GONE
                            mLoadingView.visibility = View.GONE
                        }
                    } else {
                        mRetryView.visibility = View.VISIBLE
                        mLayMain.visibility = View.GONE
                        mLoadingView.visibility = View.GONE
                    }
                }
            }
        )
        httpRequest.execute()
    }

    /**
     * Gate for the whole screen. Unless AlarmAvailability.status() is non-zero and an AWCC user
     * token is present and non-empty, it shows the disabled-module view, hides retry and returns
     * without loading anything or wiring any click handler.
     */
    private fun setupViews() {
        val isNetworkLevelChecked = AlarmAvailability.status() != 0
        val isAppRegistered = RenvaTroApplication.instance.getAwccUserToken() != null &&
                RenvaTroApplication.instance.getAwccUserToken() != ""
        if (!isNetworkLevelChecked || !isAppRegistered) {
            mLayDisabledModule.visibility = View.VISIBLE
            mBtnRetry.visibility = View.GONE
            mLayMain.visibility = View.GONE
            return
        }

        // Starts a vehicle load right away; loadSettings below reloads once the parameters arrive.
        loadVehicles()

        mLayDisabledModule.visibility = View.GONE
        mBtnRetry.setOnClickListener { view -> onRetryClick(view) }
        mBtnRefresh.setOnClickListener { view -> onRefreshClick(view) }
        mBtnMapType.setOnClickListener { view -> onMapTypeClick(view) }
        ivFilter.setOnClickListener { view -> onFilterClick(view) }
        ivCloseFiltro.setOnClickListener { view -> onCloseFilterClick(view) }
        ivFilterMoviles.setOnClickListener { view -> onFilterVehiclesClick(view) }
        ivCloseFilterMoviles.setOnClickListener { view -> onCloseFilterVehiclesClick(view) }
        cvConf.setOnClickListener { view -> onConfClick(view) }
        btnCloseConf.setOnClickListener { view -> onCloseConfClick(view) }
        llInfo.setOnClickListener { view -> onInfoClick(view) }
        llEvents.setOnClickListener { view -> onEventsClick(view) }
        llGeofence.setOnClickListener { view -> onGeofenceClick(view) }
        llCommands.setOnClickListener { view -> onCommandsClick(view) }
        llPositions.setOnClickListener { view -> onPositionsClick(view) }
        btnShare.setOnClickListener { view -> onShareClick(view) }
        btnCloseInfo.setOnClickListener { view -> onCloseInfoClick(view) }
        btnCerrarStreetView.setOnClickListener { view -> onCloseStreetViewClick(view) }

        mLoadingView.visibility = View.GONE

        // Status filter choices; each VehicleState's code matches its index here, and drawVehicles
        // reads it through that index.
        statusItems = ArrayList()
        statusItems.add(VehicleState(getString(R.string.estado_movil), 0))
        statusItems.add(VehicleState(getString(R.string.estado_movil_detenido), 1))
        statusItems.add(VehicleState(getString(R.string.estado_movil_robado), 2))
        statusItems.add(VehicleState(getString(R.string.estado_movil_desactivado), 3))

        // Every status starts selected, so the first draw filters out nothing by state.
        selectedStates = ArrayList()
        selectedStates.add(0)
        selectedStates.add(1)
        selectedStates.add(2)
        selectedStates.add(3)

        Log.d(TAG, "Obteniendo móviles")

        // setupStatusList copies statusItems and selectedStates, so both must be filled before
        // this call.
        setupStatusList()
        loadSettings()
    }

    /**
     * Restarts the full chain from the parameters rather than only the vehicle request.
     */
    private fun onRetryClick(v: View) {
        loadSettings()
    }

    // Refrescar móviles en mapa
    private fun onRefreshClick(v: View) {
        // Hides the info card, because the redraw recreates every marker and the card would no
        // longer match a selection.
        cvInfo.visibility = View.GONE
        refreshPending = true
        // Appends the current items so that setupVehicleList can restore each vehicle's
        // filterState after the reload.
        val it: Iterator<VehicleFilter> = vehicleItems.iterator()
        while (it.hasNext()) {
            val item = it.next()
            previousVehicleItems.add(item)
        }
        loadVehicles()
    }

    // Alternar tipo de mapa satelital o estándar
    private fun onMapTypeClick(v: View) {
        if (satelliteMapType) {
            googleMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
            satelliteMapType = false
        } else {
            googleMap?.setMapType(GoogleMap.MAP_TYPE_SATELLITE)
            satelliteMapType = true
        }
    }

    /**
     * The filter bar and each of the two filter lists take turns: opening a list hides llFilter,
     * and the matching close handler shows it again.
     */
    private fun onFilterClick(v: View) {
        llFilter.visibility = View.GONE
        llFilterList.visibility = View.VISIBLE
    }

    private fun onCloseFilterClick(v: View) {
        llFilterList.visibility = View.GONE
        llFilter.visibility = View.VISIBLE
    }

    private fun onFilterVehiclesClick(v: View) {
        llFilter.visibility = View.GONE
        llFilterMoviles.visibility = View.VISIBLE
    }

    private fun onCloseFilterVehiclesClick(v: View) {
        llFilterMoviles.visibility = View.GONE
        llFilter.visibility = View.VISIBLE
    }

    /**
     * Swaps the main layout for the selected vehicle's option card; onCloseConfClick swaps them
     * back.
     */
    private fun onConfClick(v: View) {
        mLayMain.visibility = View.GONE
        cvConfView.visibility = View.VISIBLE
    }

    private fun onCloseConfClick(v: View) {
        cvConfView.visibility = View.GONE
        mLayMain.visibility = View.VISIBLE
    }

    /**
     * This and the other option handlers show a child screen for visibleVehicles[selectedIndex]
     * inside the R.id.map_moviles container and hide the option card.
     */
    private fun onInfoClick(v: View) {
        val fm = childFragmentManager
        showChildFragment(fm, VehicleInfoFragment.newInstance(visibleVehicles[selectedIndex]))
        cvConfView.visibility = View.GONE
        flMoviles.visibility = View.VISIBLE
    }

    private fun onEventsClick(v: View) {
        val fm = childFragmentManager
        showChildFragment(fm, EventsFragment.newInstance(visibleVehicles[selectedIndex].cuentaId.toString()))
        cvConfView.visibility = View.GONE
        flMoviles.visibility = View.VISIBLE
    }

    private fun onGeofenceClick(v: View) {
        val fm = childFragmentManager
        showChildFragment(fm, GeofenceListFragment.factory.newPetInstance(visibleVehicles[selectedIndex], false))
        cvConfView.visibility = View.GONE
        flMoviles.visibility = View.VISIBLE
    }

    /**
     * Opens the remote commands screen in the full-size command frame. It registers this fragment
     * for the onSuccess, onClose and onHistoryRequested callbacks.
     */
    private fun onCommandsClick(v: View) {
        val dialog = RemoteCommandsFragment.create(
            visibleVehicles[selectedIndex].cuentaId.toString(),
            visibleVehicles[selectedIndex].nombre, true
        )
        dialog.setUiListener(this)
        dialog.setSecondaryListener(this)
        val fm = childFragmentManager
        showFullFragment(fm, dialog)
    }

    private fun onPositionsClick(v: View) {
        val fm = childFragmentManager
        showChildFragment(fm, VehicleDetailMapFragment.newInstance(visibleVehicles[selectedIndex]))
        cvConfView.visibility = View.GONE
        flMoviles.visibility = View.VISIBLE
    }

    /**
     * Shares the selected vehicle's coordinates as a Google Maps link and a Waze navigation link
     * through the system chooser.
     */
    private fun onShareClick(v: View) {
        val urlGoogle = "https://www.google.com/maps?q=" + visibleVehicles[selectedIndex].latitud + "," + visibleVehicles[selectedIndex].longitud
        val urlWaze = "https://waze.com/ul?q=" + visibleVehicles[selectedIndex].latitud + "," + visibleVehicles[selectedIndex].longitud + "&navigate=yes"
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // trimIndent drops the blank first and last lines and the shared five-space indent, so the
        // text becomes "Google Maps: <url>" and "Waze: <url>" on two lines.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "\n     Google Maps: $urlGoogle\n     Waze: $urlWaze\n     ".trimIndent()
        )
        sendIntent.type = "text/plain"
        startActivity(Intent.createChooser(sendIntent, null))
    }

    private fun onCloseInfoClick(v: View) {
        // Volver a pulsar el marcador seleccionado cierra el cartel
        selectedMarker?.let { onMarkerClick(it) }
    }

    /**
     * Resets the Street View button icon and hides the panorama card; toggleStreetView's close
     * branch does the same.
     */
    private fun onCloseStreetViewClick(v: View) {
        ivStreetView.setImageResource(R.drawable.streetviewpngblack)
        cvContentMap.visibility = View.GONE
    }

    /**
     * Linear search over vehicleItems by movilId; the load methods call it once per vehicle, so a
     * rebuild costs time quadratic in the number of vehicles.
     */
    private fun containsVehicleItem(movilId: String): Boolean {
        var i = 0
        val sz = vehicleItems.size
        while (i < sz) {
            if (movilId == vehicleItems[i].movil.movilId) return true
            ++i
        }
        return false
    }

    /**
     * Linear search over vehicles by movilId; true on the first match.
     */
    private fun containsVehicle(movilId: String): Boolean {
        var i = 0
        val sz = vehicles.size
        while (i < sz) {
            if (movilId == vehicles[i].movilId) return true
            ++i
        }
        return false
    }

    /**
     * No markers leaves the camera where it is. Two or more animate to bounds covering all of
     * them. Exactly one zooms to level 15 on it.
     */
    private fun fitMarkers() {
        var builder: LatLngBounds.Builder
        if (markers.isEmpty()) return
            // If there are multiple markers, fit the map bounds to show all of the markers
        else if (markers.size > 1) {
            builder = LatLngBounds.Builder()
            for (m in markers) builder.include(m.position)
            val bounds = builder.build()
            // Padding of 300 px on each edge of the bounds, with a 300 ms animation and no
            // completion callback.
            this.googleMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    bounds,
                    300/* edge padding */
                ), 300, null
            )
        } else {
            // If there is only one marker, zoom in on that marker
            val latLng = markers[0].position
            this.googleMap?.moveCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    15F
                )
            )
        }
    }

    /**
     * Toggles the Street View card. The icon goes blue when the card opens on the selected
     * marker's position and black when it closes.
     */
    private fun toggleStreetView(v: View) {
        if (cvContentMap.visibility == View.VISIBLE) {
            ivStreetView.setImageResource(R.drawable.streetviewpngblack)
            cvContentMap.visibility = View.GONE
        } else {
            // Street view needs a selected marker and a panorama set by onStreetViewPanoramaReady.
            // Without a selected marker it stays closed; without a panorama setPosition throws.
            val marker = selectedMarker ?: return
            ivStreetView.setImageResource(R.drawable.streetviewpngblue)
            val latitude = marker.position.latitude
            val longitude = marker.position.longitude
            panorama.setPosition(LatLng(latitude, longitude))
            cvContentMap.visibility = View.VISIBLE
        }
    }

    /**
     * Clicking the marker whose vehicle name is already on the visible card deselects it. Any
     * other click selects that marker, fills the card and the parking list, and resets all other
     * icons. It returns false, so the map's default marker handling still runs afterwards.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // Every marker gets its Movil as its tag in drawVehicles, so the cast holds for markers
        // added by this fragment.
        val device = marker.tag as Movil
        // The selected marker is recognised by the name on the card, not by marker identity.
        if (cvInfo.isShown && tvName.text.toString() == device.nombre) {
            cvInfo.visibility = View.GONE
            val context = context
            if (context != null) marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    VehicleMarkerView.Companion.createMovilIcon(
                        context,
                        device,
                        gpsTimeout,
                        alarmLifeTime,
                        false,
                        device.rumbo
                    )
                )
            )
            selectedMarker = null
        } else {
            // Called before selectedIndex is updated, but its adapter callback only reads
            // selectedIndex later, on user input, by which time it points at this vehicle.
            showParkingVehicles(device.nombre, device.id)
            tvName.text = device.nombre
            tvTitle.text = device.nombre
            tvSpeed.text = requireContext().getString(R.string.vel) + ": " + device.velocidad + " km/h"
            // Date and time use a fixed pattern with Locale.US, such as "05/03/2024 14:07"; the
            // format call throws if rawFechaHora is not a Date or Number.
            tvPosition.text = requireContext().getString(R.string.position_datetime) + ": " + SimpleDateFormat(
                "dd/MM/yyyy HH:mm", Locale.US
            ).format(
                device.rawFechaHora
            )
            cvInfo.visibility = View.VISIBLE
            val context2 = context
            if (context2 != null) marker.setIcon(
                BitmapDescriptorFactory.fromBitmap(
                    VehicleMarkerView.Companion.createMovilIcon(
                        context2,
                        device,
                        gpsTimeout,
                        alarmLifeTime,
                        true,
                        device.rumbo
                    )
                )
            )
            // The tag is the very object that drawVehicles put into visibleVehicles, and both are
            // rebuilt together, so indexOf finds it.
            selectedIndex = visibleVehicles.indexOf(device)
            selectedMarker = marker
            updateMarkerIcons()
            selectedMarker?.showInfoWindow()
        }
        return false
    }

    /**
     * Redraws every marker except the selected one with its unselected icon. It is skipped when
     * the fragment has no context.
     */
    private fun updateMarkerIcons() {
        for (m in markers) {
            if (m == selectedMarker) continue
            val context = context
            if (context != null) {
                val dev = m.tag as Movil
                m.setIcon(
                    BitmapDescriptorFactory.fromBitmap(
                        VehicleMarkerView.Companion.createMovilIcon(
                            context,
                            dev,
                            gpsTimeout,
                            alarmLifeTime,
                            false,
                            dev.rumbo
                        )
                    )
                )
            }
        }
    }

    /**
     * Builds the vehicle filter list from a Gson deep copy of vehicleItems, so toggles change the
     * copy until the callback copies them back. After a refresh it first restores the earlier
     * filter states and rebuilds the adapter.
     */
    private fun setupVehicleList() {
        // Hacer una copia de vehicleItems para que el adaptador no afecte a los datos
        val typeToken = VehicleItemListType().type
        // The JSON round trip gives new VehicleFilter and Movil objects; a plain list copy would
        // share the items.
        val itemsClone: List<VehicleFilter> =
            Gson().fromJson(
                Gson().toJson(vehicleItems),
                typeToken
            )
        // For each new item, the filterState of the matching previous item by movilId is copied
        // over; when several previous entries match, the last one wins.
        if (refreshPending) {
            val previousItemsClone: List<VehicleFilter> =
                Gson().fromJson(
                    Gson().toJson(previousVehicleItems),
                    typeToken
                )
            var i = 0
            val sz = itemsClone.size
            while (i < sz) {
                var j = 0
                val sz2 = previousItemsClone.size
                while (j < sz2) {
                    // Kotlin equals on the two movilId strings, the same test containsVehicleItem
                    // uses.
                    if (itemsClone[i].movil.movilId.equals(previousItemsClone[j].movil.movilId)) itemsClone[i].filterState =
                        previousItemsClone[j].filterState
                    ++j
                }
                ++i
            }
            val newItemsClone: List<VehicleFilter> =
                Gson().fromJson(
                    Gson().toJson(itemsClone),
                    typeToken
                )
            // vehicleItems becomes a separate copy of itemsClone, so the adapter's list and
            // vehicleItems stay distinct objects.
            vehicleItems = newItemsClone.toMutableList()
            // Forces the adapter below to be rebuilt with the restored states.
            vehiclesAdapter = null
        }
        if (vehiclesAdapter == null) {
            listMoviles.layoutManager = LinearLayoutManager(requireContext())
            vehiclesAdapter = DeviceFilterAdapter(
                requireActivity(),
                itemsClone
            ) {
                // Copies each toggled filterState from the adapter's list back to vehicleItems by
                // movilId, then redraws and closes the info card.
                for (item in vehicleItems) {
                    itemsClone.firstOrNull { it.movil.movilId == item.movil.movilId }
                        ?.let { item.filterState = it.filterState }
                }
                drawVehicles(true)

                // Cerrar cartel
                if (cvInfo.isShown) cvInfo.visibility = View.GONE
            }
            listMoviles.adapter = vehiclesAdapter
            // The flag is cleared before drawVehicles, which calls back into this method;
            // otherwise each redraw would rebuild the adapter and redraw again without end.
            if (refreshPending) {
                refreshPending = false
                drawVehicles(true)
            }
        }
    }

    /**
     * Fills the parking mode list with only the vehicle whose name and id match the clicked one,
     * taken from a deep copy of vehicleItems.
     */
    private fun showParkingVehicles(movilName: String, movilId: String) {
        listMovilesParking.layoutManager = LinearLayoutManager(requireContext())

        // Hacer una copia de vehicleItems para que el adaptador no afecte a los datos
        val typeToken = ParkingVehicleListType().type
        val itemsClone: List<VehicleFilter> =
            Gson().fromJson(
                Gson().toJson(vehicleItems),
                typeToken
            )

        // Mostrar solo el movil seleccionado
        val filteredVehicles: MutableList<VehicleFilter> = ArrayList()
        var i = 0
        val sz = itemsClone.size
        while (i < sz) {
            // Both name and id must match, so this yields zero or one item unless vehicleItems
            // holds more than one entry with that pair.
            if (itemsClone[i].movil.nombre == movilName && itemsClone[i].movil.id == movilId) {
                filteredVehicles.add(itemsClone[i])
            }
            ++i
        }
        // The cast holds because filteredVehicles was built as an ArrayList.
        parkingAdapter = ParkingModeAdapter(
            requireActivity(),
            filteredVehicles as ArrayList<VehicleFilter>
        ) { isChecked ->
            if (!isChecked) return@ParkingModeAdapter

            // Modo Estacionado para el movil seleccionado
            var i = 0
            // Only a checked event acts. It flips parkingLot on the first vehicleItems entry whose
            // name matches the selected vehicle, so unchecking does nothing here.
            val sz = vehicleItems.size
            while (i < sz) {
                if (vehicleItems[i].movil.nombre == visibleVehicles[selectedIndex].nombre) {
                    vehicleItems[i].movil.parkingLot = !vehicleItems[i].movil.parkingLot
                    break
                }
                ++i
            }
        }
        listMovilesParking.adapter = parkingAdapter
    }

    /**
     * Builds the status filter list from copies of statusItems and selectedStates. After any
     * change the adapter's selection replaces selectedStates, the map is redrawn and the info card
     * is closed.
     */
    private fun setupStatusList() {
        listStatusMoviles.layoutManager = LinearLayoutManager(requireContext())

        // Hacer una copia de statusItems
        val statusItemToken = StatusListType().type
        val statusItemsClone: List<VehicleState> =
            Gson().fromJson(
                Gson().toJson(statusItems),
                statusItemToken
            )

        // Hacer una copia de selectedStates
        val selectedStatesToken =
            SelectedStatesListType().type
        val selectedStatesClone: List<Int> =
            Gson().fromJson(
                Gson().toJson(selectedStates),
                selectedStatesToken
            )
        // statusAdapter is assigned before the adapter can fire this callback, so the !! inside it
        // holds.
        statusAdapter = StateFilterAdapter(requireActivity(), statusItemsClone) {
            selectedStates = statusAdapter!!.selectedStates
            drawVehicles(true)

            // Cerrar cartel
            if (cvInfo.isShown) cvInfo.visibility = View.GONE
        }
        // Marks the initial selection on the adapter before it is attached to the list.
        for (state in selectedStatesClone) statusAdapter!!.setSelected(state, true)
        listStatusMoviles.adapter = statusAdapter
    }

    /**
     * Draws a translucent red circle whose radius is the accuracy in metres, as CircleOptions
     * takes it. A zero accuracy gives a circle with no area. It returns null before the map is
     * ready.
     */
    private fun drawAccuracyCircle(center: LatLng, accuracy: Long): Circle? {
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Alpha 50 of 255 keeps the map visible under the circle; the fill and the stroke share
        // this colour.
        fillPaint.color = Color.argb(50, 255, 50, 50)
        val circleOptions = CircleOptions()
            .center(center).radius(accuracy.toDouble())
            .strokeColor(fillPaint.color)
            .strokeWidth(fillPaint.strokeWidth).fillColor(fillPaint.color)
        return googleMap?.addCircle(circleOptions)
    }

    /**
     * Adds a marker with the given bitmap and returns null when the map is not ready yet.
     */
    private fun addVehicleMarker(location: LatLng, markerImage: Bitmap): Marker? {
        // The anchor puts the point 90% of the way down the bitmap, horizontally centred, on the
        // coordinate.
        val markerOptions = MarkerOptions().position(location)
            .icon(BitmapDescriptorFactory.fromBitmap(markerImage))
            .anchor(0.5f, 0.9f)
        return googleMap?.addMarker(markerOptions)
    }

    /**
     * Clears the map and redraws every vehicle that passes both filters: its state is among the
     * selected states and its filterState is 0. Accuracy circles are drawn in one pass and markers
     * in a second. It then fits the camera, shows the map and refreshes the vehicle filter list.
     */
    private fun drawVehicles(refreshState: Boolean) {
        Log.d(TAG, "Dibujando móviles")

        // Limpiar mapa
        googleMap?.clear()
        // Marker, visible-list and selection state are reset together, because clearing the map
        // invalidates every old marker and selectedIndex refers to the old visibleVehicles.
        markers.clear()
        visibleVehicles.clear()

        // Conseguir todos los estados seleccionados
        val states = ArrayList<Int>()
        // Turns selected indexes into state codes; for example selectedStates [1, 2] gives states
        // [1, 2] because each code matches its index.
        for (in1 in selectedStates) states.add(statusItems[in1].state)

        // Conseguir todos los items seleccionados para dibujar en el mapa
        for (vi in vehicleItems) {
            if (states.contains(vi.movil.state) && vi.filterState == 0) visibleVehicles.add(
                vi.movil
            )
        }

        // Actualizar marcador seleccionado
        selectedMarker = null

        // Dibujar precisión
        var i = 0
        val sz = visibleVehicles.size
        var position: LatLng
        var accuracy: Long
        while (i < sz) {
            if (visibleVehicles[i].latitud.trim { it <= ' ' } != "" &&
                visibleVehicles[i].longitud.trim { it <= ' ' } != "")
            {
                position = LatLng(
                    visibleVehicles[i].latitud.toDouble(),
                    visibleVehicles[i].longitud.toDouble()
                )
                // An accuracy that fails to convert leaves the radius at 0 instead of stopping the
                // draw.
                accuracy = 0
                try {
                    accuracy = visibleVehicles[i].accuracy.toLong()
                } catch (ignored: Exception) {
                }
                drawAccuracyCircle(position, accuracy)
            }
            ++i
        }

        // Dibujar móvil
        var vehicle: Movil
        i = 0
        val sz2 = visibleVehicles.size
        var markerImage: Bitmap
        var marker: Marker?
        while (i < sz2) {
            vehicle = visibleVehicles[i]
            if (vehicle.latitud.trim { it <= ' ' } != "" &&
                vehicle.longitud.trim { it <= ' ' } != "")
            {
                // A non-blank coordinate that is not a number throws NumberFormatException here,
                // which ends the draw for this and all later vehicles.
                position = LatLng(vehicle.latitud.toDouble(), vehicle.longitud.toDouble())
                val context = context
                if (context != null) {
                    markerImage = VehicleMarkerView.Companion.createMovilIcon(
                        context,
                        visibleVehicles[i],
                        gpsTimeout,
                        alarmLifeTime,
                        false,
                        vehicle.rumbo
                    )
                    marker = addVehicleMarker(position, markerImage)
                    if (marker != null) {
                        // The tag lets onMarkerClick and updateMarkerIcons get the vehicle back
                        // from the marker.
                        marker.tag = vehicle
                        markers.add(marker)
                        marker.showInfoWindow()
                    }
                }
            }
            ++i
        }
        // Runs after all markers are in the list, so the camera covers every drawn vehicle.
        fitMarkers()
        // Undoes the setInvisible from onMapReady once markers exist.
        mapFragment?.view?.visible()
        // Called on every draw; after the first build it only rebuilds when a refresh is pending.
        setupVehicleList()
    }

    // Muestra el fragmento dentro del contenedor de móviles
    fun showChildFragment(fragmentManager: FragmentManager, fragment: Fragment?) {
        // Replaces the contents of the R.id.map_moviles container without adding to the back
        // stack, so Back does not return to the previous child. The !! throws on a null fragment.
        fragmentManager.beginTransaction().replace(R.id.map_moviles, fragment!!).commit()
    }

    // Oculta los paneles y muestra el fragmento a pantalla completa
    fun showFullFragment(fragmentManager: FragmentManager, fragment: Fragment?) {
        // The command frame takes over the screen area, so the vehicle panel and the option card
        // are hidden first.
        flMoviles.gone()
        cvConfView.gone()
        cardLayoutFrame.visible()
        fragmentManager.beginTransaction().replace(R.id.fl_commands, fragment!!).commit()
    }

    /**
     * Opens the sent-commands history for the selected vehicle, passing its account id and name
     * under the "ID_CUENTA" and "NOMBRE_CUENTA" keys.
     */
    override fun onHistoryRequested() {
        val args = Bundle()
        args.putString(
            "ID_CUENTA",
            visibleVehicles[selectedIndex].cuentaId.toString()
        )
        args.putString("NOMBRE_CUENTA", visibleVehicles[selectedIndex].nombre)
        val command_sent = SentCommandsFragment().apply { arguments = args }
        showFullFragment(childFragmentManager, command_sent)
        // commit only schedules the transaction, so the listener is set before the fragment runs
        // its lifecycle.
        command_sent.setListener(this)
    }

    /**
     * Closes the command frame and shows the sent confirmation for 2000 ms before returning to the
     * option card.
     */
    override fun onSuccess() {
        cardLayoutFrame.gone()
        flMoviles.gone()
        llCommandSent.visible()
        // lifecycleScope cancels this coroutine if the fragment is destroyed during the delay, so
        // the views are not touched afterwards.
        lifecycleScope.launch {
            delay(2000)
            llCommandSent.gone()
            cvConfView.visible()
        }
    }

    /**
     * Closes the command frame and returns to the selected vehicle's option card.
     */
    override fun onClose() {
        cardLayoutFrame.gone()
        flMoviles.gone()
        cvConfView.visible()

    }

    /**
     * Stores the panorama that toggleStreetView positions on the selected marker.
     */
    override fun onStreetViewPanoramaReady(streetViewPanorama: StreetViewPanorama) {
        Log.d("PANORAMA", "Panorama READY")
        panorama = streetViewPanorama
    }

    companion object {
        private val TAG = VehiclesMapFragment::class.java.simpleName

        /**
         * Unlike showChildFragment, this adds the replacement to the back stack, so Back restores
         * the previous child of R.id.map_moviles.
         */
        fun showFragment(fragmentManager: FragmentManager, fragment: Fragment?) {
            fragmentManager.beginTransaction().replace(R.id.map_moviles, fragment!!)
                .addToBackStack(null).commit()
        }
    }
}
/**
 * Gson needs these TypeToken subclasses to keep the generic list element type at runtime, so that
 * the deep copies come back as VehicleFilter, VehicleState and Int lists.
 */
private class VehicleItemListType : TypeToken<List<VehicleFilter?>?>()
private class ParkingVehicleListType : TypeToken<List<VehicleFilter?>?>()
private class StatusListType : TypeToken<List<VehicleState?>?>()
private class SelectedStatesListType : TypeToken<List<Int?>?>()
