/*
 * Lists the zones of one account and fetches them with a login-token request that sorts by code
 * and filters the codes. Each response is parsed with Gson into rows that are shared with
 * ZoneListAdapter. onViewCreated must run initViews first, because it assigns the lateinit views
 * that later steps use. The order then is list setup, reading the saved response, swipe setup and
 * restoreState, which either reuses saved rows or starts loadZones. onSaveInstanceState stores the
 * rows as JSON only when no request is in flight, so a restore either parses those rows or fetches
 * again.
 */
package app.zones

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.ListPanelBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.ZonaItem
import com.renvatro.android.smartpanicsNG.domain.awcc.ZonaResult
import http.HttpRequest
import http.ResponseCallback
import permissions.ServerUrls
import ui.viewextensions.setGone
import java.lang.reflect.Type
import java.util.ArrayList

class ZoneListFragment : Fragment() {
    // Gson type of the row list kept in the saved state
    class RowListType internal constructor() : TypeToken<ArrayList<ZonaItem>>()

    /**
     * Taken from ID_CUENTA and placed unquoted in the filter, so it is sent as a bare JSON value.
     */
    private var accountId: String? = null
    private lateinit var adapter: ZoneListAdapter
    private lateinit var binding: ListPanelBinding
    private lateinit var listView: ListView
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var retryButton: AppCompatButton

    private lateinit var retryLayout: RelativeLayout
    private lateinit var swipeContainer: SwipeRefreshLayout
    private val responseKey: String = "REST_RESPONSE"
    private val simpleName: String = ZoneListFragment::class.java.simpleName
    /**
     * True from the start of loadZones until its callback returns.
     */
    private var requestPending: Boolean = false
    /**
     * After a load this holds the raw response, and after a restore it holds the saved row list.
     * When it is non-empty, restoreState skips the network.
     */
    private var responseJson: String = ""
    /**
     * This same list is handed to the adapter in onAttach and is replaced on every load, reset or
     * restore.
     */
    private var rows: List<ZonaItem> = ArrayList<ZonaItem>()

    private fun initViews() {
        this.binding.imageView.setOnClickListener(View.OnClickListener { view: View? ->
            this.onActionClick(
                view
            )
        })

        this.swipeContainer = this.binding!!.swipeRefreshLayout!!
        this.retryLayout = this.binding!!.root!!.findViewById<RelativeLayout?>(R.id.retryLayout)!!
        this.retryButton = this.binding!!.root.findViewById<AppCompatButton?>(R.id.retryButton)!!
        this.listView = this.binding!!.listView!!
        val findViewById: RelativeLayout? =
            this.binding!!.root.findViewById<RelativeLayout?>(R.id.loadingLayout)
        this.loadingLayout = findViewById!!
        this.retryButton.setOnClickListener(View.OnClickListener { view: View? ->
            this.onRetryClick(
                view
            )
        })
        // The loading layout stays hidden, and progress is shown by the swipe indicator instead.
        setGone(this.loadingLayout)
    }

    private fun onActionClick(view: View?) {
        requireActivity().onBackPressed()
    }

    private fun onRetryClick(view: View?) {
        this.loadZones()
    }

    private fun showRefreshing() {
        this.swipeContainer.setRefreshing(true)
    }

    /**
     * With a bundle, responseJson came from onSaveInstanceState and is parsed as a row list. With
     * no bundle but non-empty text, the view was rebuilt on a kept instance, and the existing rows
     * are shown again.
     */
    private fun restoreState(bundle: Bundle?) {
        if (this.responseJson == "") {
            this.loadZones()
        } else {
            if (bundle != null) {
                val type: Type? = RowListType().getType()
                this.rows = Gson().fromJson<MutableList<ZonaItem>>(this.responseJson, type)
            }
            this.adapter.setZones(this.rows!!)
        }
    }

    /**
     * Empties the list at once so the old zones vanish while the new request runs.
     */
    private fun resetAndReload() {
        this.rows = ArrayList<ZonaItem>()
        this.adapter.setZones(this.rows!!)
        this.loadZones()
    }

    private fun setupListView() {
        // Without a context the list is left with no adapter.
        if (this.context != null) {
            this.listView.setAdapter(adapter)
            this.listView.setDividerHeight(0)
            this.listView.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView: AdapterView<*>?, view: View?, position: Int, id: Long ->
                this.onItemClick(
                    adapterView, view, position, id
                )
            })
        }
    }

    private fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    /**
     * Must run before restoreState, which decides between reloading and reusing by whether this
     * text is empty.
     */
    private fun restoreResponse(bundle: Bundle?) {
        if (bundle != null && bundle.containsKey(this.responseKey)) {
            this.responseJson = bundle.getString(this.responseKey)!!
        }
    }

    private fun setupSwipeRefresh() {
        this.swipeContainer.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener { this.onSwipeRefresh() })
        val swipeRefreshLayout: SwipeRefreshLayout = this.swipeContainer
        swipeRefreshLayout.setColorSchemeResources(
            R.color.red,
            R.color.colorAccent,
            R.color.red,
            R.color.green
        )
    }

    private fun onSwipeRefresh() {
        this.resetAndReload()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        // While a request is pending nothing is saved, so the restored fragment finds no key and
        // loads again.
        if (!this.requestPending) {
            bundle.putString(this.responseKey, Gson().toJson(this.rows).toString())
        }
        super.onSaveInstanceState(bundle)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        this.initViews()
        val arguments: Bundle? = getArguments()

        if (arguments != null) {
            this.accountId = arguments.getString("ID_CUENTA")
            this.binding.textView1.text = arguments.getString("NOMBRE_CUENTA")
            this.binding.textView2.text = arguments.getString("TITLE")
        }
        this.setupListView()
        this.restoreResponse(bundle)
        this.setupSwipeRefresh()
        this.restoreState(bundle)
    }


    fun loadZones() {
        this.requestPending = true
        this.retryLayout.setVisibility(View.GONE)
        // Posted so the indicator is set after the current layout pass, not before the layout
        // exists.
        this.swipeContainer.post(Runnable { this.showRefreshing() })
        val num: String = RenvaTroApplication.mAppServerData.port.toString()
        val sb: StringBuilder = StringBuilder()
        sb.append(RenvaTroApplication.mAppServerData.ip)
        sb.append(":")
        sb.append(num)
        // Only the filter is URL-encoded; the sort array is sent as plain text.
        sb.append("/Rest/Zona/?page=1&start=0&sort=[")
        sb.append("{\"property\":\"orderCodigo\",\"direction\":\"ASC\"}")
        sb.append("]&filter=")
        // Zones of the account, leaving out "PAR", "0" and blank codes
        val zoneFilter: String = Uri.encode(
                "[{\"property\":\"zon_ccodigo:LIKENOT\",\"value\":\"PAR\"},"
              + "{\"property\":\"zon_ccodigo:NOT\",\"value\":\"0\"},"
              + "{\"property\":\"zon_ccodigo:ISNOTNULLOREMPTYTRIM\",\"value\":\"\"},"
              + "{\"property\":\"zon_iidcuenta\",\"value\":" + this.accountId + "}]"

        )
        sb.append(zoneFilter)
        // Together with page=1, at most 200 zones are listed.
        sb.append("&limit=200")
        var url: String = sb.toString()
        url += ServerUrls.getQuerySuffix(false)
        val sessionToken: String = RenvaTroApplication.mAppConfigData.getLoginToken()

        HttpRequest(url, sessionToken, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                if (activity == null) {
                    return
                }

                // Hidden on both outcomes.
                loadingLayout.visibility = View.GONE
                if (success) {
                    responseJson = response
                    parseZones(response)
                } else {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG)
                        .show()
                    swipeContainer.isRefreshing = false
                }
                // This runs after both outcomes, because parseZones catches its own exceptions.
                requestPending = false
            }
        }).execute()
    }

    /**
     * A response without rows gives an empty list. On a parse exception, the previous rows stay in
     * the adapter.
     */
    fun parseZones(json: String?) {
        try {
            val resp = Gson().fromJson(json, ZonaResult::class.java)
            this.rows = resp.rows ?: emptyList<ZonaItem>()
            this.adapter.setZones(this.rows!!)
            this.swipeContainer.isRefreshing = false
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The adapter is built here from the current rows, before onCreateView, so initViews and
        // setupListView can use it.
        this.adapter = ZoneListAdapter(context, this.rows!!)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        // The binding is kept because initViews and onViewCreated read its views.
        val inflate: ListPanelBinding = ListPanelBinding.inflate(layoutInflater, viewGroup, false)
        this.binding = inflate
        return inflate.root
    }
}
