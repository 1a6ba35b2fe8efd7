/*
 * Loads a member's position history from the server and shows it twice, as markers on a Google map
 * and as rows in a day-grouped list. The first load waits for the map callback, and every later
 * load comes from a filter result. Each load builds a JSON filter for the IMEI, which can be
 * bounded by dates, and requests the newest rows first. It then replaces the position list, the
 * map markers and the list adapter together. Selecting a row passes through ItemSelectionHandler
 * to onItemSelected, which stores the id in the shared companion field and centres the map on the
 * matching marker.
 */
package app.picker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.DateGroupAdapter
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.Position
import com.renvatro.android.smartpanicsNG.features.tgroup.location.FiltroUbicacionActivity
import http.HttpRequest
import http.ResponseCallback
import location.UiLocationListener
import network.RequestMode
import org.json.JSONObject
import permissions.ServerUrls
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Position history of a member (IMEI argument): GET /rest/search/p_posicionesSP, newest first,
 * limited and dated by the filter screen (FiltroUbicacionActivity). Positions are markers on the
 * map and rows grouped by day; tapping a row selects it (lastResponse) and centres the map on it.
 * Touches on the map are reported to the UiLocationListener so a scrolling host lets the map pan.
 */
internal class LocationFragment : Fragment(), OnMapReadyCallback {

    companion object {
        /** The id of the selected position, as text. */
        var lastResponse: String? = null
    }

    /**
     * Stays null until a host sets it, and while it is null map touches are reported to nobody.
     */
    private var uiLocationListener: UiLocationListener? = null
    private var map: GoogleMap? = null
    private var imei = ""
    /**
     * Matches the default read for FILTER_LIMIT, so a filter result without a limit keeps 100
     * rows.
     */
    private var limit = 100
    /**
     * -1 means no date bound, and a range is sent only when both dateFrom and dateTo differ from
     * -1.
     */
    private var dateFrom = -1L
    private var dateTo = -1L
    /**
     * Replaced on every successful response, and it is the same list handed to the row adapter.
     */
    private val positions = ArrayList<Position>()
    /**
     * Each marker carries its Position as a tag, and onItemSelected searches that tag by id.
     */
    private val markers = ArrayList<Marker>()
    private lateinit var filterText: TextView
    private lateinit var dateList: RecyclerView

    fun setUiLocationListener(listener: UiLocationListener) {
        uiLocationListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_location_history, container, false)

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument leaves an empty IMEI, and that empty value is still sent in the
        // filter.
        imei = arguments?.getString("IMEI") ?: ""
        filterText = view.findViewById(R.id.location_filter_text)
        dateList = view.findViewById(R.id.location_dates)
        dateList.layoutManager = LinearLayoutManager(requireContext())
        view.findViewById<View>(R.id.location_close).setOnClickListener { parentFragmentManager.popBackStack() }
        view.findViewById<View>(R.id.location_filter).setOnClickListener {
            // Request code 1 is the only code onActivityResult reacts to.
            startActivityForResult(Intent(requireContext(), FiltroUbicacionActivity::class.java), 1)
        }
        val mapFragment = childFragmentManager.findFragmentById(R.id.location_map) as SupportMapFragment
        // If the map fragment has no view yet, no touch listener is attached.
        mapFragment.view?.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> uiLocationListener?.onMapTouchStart()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> uiLocationListener?.onMapTouchEnd()
            }
            // Returning false leaves the event unconsumed, so the map still pans and zooms.
            false
        }
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        loadPositions()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled filter or one with no data keeps the current filter and the list shown.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            filterText.text = data.getStringExtra("FILTER_NAME")
            limit = data.getIntExtra("FILTER_LIMIT", 100)
            dateFrom = data.getLongExtra("FILTER_DATE_FROM", -1L)
            dateTo = data.getLongExtra("FILTER_DATE_TO", -1L)
            loadPositions()
        }
    }

    private fun loadPositions() {
        // Locale.US keeps the digits ASCII, and the default time zone converts the epoch
        // milliseconds.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        var filter = "[{\"property\":\"sp_cIMEI\",\"value\":\"$imei\"}"
        // Both ends are needed, so dateFrom set with dateTo at -1 sends only the IMEI condition.
        if (dateFrom != -1L && dateTo != -1L) {
            filter += ",{\"property\":\"fechaDesde\",\"value\":\"" + format.format(Date(dateFrom)) +
                "\"},{\"property\":\"fechaHasta\",\"value\":\"" + format.format(Date(dateTo)) + "\"}"
        }
        // start=0 asks only for the first page, so with limit 100 the list holds at most the 100
        // newest positions.
        val url = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort() +
            "/rest/search/p_posicionesSP?start=0&limit=" + limit + "&filter=" + Uri.encode("$filter]") +
            "&sort=" + Uri.encode("[{\"property\":\"sp_tFechahora\",\"direction\":\"DESC\"}]") +
            ServerUrls.getQuerySuffix(false)
        HttpRequest(url, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                // A detached fragment or a failed request leaves the previous positions on screen.
                if (activity == null || !success) return
                try {
                    val rows = JSONObject(response).getJSONArray("rows")
                    // Cleared only after the rows array was found, so a response without rows
                    // keeps the old list.
                    positions.clear()
                    for (i in 0 until rows.length()) {
                        val position = Position()
                        // Rows whose parseJson returns false are skipped.
                        if (position.parseJson(rows.getJSONObject(i))) positions.add(position)
                    }
                    showPositions()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, RequestMode.HYBRID).execute()
    }

    private fun showPositions() {
        // Without a map nothing is redrawn and the adapter is not replaced.
        val googleMap = map ?: return
        // clear() removes every marker from the map, so the markers list is emptied too to stay in
        // step.
        googleMap.clear()
        markers.clear()
        val bounds = LatLngBounds.Builder()
        for (position in positions) {
            val place = LatLng(position.latitud, position.longitud)
            val marker = googleMap.addMarker(MarkerOptions().position(place).title(position.formattedDate + " " + position.formattedTime))
            // A null marker gets no entry, but its position still counts toward the bounds and
            // appears in the list.
            if (marker != null) {
                marker.tag = position
                markers.add(marker)
            }
            bounds.include(place)
        }
        // Building empty bounds throws, which is why this is guarded, and 100 is the padding in
        // pixels around the fitted positions.
        if (positions.isNotEmpty()) googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100))
        dateList.adapter = DateGroupAdapter(positions, ItemSelectionHandler(this))
    }

    /**
     * Ids are compared as text, and every marker that matches animates the camera to zoom 16 and
     * opens its info window.
     */
    fun onItemSelected(id: String) {
        lastResponse = id
        for (marker in markers) {
            if ((marker.tag as Position).id.toString() == id) {
                map?.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.position, 16f))
                marker.showInfoWindow()
            }
        }
        // Redraws the rows so the list can reflect the new selection.
        dateList.adapter?.notifyDataSetChanged()
    }
    private class QuietResponseListener internal constructor() : ResponseCallback {

        override fun onResponse(success: Boolean, response: String) {
        }
    }

    /**
     * As a (String) -> Unit, it can be passed to the adapter as a plain callback that forwards to
     * the fragment.
     */
    internal inner class ItemSelectionHandler(receiver: LocationFragment) : Function1<String, Unit> {

        val receiver: LocationFragment

        init {
            this.receiver = receiver
        }

        fun selectItem(item: String) {
            receiver.onItemSelected(item)
        }

        override fun invoke(item: String) {
            selectItem(item)
        }
    }
}
