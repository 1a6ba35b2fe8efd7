/*
 * Loads the events around this device on every resume and on pull-to-refresh, using the device id
 * as imei, and shows each one as a two-line text row: its description (or alarm) and its date. The
 * fetched list is kept in events, and the adapter lines are mapped from it in the same order, so a
 * tap position indexes straight into events. The pending request is kept so that leaving the view
 * can cancel it, and an answer that arrives after the fragment has lost its context is dropped.
 */
package com.renvatro.android.smartpanicsNG.features.alarmiamhere

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.iamheredetail.IamHereDetailFragment
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import http.HttpRequest
import http.ResponseCallback
import model.EventRecord
import permissions.DeviceInfo

/**
 * The "I am here" events reported around this device (GET rest/search/getEventosMiEntorno, the
 * source of the environment map). Opening the list clears the unread flag of the EVENT_IM_HERE
 * push; tapping an event opens its detail (IamHereDetailFragment).
 */
class EventosEstoyAquiFragment : Fragment() {
    private lateinit var list: ListView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var empty: TextView
    /**
     * Replaced only by a successful parse. The shown rows are always built from it, so a row
     * position and a list index always match.
     */
    private var events: List<EventRecord> = emptyList()
    private var request: HttpRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        view.findViewById<TextView>(R.id.homeListTitle).setText(R.string.bt_pan_i_am_here)
        list = view.findViewById(R.id.homeListView)
        refresh = view.findViewById(R.id.homeListRefresh)
        empty = view.findViewById(R.id.homeListEmpty)
        empty.setText(R.string.home_no_data)
        refresh.setOnRefreshListener { loadEvents() }
        // Valid because the adapter's lines are mapped one to one, in order, from the same events
        // list.
        list.setOnItemClickListener { _, _, position, _ -> openEvent(events[position]) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request is sent, so it is cleared on every return even
        // when loading fails.
        RenvaTroApplication.instance.setHereNotificationUnread(false)
        loadEvents()
    }

    override fun onDestroyView() {
        // Cancelling keeps a late answer from being delivered after the views are gone.
        request?.cancel()
        super.onDestroyView()
    }

    private fun loadEvents() {
        // Shown for both the automatic load in onResume and a manual pull; the callback turns it
        // off.
        refresh.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
        val url = server.ip + ":" + server.port + "/rest/search/getEventosMiEntorno?imei=" + DeviceInfo.getDeviceId(requireContext())
        // Each load replaces the stored request, so only the latest one can be cancelled.
        request =
            HttpRequest(
                url,
                RenvaTroApplication.mAppConfigData.loginToken,
                object : ResponseCallback {
                    override fun onResponse(
                        success: Boolean,
                        response: String,
                    ) {
                        // context is null once the fragment is detached. Returning here skips
                        // every view update, including turning the spinner off.
                        val context = context ?: return
                        refresh.isRefreshing = false
                        if (!success) {
                            Toast.makeText(context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG).show()
                            return
                        }
                        try {
                            // Expects an object holding a rows array; any other shape throws and
                            // is caught below.
                            val rows = Gson().fromJson(response, JsonObject::class.java).getAsJsonArray("rows")
                            events = Gson().fromJson(rows, object : TypeToken<List<EventRecord>>() {}.type)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A null description falls back to alarm and then to "", and a null date
                        // becomes "", so no row ever shows the text null.
                        val lines = events.map { (it.description ?: it.alarm ?: "") + "\n" + (it.date ?: "") }
                        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, lines)
                        // The empty message shows only when no events are held.
                        empty.visibility = if (events.isEmpty()) View.VISIBLE else View.GONE
                    }
                },
            )
        request!!.execute()
    }

    private fun openEvent(event: EventRecord) {
        val fragment = IamHereDetailFragment()
        fragment.arguments =
            Bundle().apply {
                // Passes the event whole as a Parcelable and also as ready-made texts. The title
                // uses the same fallback as the list row.
                putParcelable("EXTRA_EVENTO", event)
                putString("EXTRA_MESSAGE", event.message ?: "")
                putString("EXTRA_DATE", event.date ?: "")
                putString("EXTRA_TITLE", event.description ?: event.alarm ?: "")
                putBoolean("IS_NOTIF_ESTOY_AQUI", true)
            }
        HomeActivity.addFragment(parentFragmentManager, fragment)
    }
}
