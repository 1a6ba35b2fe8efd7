/*
 * Drives a three-step wizard for creating or editing a geofence on a Google map: a name, then a
 * location with a radius, then a type (inclusion, exclusion or mixed), plus an info panel and an
 * embedded address search. The fragment arguments set the starting step and decide whether it
 * edits a polygon (PATH), edits a named circle (NOMBRE) or creates a new circle. For a new circle
 * the centre comes from the device's last server position, a map long-press or a chosen address.
 * The centre and radius live in latLng and radius, and every location source redraws the marker,
 * circle and camera through updateLocation. On save, a non-empty imei sends a Geofence model to
 * the smarttrackgeofense REST endpoint; otherwise a GeofenceCircleRequest goes through the
 * ApiClient tasks, and pets are then linked to their account.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup.geofence

import app.network.JsonRequest
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import api.ApiClient
import app.alarm.widgets.ConfirmDialog
import app.location.DrawableUtils
import app.location.ImageUrls
import auth.AuthProvider
import callbacks.ApiCallback
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Position
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.SearchAddressActivity
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetails
import com.renvatro.android.smartpanicsNG.features.environment.EnvironmentFragment
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import geofence.list.AddressSelectionListener
import geofenceapi.GeofenceCreateTask
import geofenceapi.GeofenceUpdateTask
import http.ConfigUpdateTask
import http.GeofencePostRequest
import http.HttpRequest
import http.ResponseCallback
import location.LocationCallback
import location.LocationHelper
import location.LocationUtils
import marker.AvatarFactory
import model.Geofence
import geofence.GeofenceCircleRequest
import geofence.GeofenceItem
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import permissions.ServerUrls
import ui.viewextensions.setGone
import ui.viewextensions.setVisible

class CrearGeocercaFragment : Fragment(), LocationCallback, AddressSelectionListener, OnMapReadyCallback {

    /**
     * Image URL for the account and user, built in onViewCreated from the application's config and
     * global data.
     */
    private var mapKey: String? = null
    /**
     * The three type radio buttons are kept mutually exclusive by their own change listeners in
     * bindViews, not by a group.
     */
    private lateinit var rbInclucion: AppCompatRadioButton
    private lateinit var rbExclucion: AppCompatRadioButton
    private lateinit var rbMixed: AppCompatRadioButton
    private lateinit var flContainer: FrameLayout
    private lateinit var llStep1: LinearLayout
    private lateinit var llStep2: LinearLayout
    private lateinit var llStep3: LinearLayout
    lateinit var btnAgregar: CardView
    private lateinit var btnInfo: CardView
    private lateinit var llInfo: LinearLayout
    private lateinit var btnVolver: CardView
    private lateinit var btnSiguiente: CardView
    private lateinit var mBtnSearchAddress: ImageButton
    lateinit var inputName: AppCompatEditText
    /**
     * Set to true after a circle save or update succeeds, just before the fragment pops itself.
     */
    private var saved = false
    lateinit var imageView: ImageView

    /**
     * Copied from the TYPE argument ("circle" by default, or "polygon") in loadArguments.
     */
    private var type: String? = null
    /**
     * JSON array of {lat,lng} points from the PATH argument; a non-null value puts the screen in
     * polygon mode and skips every location check when saving.
     */
    private var path: String? = null
    private var mapFragment: SupportMapFragment? = null
    private var googleMap: GoogleMap? = null
    /**
     * Written nowhere in this class; camera moves use zoom instead.
     */
    private var defaultZoom = 16.0
    /**
     * Server id of the geofence being edited; "-1" when the ID argument is absent.
     */
    private var id = "-1"
    private var dealer = ""
    /**
     * Type code "I", "E" or "X" read from the GEOTYPE argument; it selects the initial radio
     * button in updateRadioButtons.
     */
    private var geoType = "X"
    /**
     * A non-empty imei sends saves through the Geofence REST branch and is the device filter in
     * loadPosition; when empty, the GeofenceCircleRequest branch is used.
     */
    private var imei = ""
    /**
     * Account id and pet flag are read only when no IMEI argument is given; a pet circle save is
     * followed by loadGeofence, which links it to cuentaId.
     */
    private var cuentaId = -1
    private var isPet = false

    /**
     * Centre of the circle being edited; it stays null until a server position, device fix,
     * long-press, address or argument supplies one.
     */
    var latLng: LatLng? = null
    /**
     * Circle radius in metres, kept equal to progressToRadius of the seek bar whenever the user
     * drags it.
     */
    var radius: Long = 200

    private var circle: Circle? = null
    private var marker: Marker? = null
    private var bitmap: Bitmap? = null

    /**
     * True when a NOMBRE argument was passed, which marks an edit of an existing geofence rather
     * than a new one.
     */
    private var hasName = false
    /**
     * Lowest radius in metres and metres per seek bar step; together they map progress to radius
     * linearly.
     */
    private var minRadius = 200

    private var radiusStep = 1

    /**
     * Seek bar max as read from the layout, before it is capped at 400.
     */
    private var maxProgress = 0
    /**
     * Starts as "I"; updateMode overwrites it on each add tap, and a value other than "I" skips
     * the address confirmation dialog.
     */
    private var mode = "I"
    /**
     * Map zoom reused by moveCamera; the camera idle listener keeps it in step with the user's
     * last zoom.
     */
    private var zoom = 14.6f
    private lateinit var radioview: RelativeLayout
    private lateinit var loading: RelativeLayout
    private lateinit var btnCerrar: ImageView

    /**
     * Picasso target that turns a loaded avatar into the marker icon; it is held in a field
     * because Picasso keeps only a weak reference to targets.
     */
    private var target: Target = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

        override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
            // Icon size grows with screen density: at 480 dpi it is 480*105/480 = 105 px, and at
            // 240 dpi it is 52 px after integer division.
            val size = resources.displayMetrics.densityDpi * 105 / 480
            val scaled = DrawableUtils.scaleBitmap(bitmap, size, size)
            val ctx = context
            // The fragment may already be detached when the image arrives; with no context nothing
            // is built.
            if (ctx != null) {
                this@CrearGeocercaFragment.bitmap = AvatarFactory.createMarkerBitmap(ctx, scaled, null, 0)
                val current = marker
                // The icon is swapped only on a marker that exists and is visible; a failure from
                // setIcon is swallowed and the old pin stays.
                if (current != null && current.isVisible) {
                    try {
                        marker!!.setIcon(BitmapDescriptorFactory.fromBitmap(this@CrearGeocercaFragment.bitmap!!))
                    } catch (e: Exception) {
                    }
                }
            }
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout hosts the map child fragment, the three step panels, the info panel and the
        // address search container.
        val rootView = inflater.inflate(R.layout.fragment_crear_geocerca_new, container, false)

        // The keypad listener is attached here, but it reads views that are bound only in
        // onViewCreated, so its first useful pass is the layout after binding.
        addLayoutListener(rootView)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        val preferences = requireActivity().getSharedPreferences("CONFIG", Context.MODE_PRIVATE)
        // Shows the geofence hint once per install: the flag is committed synchronously before the
        // dialog, so a later visit finds it set even if the dialog is dismissed early.
        if (!preferences.getBoolean("GEOFENCE_HINT", false)) {
            val editor = preferences.edit()
            editor.putBoolean("GEOFENCE_HINT", true)
            editor.commit()
            val dialog =
                ConfirmDialog(requireContext(), null, getString(R.string.geocerca_hint), false, null, {})
            dialog.show()
        }
        // Falls back to an empty dealer name when there is no login response or session user.
        dealer = RenvaTroApplication.getLoginResponse()?.sessionUser?.name ?: ""
        mapKey = ImageUrls.instance.buildCuentaImageUrl(
            RenvaTroApplication.mAppConfigData.accountId,
            RenvaTroApplication.mAppGlobalData.usuiId
        )
    }

    /**
     * Binds every view and wires the wizard navigation, the type radios, the radius seek bar and
     * the add button; the map loads asynchronously, and onMapReady later applies the arguments.
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    protected fun bindViews(v: View) {
        loading = v.findViewById<RelativeLayout>(R.id.generic_loading_container)
        inputName = v.findViewById<AppCompatEditText>(R.id.inputName)
        mBtnSearchAddress = v.findViewById<ImageButton>(R.id.btnSearchAddress)

        radioview = v.findViewById<RelativeLayout>(R.id.radioView)
        rbInclucion = v.findViewById<AppCompatRadioButton>(R.id.rb_inclusion)
        rbExclucion = v.findViewById<AppCompatRadioButton>(R.id.rb_exclusion)
        rbMixed = v.findViewById<AppCompatRadioButton>(R.id.rb_mixed)

        llStep1 = v.findViewById<LinearLayout>(R.id.llStep1)
        llStep2 = v.findViewById<LinearLayout>(R.id.llStep2)
        llStep3 = v.findViewById<LinearLayout>(R.id.llStep3)
        llInfo = v.findViewById<LinearLayout>(R.id.llInfo)
        btnVolver = v.findViewById<CardView>(R.id.btnVolver)
        btnSiguiente = v.findViewById<CardView>(R.id.btnSiguiente)
        btnInfo = v.findViewById<CardView>(R.id.btnInfo)
        btnCerrar = v.findViewById<ImageView>(R.id.btnCerrar)
        flContainer = v.findViewById<FrameLayout>(R.id.flContainer)
        // The map is a child fragment of this fragment, so it is looked up in
        // childFragmentManager; if it is missing, onMapReady never runs and the arguments are
        // never applied.
        mapFragment =
            childFragmentManager.findFragmentById(R.id.id_mapa_nueva_geocerca) as SupportMapFragment?
        mapFragment?.getMapAsync(this)
        btnCerrar.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        // Checking one radio clears the other two; unchecking fires these listeners with false and
        // changes nothing, so the check state cannot loop.
        rbInclucion.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbExclucion.isChecked = false
                rbMixed.isChecked = false
            }
        }
        rbExclucion.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbInclucion.isChecked = false
                rbMixed.isChecked = false
            }
        }
        rbMixed.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                rbInclucion.isChecked = false
                rbExclucion.isChecked = false
            }
        }

        inputName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                // Next is enabled and coloured as active only while the name is non-empty;
                // whitespace alone still counts as a name here, and only the add button trims it.
                var enabled = false
                if (inputName.text.toString().length == 0) {
                    btnSiguiente.setCardBackgroundColor(requireContext().getColor(R.color.additionalbutton))
                } else {
                    btnSiguiente.setCardBackgroundColor(requireContext().getColor(R.color.loginbutton))
                    enabled = true
                }
                btnSiguiente.isEnabled = enabled
            }
        })
        // Opens the info panel over step 3; with a STEP argument the back button is shown so the
        // user can return, and the close button is hidden meanwhile.
        btnInfo.setOnClickListener {
            if (requireArguments().containsKey("STEP")) {
                btnVolver.visibility = View.VISIBLE
            }
            llStep3.visibility = View.GONE
            llInfo.visibility = View.VISIBLE
            btnAgregar.visibility = View.GONE
            btnCerrar.visibility = View.GONE
        }
        // Moves forward one step: 1 to 2 shows Back, and 2 to 3 replaces Next with the add button;
        // on step 3 Next is already hidden.
        btnSiguiente.setOnClickListener {
            if (llStep1.isShown) {
                llStep1.visibility = View.GONE
                llStep2.visibility = View.VISIBLE
                btnVolver.visibility = View.VISIBLE
            } else if (llStep2.isShown) {
                llStep2.visibility = View.GONE
                llStep3.visibility = View.VISIBLE
                btnSiguiente.visibility = View.GONE
                btnAgregar.visibility = View.VISIBLE
            }
        }
        // Steps backward, checking panels in order: step 2 goes to step 1, the address search goes
        // to step 2, step 3 goes to step 2, and the info panel goes back to step 3 with the
        // STEP-dependent Back hidden again.
        btnVolver.setOnClickListener {
            if (llStep2.isShown) {
                llStep2.visibility = View.GONE
                llStep1.visibility = View.VISIBLE
                btnVolver.visibility = View.GONE
            } else if (flContainer.isShown) {
                flContainer.visibility = View.GONE
                llStep2.visibility = View.VISIBLE
                btnSiguiente.visibility = View.VISIBLE
            } else if (llStep3.isShown) {
                llStep3.visibility = View.GONE
                llStep2.visibility = View.VISIBLE
                btnAgregar.visibility = View.GONE
                btnSiguiente.visibility = View.VISIBLE
            } else if (llInfo.isShown) {
                if (requireArguments().containsKey("STEP")) {
                    btnVolver.visibility = View.GONE
                }
                llInfo.visibility = View.GONE
                llStep3.visibility = View.VISIBLE
                btnAgregar.visibility = View.VISIBLE
                btnCerrar.visibility = View.VISIBLE
            }
        }
        // Opens the address search in flContainer in place of step 2; onAddressSelected or the
        // back button restores step 2.
        mBtnSearchAddress.setOnClickListener {
            showFragment(parentFragmentManager, SearchAddressActivity())
            llStep2.visibility = View.GONE
            btnSiguiente.visibility = View.GONE
            flContainer.visibility = View.VISIBLE
        }

        labelDistance = v.findViewById(R.id.labelDistance)
        // The label first shows the bare radius, e.g. "200 m"; after any progress change it uses
        // the mode_label prefix.
        labelDistance.text = "$radius m"
        seekBarDistance = v.findViewById(R.id.sbDistance)
        maxProgress = seekBarDistance.max
        // Caps the bar at 400 steps, so the largest radius is 200 + 400*1 = 600 m; a layout max
        // below 400 is kept as is.
        if (maxProgress >= 400) {
            seekBarDistance.max = 400
        }
        seekBarDistance.progress = radiusToProgress(radius)
        seekBarDistance.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Changes made in code (fromUser false) keep radius as it is but still refresh the
            // label and the circle; only drags change radius.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    radius = progressToRadius(progress)
                }
                labelDistance.text = "${getString(R.string.mode_label)} ${radius}m"
                val current = latLng
                if (current != null) {
                    drawCircle(current, radius)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        // btnAgregar is bound after the text watcher and click listeners are set, but those
        // listeners only run later, on user input.
        btnAgregar = v.findViewById(R.id.btnAgregar)
        btnAgregar.setOnClickListener(View.OnClickListener {
            // Trimming drops spaces and control characters, so a name of only blanks shows the
            // empty-name toast and nothing is saved.
            if (inputName.text.toString().trim({ it <= ' ' })
                    .isEmpty()
            ) {
                Toast.makeText(
                    requireContext(),
                    R.string.geocerca_empty_name,
                    Toast.LENGTH_LONG
                ).show()
                return@OnClickListener
            }
            // Polygon edits carry their geometry in path, so they save without a centre point or
            // the address confirmation.
            if (path != null) {
                saveGeofence()
                return@OnClickListener
            }
            val current = latLng
            if (current != null) {
                // For a circle, updateMode runs first; while the result stays "I" the user must
                // confirm the location in a dialog, and any other result saves at once.
                updateMode(current, radius)
                if (mode == "I") {
                    confirmAddress()
                } else {
                    saveGeofence()
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    R.string.geocerca_not_selected_location,
                    Toast.LENGTH_LONG
                ).show()
            }
        })
        val spinnerArrayOfStrings = ArrayList<String>()
        spinnerArrayOfStrings.add(getString(R.string.mode_inclusive))
        spinnerArrayOfStrings.add(getString(R.string.mode_exclusive))
        spinnerArrayOfStrings.add(getString(R.string.mode_indistinct))
        val adapter = ArrayAdapter(requireContext(), R.layout.spinner_text, spinnerArrayOfStrings)
        imageView = v.findViewById(R.id.imageView)
    }

    /**
     * Registers this fragment as the address listener when the fragment is a
     * SearchAddressActivity, then replaces whatever is in flContainer with it.
     */
    private fun showFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragment is SearchAddressActivity) {
            fragment.setListener(this)
        }
        fragmentManager.beginTransaction().replace(R.id.flContainer, fragment).commit()
    }

    /**
     * Clears the whole map, which also removes the circle and any polygon, before adding a single
     * blue pin anchored at its bottom centre so the tip marks the point.
     */
    private fun drawMarker(latLng: LatLng) {
        val ctx = context ?: return
        googleMap?.clear()
        val options = MarkerOptions()
            .position(latLng)
            .icon(
                BitmapDescriptorFactory.fromBitmap(
                    EnvironmentFragment.loadDrawableBitmap(
                        requireContext(),
                        R.mipmap.ic_pin_blue
                    )
                )
            )
            .anchor(0.5f, 1.0f)
        // Both branches add the same blue pin options; the marker is stored so the avatar target
        // can later swap its icon.
        marker = if (bitmap != null) {
            googleMap?.addMarker(options)
        } else {
            AvatarFactory.createMarkerBitmap(ctx, null, RenvaTroApplication.getLoginResponse()?.sessionUser?.name, 0)
            googleMap?.addMarker(options)
        }
    }

    /**
     * Arguments are applied only here because drawing a polygon, marker or circle needs the map
     * instance.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        googleMap.uiSettings?.isMapToolbarEnabled = false
        loadArguments()
        // Long-pressing the map vibrates for 200 ms and makes the pressed point the new centre,
        // redrawn with the current radius.
        googleMap.setOnMapLongClickListener { latLng: LatLng ->
            val vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(200L)
            this.latLng = latLng
            updateLocation(latLng)
        }
        // Saves the zoom after each camera move, so later recentring keeps the level the user
        // picked instead of the initial 14.6.
        googleMap.setOnCameraIdleListener {
            val position = googleMap.cameraPosition
            if (position != null) zoom = position.zoom
        }
    }

    /**
     * Applies the fragment arguments to the wizard and the map; without arguments nothing is
     * loaded and no position is fetched.
     */
    private fun loadArguments() {
        val bundle = arguments ?: return
        // imei must be set before loadPosition, which builds its query from it; a polygon TYPE
        // leaves imei empty at this point.
        if (bundle.getString("TYPE", "circle") == "circle" && bundle.containsKey("IMEI")) imei = bundle.getString("IMEI")!!
        // With no NOMBRE the geofence is new, so its centre is fetched from the server's last
        // position for imei.
        if (bundle.containsKey("NOMBRE")) hasName = true else loadPosition()
        // STEP 1 keeps step 1 but shows Add at once; STEP 2 and 3 open directly on that panel with
        // no Back or Next, so only one part is edited.
        if (bundle.containsKey("STEP")) {
            val step = bundle.getInt("STEP")
            if (step == 1) {
                btnSiguiente.visibility = View.GONE
                btnAgregar.visibility = View.VISIBLE
            } else if (step == 2) {
                llStep1.visibility = View.GONE
                llStep2.visibility = View.VISIBLE
                btnVolver.visibility = View.GONE
                btnSiguiente.visibility = View.GONE
                btnAgregar.visibility = View.VISIBLE
            } else if (step == 3) {
                llStep1.visibility = View.GONE
                llStep3.visibility = View.VISIBLE
                btnVolver.visibility = View.GONE
                btnSiguiente.visibility = View.GONE
                btnAgregar.visibility = View.VISIBLE
            }
        }
        type = bundle.getString("TYPE", "circle")
        // Polygons hide the radius view and are drawn from PATH right away; their id and type come
        // from the same keys as circles.
        if (type == "polygon") {
            radioview.visibility = View.GONE
            path = bundle.getString("PATH")
            drawPolygon()
            geoType = bundle
                .getString("GEOTYPE", "X")
            id = bundle.getString("ID", "-1")
        } else if (type == "circle") {
            // A missing or small RADIO is raised to minRadius, e.g. 0 becomes 200 m, so the seek
            // bar progress is never negative.
            radius = bundle.getLong("RADIO")
            if (radius < minRadius) radius = minRadius.toLong()
            seekBarDistance.progress = radiusToProgress(radius)
            // Only an edit (hasName) takes its centre from LATITUD and LONGITUD; a new circle
            // waits for loadPosition.
            if (hasName == true) {
                latLng = LatLng(bundle.getDouble("LATITUD"), bundle.getDouble("LONGITUD"))
                updateLocation(latLng!!)
            }
            if (bundle.containsKey("IMEI")) {
                imei = bundle.getString("IMEI")!!
            } else {
                cuentaId = bundle.getInt("CUENTA_ID", -1)
                isPet = bundle.getBoolean("IS_PET", false)
            }
            geoType = bundle
                .getString("GEOTYPE", "X")
            id = bundle.getString("ID", "-1")
        }
        // Runs after the branches, so the name field and its watcher see NOMBRE or an empty string
        // in every case.
        inputName.setText(bundle.getString("NOMBRE", ""))
        updateRadioButtons()
    }

    /**
     * Reads path as a JSON array of objects with lat and lng; a malformed entry stops parsing, and
     * the points read so far are returned.
     */
    private fun parsePolygonPoints(): List<LatLng> {
        val points: MutableList<LatLng> = ArrayList()
        try {
            val polygonObject = JSONArray(path)
            val polygonSize = polygonObject.length()
            for (i in 0 until polygonSize) {
                points.add(
                    LatLng(
                        polygonObject.getJSONObject(i).getDouble("lat"),
                        polygonObject.getJSONObject(i).getDouble("lng")
                    )
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return points
    }

    private fun buildBounds(points: List<LatLng>): LatLngBounds {
        val builder = LatLngBounds.builder()
        for (point in points) {
            builder.include(point)
        }
        return builder.build()
    }

    /**
     * Fits the bounds with 550 px padding over a 400 ms animation; an exception, for example when
     * the map has no size yet, leaves the camera where it is.
     */
    private fun fitBounds(bounds: LatLngBounds) {
        try {
            val update = CameraUpdateFactory.newLatLngBounds(bounds, 550)
            googleMap?.animateCamera(update, 400, null)
        } catch (e: Exception) {
        }
    }

    /**
     * Draws the polygon with a red outline and translucent red fill, then frames its own vertices.
     */
    private fun drawPolygon() {
        val points = parsePolygonPoints()
        val polygon = googleMap!!.addPolygon(
            PolygonOptions().addAll(points).strokeColor(Color.RED).strokeWidth(2f)
                .fillColor(Color.argb(50, 255, 50, 50))
        )
        fitBounds(buildBounds(polygon.points))
    }

    /**
     * Draws nothing until this.latLng is set; the marker and camera use the argument, while the
     * circle uses the stored centre and radius.
     */
    private fun updateLocation(latLng: LatLng) {
        val current = this.latLng
        if (current != null) {
            drawMarker(latLng)
            drawCircle(current, radius)
            moveCamera(latLng)
        }
    }

    /**
     * Any state other than inclusion or exclusion checked, including mixed or none, maps to "X".
     */
    private fun currentGeoType(): String {
        return if (rbInclucion.isChecked) "I" else if (rbExclucion.isChecked) "E" else "X"
    }

    /**
     * Example: 350 m gives (350 - 200) / 1 = 150, and progressToRadius(150) gives back 350; for
     * other step sizes integer division rounds down.
     */
    private fun radiusToProgress(value: Long): Int {
        return (value - minRadius).toInt() / radiusStep
    }

    private fun progressToRadius(progress: Int): Long {
        return minRadius + progress.toLong() * radiusStep
    }

    /**
     * Removes the previous circle so only one shows; the stroke uses Paint's default width of 0
     * and the same translucent red as the fill.
     */
    private fun drawCircle(latLng: LatLng, radius: Long) {
        circle?.remove()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.argb(50, 255, 50, 50)
        }
        val circleOptions = CircleOptions()
            .center(latLng)
            .radius(radius.toDouble())
            .strokeColor(paint.color).strokeWidth(paint.strokeWidth)
            .fillColor(paint.color)
        circle = googleMap?.addCircle(circleOptions)
    }

    private fun moveCamera(latLng: LatLng) {
        val update = CameraUpdateFactory.newLatLngZoom(latLng, zoom)
        googleMap?.moveCamera(update)
    }

    /**
     * Treats the gap between the root height and the visible frame as the keypad: with a 2000 px
     * root and a 1200 px frame the gap is 800 > 500, so Next is hidden while step 1 is shown.
     */
    private fun addLayoutListener(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(OnGlobalLayoutListener {
            val visibleFrame = Rect()
            view.getWindowVisibleDisplayFrame(visibleFrame)
            val screenHeight = view.rootView.height
            val keypadHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top)
            if (llStep1.isShown) {
                if (keypadHeight > 500) {
                    // Keypad is open
                    btnSiguiente.setGone()
                } else {
                    Log.d(TAG, "show button ")
                    btnSiguiente.setVisible()
                }
            }
        })
    }

    /**
     * Device location fallback requested by loadPosition; a fix with both coordinates becomes the
     * new centre and is drawn.
     */
    override fun onLocationChanged(
        helper: LocationHelper,
        longitude: Double?,
        latitude: Double?,
        accuracy: Float,
        provider: String?,
        gpsStatus: Float,
        speed: Float
    ) {
        if (longitude != null && latitude != null) {
            latLng = LatLng(latitude, longitude)
            updateLocation(latLng!!)
        }
    }

    /**
     * Asks the server for at most one stored position of imei; on failure, a parse error or no
     * rows it falls back to a one-off device location request.
     */
    fun loadPosition() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        // The filter is JSON, URL-encoded, matching property sp_cIMEI to the current imei; the
        // shared query suffix is appended after it.
        var url = (RenvaTroApplication.mAppServerData.ip + ":" + port
                + "/Rest/search/p_posicionesSP?start=0&limit=1&filter="
                + Uri.encode("[{\"property\":\"sp_cIMEI\",\"value\":\"$imei\"}]"))
        url = url + ServerUrls.getQuerySuffix(false)
        val token = RenvaTroApplication.mAppConfigData.loginToken
        Log.i("UBICACION", url)
        val callback: ResponseCallback = object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                if (success) {
                    val positions = parseLocations(response)
                    if (positions != null && positions.size != 0) {
                        val position = positions[0]
                        latLng =
                            LatLng(position.latitud.toDouble(), position.longitud.toDouble())
                        updateLocation(latLng!!)
                        return
                    }
                }
                LocationHelper.requestLocation(this@CrearGeocercaFragment, null)
            }
        }
        HttpRequest(url, token, callback).execute()
    }

    /**
     * A positive confirmation passes true to the callback, and only then is the geofence saved;
     * cancelling leaves the form as it is.
     */
    private fun confirmAddress() {
        val dialog = ConfirmDialog(
            requireContext(), null, getString(R.string.geocerca_usar_su_ubicacion),
            true, null, { o ->
                if (o as Boolean) saveGeofence()
            })
        dialog.show()
    }

    /**
     * When the dealer geofence has more than two coordinates, the status comes from LocationUtils
     * for this circle; otherwise, or if mode is already not "I", mode becomes "V".
     */
    private fun updateMode(latLng: LatLng, radius: Long) {
        mode = if (mode == "I" && RenvaTroApplication.getGeocercaDealer().geocercaCoords.size > 2) {
            LocationUtils.getGeofenceStatus(latLng.latitude, latLng.longitude, radius.toFloat())!!
        } else "V"
    }

    /**
     * Chooses one of five save paths: with an imei, a new geofence is POSTed or an existing one
     * updated (as a polygon or as a plain geofence); without one, a circle request is created or
     * updated through the API tasks.
     */
    private fun saveGeofence() {
        if (imei.length > 0) {
            val geofence = Geofence()
            geofence.id = id
            geofence.nombre = inputName.text.toString()
            // Circle fields are filled only when there is no polygon path; enabled is set to 0 for
            // circles in this branch.
            if (path == null) {
                geofence.latitud = latLng!!.latitude
                geofence.longitud = latLng!!.longitude
                geofence.radio = radius
                geofence.enabled = 0
            }
            geofence.imei = imei
            // geoType is set only when a radio is checked; with none checked, the Geofence default
            // is kept.
            if (rbInclucion.isChecked) {
                geofence.geoType = "I"
            } else if (rbExclucion.isChecked) {
                geofence.geoType = "E"
            } else if (rbMixed.isChecked) {
                geofence.geoType = "X"
            }
            if (hasName) {
                if (path != null) {
                    createPolygon(geofence)
                    return
                }
                updatePolygon(geofence)
            } else {
                saveGeofenceNew(geofence)
            }
        } else {
            val request = GeofenceCircleRequest()
            request.id = id
            request.name = inputName.text.toString()
            request.dealer = ServerUrls.getDealerId()
            request.geoType = currentGeoType()
            // Example metadata for a 200 m circle at 10.5, -66.9:
            // {"Type":"circle","CenterLat":10.5,"CenterLng":-66.9,"Radius":200}; polygon requests
            // carry no metadata here.
            if (path == null) {
                val latitud = latLng!!.latitude
                val longitud = latLng!!.longitude
                val metaPolygon = ("{\"Type\":\"circle\",\"CenterLat\":" + latitud
                        + ",\"CenterLng\":" + longitud + ",\"Radius\":" + radius + "}")
                request.metaData = metaPolygon
            }
            // An edit (hasName) sends the request to createCircle, which uses the update task; a
            // new geofence goes to saveCircle, which uses the create task.
            if (hasName) {
                createCircle(request)
                return
            }
            saveCircle(request)
        }
    }

    /**
     * Result from the address search: its coordinates become the centre, and the wizard returns
     * from the search container to step 2.
     */
    override fun onAddressSelected(geometry: PlaceDetails) {
        val latitude = geometry.location.latitude.toDouble()
        val longitude = geometry.location.longitude.toDouble()
        latLng = LatLng(latitude, longitude)
        updateLocation(latLng!!)
        flContainer.visibility = View.GONE
        llStep2.visibility = View.VISIBLE
        btnSiguiente.visibility = View.VISIBLE
    }

    /**
     * Returns null on malformed JSON or a missing rows array; rows that Position rejects are
     * skipped, so the list may be empty.
     */
    fun parseLocations(response: String): ArrayList<Position>? {
        return try {
            val `object` = JSONObject(response)
            val rows = `object`.getJSONArray("rows")
            val locations = ArrayList<Position>()
            val jsize = rows.length()
            for (j in 0 until jsize) {
                val location = Position()
                if (location.parseJson(rows.getJSONObject(j))) {
                    locations.add(location)
                }
            }
            locations
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Called by the location helper when no fix can be obtained; only a toast is shown, and the
     * map keeps its current state.
     */
    override fun onError() {
        Toast.makeText(context, R.string.error_get_location, Toast.LENGTH_LONG).show()
    }

    /**
     * POSTs the geofence JSON to the smarttrackgeofense endpoint with the login token; the spinner
     * shows until the callback, and success closes the screen.
     */
    private fun saveGeofenceNew(geofence: Geofence) {
        loading.visibility = View.VISIBLE
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        Log.d(TAG, "Geofence json: " + geofence.toJson())
        val token = RenvaTroApplication.mAppConfigData.loginToken
        val url = host + ":" + port + "/rest/smarttrackgeofense/" + ServerUrls.getQuerySuffix(true)
        val callback: ResponseCallback = object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                loading.visibility = View.GONE
                if (success) {
                    Toast.makeText(requireContext(), getText(R.string.geocerca_saved), Toast.LENGTH_LONG).show()
                    parentFragmentManager.popBackStack()
                } else {
                    Toast.makeText(requireContext(), getText(R.string.error_saving_geocerca), Toast.LENGTH_LONG).show()
                }
            }
        }
        val task = GeofencePostRequest(url, "application/json", geofence.toJson().toString(), token, callback)
        task.execute()
    }

    /**
     * Sends the geofence JSON to the smarttrackgeofense endpoint with the geofence id in the path,
     * using ConfigUpdateTask.
     */
    private fun updatePolygon(geofence: Geofence) {
        loading.visibility = View.VISIBLE
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val url = host + ":" + port + "/rest/smarttrackgeofense/" + geofence.id + ServerUrls.getQuerySuffix(true)
        Log.d(TAG, "Geofence json: " + geofence.toJson())
        val token = RenvaTroApplication.mAppConfigData.loginToken
        val callback: ResponseCallback = object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                loading.visibility = View.GONE
                if (success) {
                    Toast.makeText(requireContext(), getText(R.string.geocerca_updated), Toast.LENGTH_LONG).show()
                    parentFragmentManager.popBackStack()
                } else {
                    Toast.makeText(requireContext(), getText(R.string.geocerca_error_updating), Toast.LENGTH_LONG).show()
                }
            }
        }
        val task = ConfigUpdateTask(url, "application/json", geofence.toJson().toString(), token, callback)
        task.execute()
    }

    /**
     * Creates the circle through GeofenceCreateTask; for a pet, the response is passed on to
     * loadGeofence to link the new geofence before closing.
     */
    private fun saveCircle(request: GeofenceCircleRequest) {
        loading.visibility = View.VISIBLE
        val apiCallback: ApiCallback<String> = object : ApiCallback<String>() {
            override fun onSuccess(response: String) {
                loading.visibility = View.GONE
                if (isPet) {
                    loadGeofence(response)
                } else {
                    saved = true
                    showMessageAndPopBack(R.string.geocerca_saved)
                }
            }

            override fun onError(e: Throwable) {
                loading.visibility = View.GONE
                Toast.makeText(requireContext(), getText(R.string.error_saving_geocerca), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {}
        }
        val httpTask = GeofenceCreateTask(ApiClient.getInstance(), AuthProvider.getInstance())
        httpTask.setPayload(request)
        httpTask.execute(apiCallback)
    }

    /**
     * Sends the polygon form of the geofence (toJsonPolygon) to the id-specific smarttrackgeofense
     * endpoint, using ConfigUpdateTask.
     */
    private fun createPolygon(geofence: Geofence) {
        loading.visibility = View.VISIBLE
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val url = host + ":" + port + "/rest/smarttrackgeofense/" + geofence.id + ServerUrls.getQuerySuffix(true)
        Log.d(TAG, "Geofence json: " + geofence.toJson())
        val token = RenvaTroApplication.mAppConfigData.loginToken
        val callback: ResponseCallback = object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                loading.visibility = View.GONE
                if (success) {
                    Toast.makeText(requireContext(), getText(R.string.geocerca_updated), Toast.LENGTH_LONG).show()
                    parentFragmentManager.popBackStack()
                } else {
                    Toast.makeText(requireContext(), getText(R.string.geocerca_error_updating), Toast.LENGTH_LONG).show()
                }
            }
        }
        val task = ConfigUpdateTask(url, "application/json", geofence.toJsonPolygon().toString(), token, callback)
        task.execute()
    }

    /**
     * Sends the circle request through GeofenceUpdateTask; the saved and error messages are the
     * update ones.
     */
    private fun createCircle(request: GeofenceCircleRequest) {
        loading.visibility = View.VISIBLE
        val apiCallback: ApiCallback<String> = object : ApiCallback<String>() {
            override fun onSuccess(response: String) {
                loading.visibility = View.GONE
                saved = true
                showMessageAndPopBack(R.string.geocerca_updated)
            }

            override fun onError(e: Throwable) {
                loading.visibility = View.GONE
                Toast.makeText(requireContext(), getText(R.string.geocerca_error_updating), Toast.LENGTH_LONG).show()
            }

            override fun onComplete() {}
        }
        val httpTask = GeofenceUpdateTask(ApiClient.getInstance(), AuthProvider.getInstance())
        httpTask.setPayload(request)
        httpTask.execute(apiCallback)
    }

    /**
     * Reads the new geofence's "Id" from the create response; a missing or unparsable id keeps -1
     * and shows the save error without a second request.
     */
    private fun loadGeofence(response: String) {
        var geofenceId = -1
        try {
            val json = JSONObject(response)
            geofenceId = json.getInt("Id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (geofenceId != -1) {
            // Item id -1 with the new geofence id and cuentaId links the geofence to the pet's
            // account; the screen closes only after this second request succeeds.
            val item = GeofenceItem()
            item.id = -1
            item.geoFenseId = geofenceId
            item.cuentaId = cuentaId
            item.name = ""
            loading.visibility = View.VISIBLE
            val callback: ApiCallback<JSONObject> = object : ApiCallback<JSONObject>() {
                override fun onSuccess(response: JSONObject) {
                    loading.visibility = View.GONE
                    saved = true
                    showMessageAndPopBack(R.string.geocerca_saved)
                }

                override fun onError(e: Throwable) {
                    loading.visibility = View.GONE
                    Toast.makeText(requireContext(), getText(R.string.error_saving_geocerca), Toast.LENGTH_LONG).show()
                }

                override fun onComplete() {}
            }
            val task = JsonRequest(ApiClient.getInstance(), AuthProvider.getInstance())
            task.setPayload(item)
            task.execute(callback)
        } else {
            Toast.makeText(requireContext(), getText(R.string.error_saving_geocerca), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shows the message, then pops this fragment from the parent back stack.
     */
    private fun showMessageAndPopBack(resId: Int) {
        Toast.makeText(requireContext(), getText(resId), Toast.LENGTH_LONG).show()
        parentFragmentManager.popBackStack()
    }

    /**
     * Sets all three buttons explicitly, so the result does not depend on the exclusivity
     * listeners; any code other than "I" or "E" selects mixed.
     */
    private fun updateRadioButtons() {
        when (geoType) {
            "I" -> {
                rbInclucion.isChecked = true
                rbExclucion.isChecked = false
                rbMixed.isChecked = false
            }
            "E" -> {
                rbInclucion.isChecked = false
                rbExclucion.isChecked = true
                rbMixed.isChecked = false
            }
            else -> {
                // Default to "X" or any other value
                rbInclucion.isChecked = false
                rbExclucion.isChecked = false
                rbMixed.isChecked = true
            }
        }
    }

    companion object {
        private val TAG = "@_" + CrearGeocercaFragment::class.java.getSimpleName()
    }
    /**
     * Bound in bindViews; loadArguments and the seek bar listener use them, so they must not be
     * touched before onViewCreated.
     */
    lateinit var labelDistance: TextView
    lateinit var seekBarDistance: AppCompatSeekBar
}
