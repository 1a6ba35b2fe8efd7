/*
 * Shows one account's notifications in a pull-to-refresh list with a detail panel. Loading is a
 * two-step chain. loadSmsQueue requests the smsqueue search, and onSmsQueueLoaded puts its rows
 * into the adapter's first section. Only then does it call fetchMailProgram, whose rows
 * onMailProgramLoaded puts into the second section. The first response's raw JSON and the page
 * number are kept in responseJson and currentPage and saved with instance state, so a recreated
 * fragment replays that JSON and then requests the second list again. The adapter is created in
 * onAttach, which runs before onViewCreated wires it to the list.
 */
package app.notifications

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.binding.NotificationsBinding
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.EmailNotification
import com.renvatro.android.smartpanicsNG.domain.awcc.EmailNotificationResult
import com.renvatro.android.smartpanicsNG.domain.awcc.Notification as Notification2
import com.renvatro.android.smartpanicsNG.domain.awcc.NotificationItem
import com.renvatro.android.smartpanicsNG.domain.awcc.NotificationResult
import http.HttpRequest
import http.ResponseCallback
import permissions.ServerUrls
import ui.viewextensions.setGone

internal class NotificationsFragment : Fragment() {

    private val logTag = this.javaClass.simpleName
    private lateinit var binding: NotificationsBinding
    private lateinit var reintentarLayout: RelativeLayout
    private lateinit var reintentarButton: AppCompatButton
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var listAdapter: NotificationListAdapter
    private lateinit var layoutDetail: View
    private lateinit var labelClose: TextView
    private lateinit var labelDestino: TextView
    private lateinit var labelAsunto: TextView
    private lateinit var list: ListView

    private var total: Long = 0
    private val rows = ArrayList<NotificationItem>()
    private var accountId: String? = null
    private var loadingLayout: RelativeLayout? = null
    /**
     * Empty means nothing has been loaded yet, which makes onViewCreated fetch from the server.
     * Otherwise it holds the last smsqueue response body.
     */
    private var responseJson: String = ""

    /**
     * Bundle keys under which onSaveInstanceState stores, and restoreState reads, the response and
     * the page.
     */
    private val responseKey = "REST_RESPONSE"
    private val pageKey = "CURRENT_PAGE"
    /**
     * Page number sent in both request URLs; a swipe refresh resets it to 1.
     */
    private var currentPage: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Log.d(logTag, "onCreate")
        this.binding = NotificationsBinding.inflate(inflater, container, false)
        return this.binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(responseKey, responseJson)
        outState.putInt(pageKey, currentPage)
        super.onSaveInstanceState(outState)
    }

    /**
     * Looks up the views the rest of the fragment uses and sets click handlers. Retry reloads the
     * first list, the action button pops the back stack, and the close label hides the detail
     * panel. It must run before setupList and any load, since they use these lateinit views.
     */
    private fun bindViews() {
        reintentarLayout = binding.root.findViewById(R.id.layoutReintentar)
        reintentarButton = binding.root.findViewById(R.id.buttonReintentar)
        loadingLayout = binding.root.findViewById(R.id.layoutLoading)
        layoutDetail = binding.layoutDetail
        labelClose = binding.labelClose
        labelDestino = binding.labelDestino
        labelAsunto = binding.labelAsunto
        list = binding.list
        swipeContainer = binding.swipeContainer
        reintentarButton.setOnClickListener {
            loadSmsQueue()
        }
        binding.actionButton.setOnClickListener {
            parentFragmentManager.popBackStack()
        }
        labelClose.setOnClickListener {
            layoutDetail.setGone()
        }
        loadingLayout?.setGone()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        // Arguments are optional. Without them accountId stays null and the account and title
        // labels are not set here.
        arguments?.apply {
            accountId = this.getString("ID_CUENTA")
            binding.accountName.text = getString("NOMBRE_CUENTA")
            binding.title.text = getString("TITLE")
        }
        setupList()
        // restoreState must run before the check below so that a saved response is replayed rather
        // than fetched again.
        restoreState(savedInstanceState)
        setupSwipeRefresh()
        if (responseJson == "") {
            loadSmsQueue()
        } else onSmsQueueLoaded(responseJson)
    }

    private fun loadSmsQueue() {
        reintentarLayout.visibility = View.GONE
        // Posted so the spinner is set after the swipe container has been laid out, since setting
        // it during onViewCreated may not show it.
        swipeContainer.post {
            swipeContainer.isRefreshing = true
        }
        val appServerData = RenvaTroApplication.mAppServerData
        val portaIP = appServerData.getPort().toString()
        // Asks for the first 25 entries of the page, sorted by que_tfechahora descending, with a
        // cue_iid filter for this account and a que_nEstado:NOT filter of 3. The JSON sort and
        // filter are URL-encoded because they contain quotes and brackets.
        val webUrl: String =
            appServerData.getIp() + ":" + portaIP + "/Rest" + "/search/smsqueue?page=" + currentPage + "&start=" + "0&limit=25&" + "sort=" + Uri.encode("[{\"property\":\"que_tfechahora\",\"direction\":\"DESC\"}]") + "&filter=" + Uri.encode(
                "[{\"property\":\"cue_iid\",\"value\":" + accountId + "},{\"property\":\"que_nEstado:NOT\",\"value\":3}]"
            )
        val query: String = ServerUrls.getQuerySuffix(false)
        val endpointURL = webUrl + query
        val appconfigData = RenvaTroApplication.mAppConfigData
        // The login token from the config data is passed as HttpRequest's second argument.
        val timeOut: String = appconfigData.getLoginToken()
        HttpRequest(endpointURL, timeOut, object : ResponseCallback {
            override fun onResponse(ok: Boolean, response: String) {
                // Drops the response if the fragment has been detached, since the handlers below
                // need a context and the fragment's views.
                context ?: return
                loadingLayout?.visibility = View.GONE
                if (ok) {
                    // Only this first response is kept for saving; the second list's response is
                    // not stored.
                    responseJson = response
                    onSmsQueueLoaded(response)
                } else {
                    Toast.makeText(
                        this@NotificationsFragment.context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG
                    ).show()
                    swipeContainer.isRefreshing = false
                }
            }
        }).execute()
    }

    private fun fetchMailProgram() {
        val appServerData = RenvaTroApplication.mAppServerData
        val portaIP = appServerData.getPort().toString()
        // Same request shape as loadSmsQueue, but against SmartMailProgramCuenta, with only the
        // cue_iid filter and no sort.
        val webUrl: String =
            appServerData.getIp() + ":" + portaIP + "/Rest" + "/search/SmartMailProgramCuenta?page=" + currentPage + "&start=" + "0&limit=25" + "&filter=" + Uri.encode(
                "[{\"property\":\"cue_iid\",\"value\":" + accountId + "}]"
            )
        val query: String = ServerUrls.getQuerySuffix(false)
        val endpointURL = webUrl + query
        val appconfigData = RenvaTroApplication.mAppConfigData
        val timeOut: String = appconfigData.getLoginToken()
        HttpRequest(endpointURL, timeOut, object : ResponseCallback {
            override fun onResponse(ok: Boolean, response: String) {
                context ?: return
                if (ok) {
                    onMailProgramLoaded(response)
                } else {
                    Toast.makeText(
                        this@NotificationsFragment.context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG
                    ).show()
                    // A failure here only stops the spinner; the first section stays as already
                    // shown.
                    swipeContainer.isRefreshing = false
                }
            }
        }).execute()
    }

    /**
     * Parses the smsqueue response. Any exception while parsing or applying it stops the spinner
     * and shows the retry layout. On success the second request starts only after the first
     * section is filled, so the sections fill in order.
     */
    private fun onSmsQueueLoaded(response: String) {
        try {
            val gson = Gson()
            val result = gson.fromJson(response, NotificationResult::class.java)
            total = result.total
            swipeContainer.isRefreshing = false
            listAdapter.setMailItems(result.rows)
            fetchMailProgram()
        } catch (ex: Exception) {
            ex.printStackTrace()
            swipeContainer.isRefreshing = false
            reintentarLayout.visibility = View.VISIBLE
            Toast.makeText(
                this@NotificationsFragment.context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG
            ).show()
            // A parse failure steps the page back, but never below page 1.
            if (currentPage > 1) currentPage--
        }
    }

    private fun onMailProgramLoaded(response: String) {
        try {
            val gson = Gson()
            val result = gson.fromJson(response, EmailNotificationResult::class.java)
            // These rows go into the adapter's second section, after the header at
            // separatorPosition.
            listAdapter.setSmsList(result.rows)
            swipeContainer.isRefreshing = false
        } catch (ex: Exception) {
            ex.printStackTrace()
            currentPage--
        }
    }

    /**
     * Runs on a swipe. It clears the paging state before requesting the first list again, which in
     * turn requests the second.
     */
    private fun reloadFromStart() {
        currentPage = 1
        total = 0
        loadSmsQueue()
    }

    private fun setupList() {
        list.dividerHeight = 0
        list.adapter = listAdapter
        // getItem returns null for header positions, so tapping a header does nothing.
        list.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            run {
                val item = listAdapter.getItem(position) ?: return@OnItemClickListener
                // notificationType picks the field for the subject label: asunto for a
                // Notification2, cuerpo for an EmailNotification. Any other type returns early and
                // leaves the detail panel as it was.
                if (item.notificationType == 0) {
                    // The cast smart-casts item for the following lines, so asunto can be read.
                    item as Notification2?
                    labelAsunto.text = item.asunto
                    labelDestino.text = String.format("%s: %s", getString(R.string.syc_notifications_to), item.destino)
                } else if (item.notificationType == 1) {
                    item as EmailNotification?
                    labelAsunto.text = item.cuerpo
                    labelDestino.text = String.format("%s: %s", getString(R.string.syc_notifications_to), item.destino)
                } else {
                    return@OnItemClickListener
                }
                layoutDetail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Keeps the defaults, an empty response and page 1, when there is no bundle or a key is
     * absent.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            if (it.containsKey(responseKey)) {
                responseJson = it.getString(responseKey)!!
            }
            if (it.containsKey(pageKey)) {
                currentPage = it.getInt(pageKey)
            }
        }
    }

    private fun setupSwipeRefresh() {
        swipeContainer.setOnRefreshListener {
            reloadFromStart()
        }
        // The refresh spinner cycles through these colors in order, with red appearing twice.
        swipeContainer.setColorSchemeResources(
            R.color.holo_red_light,
            R.color.holo_green_light,
            R.color.holo_red_light,
            R.color.holo_blue_light
        )
    }

    /**
     * Creates the adapter with an empty list as soon as a context exists. Because onAttach
     * precedes onViewCreated, setupList and the restore path can use it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        listAdapter = NotificationListAdapter(context, ArrayList())
    }
}
