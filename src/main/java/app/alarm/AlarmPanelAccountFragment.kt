/*
 * Shows the details of one alarm panel for the account given in the fragment arguments.
 * onViewCreated either asks the server for that panel or reuses a cached response.
 * applyPanelDetail fills the text views from the panel's first row, then looks up the panel type
 * list to turn the panel code and GPRS code into descriptions. Both raw JSON responses are kept in
 * fields and in the saved instance state, so a recreated fragment can re-render without network
 * calls. Each request shows the loading overlay and hides the retry layout, and a failure shows
 * the retry layout and a toast.
 */
package app.alarm

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import app.binding.FragmentAlarmPanelBinding
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.Panel
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelListResponse
import com.renvatro.android.smartpanicsNG.domain.awcc.PanelResult
import http.HttpRequest
import http.ResponseCallback
import permissions.ServerUrls
import ui.viewextensions.setGone
import ui.viewextensions.setVisible

class AlarmPanelAccountFragment : Fragment() {

    private lateinit var binding: FragmentAlarmPanelBinding

    private lateinit var labelAccount: TextView

    private lateinit var textTitle: TextView

    private lateinit var btnCerrar: ImageView

    private lateinit var textViewPanel: TextView

    private lateinit var textViewUbicacion: TextView

    private lateinit var textViewCelullarId: TextView

    private lateinit var textViewEquipo: TextView

    private lateinit var textViewSim1: TextView

    private lateinit var textViewSim2: TextView

    private lateinit var textViewEmpresa1: TextView

    private lateinit var textViewEmpresa2: TextView

    /**
     * Set only by applyPanelDetail, and applyPanelRows dereferences it with !!, so the panel must
     * be parsed before the type list is matched; otherwise the throw is caught there and only
     * logged.
     */
    private var panelData: Panel? = null

    /**
     * Inserted unquoted into the JSON filter, so an id of 42 becomes
     * {"property":"pan_iidcuenta","value":42}.
     */
    private var idCuenta: String? = null

    private lateinit var reintentarLayout: RelativeLayout

    private lateinit var reintentarButton: AppCompatButton

    private lateinit var loading: RelativeLayout

    /**
     * Raw JSON of the panel query; an empty string means it has not been loaded, which makes
     * onViewCreated request it.
     */
    private var panelRestResponse: String = ""

    /**
     * Raw JSON of the panel type list; an empty string makes applyPanelDetail request the list
     * instead of reusing it.
     */
    private var extraDataRestResponse: String = ""

    private fun bindViews() {
        labelAccount = binding.labelAccount
        textTitle = binding.textTitle
        btnCerrar = binding.btnCerrar
        textViewPanel = binding.textViewPanel
        textViewUbicacion = binding.textViewUbicacion
        textViewCelullarId = binding.textViewCelullarId
        textViewEquipo = binding.textViewEquipo
        textViewSim1 = binding.textViewSim1
        textViewSim2 = binding.textViewSim2
        textViewEmpresa1 = binding.textViewEmpresa1
        textViewEmpresa2 = binding.textViewEmpresa2
        reintentarLayout = binding.reintentarLayout
        reintentarButton = binding.reintentarButton
        // The overlay is looked up by id rather than through a binding field, and is hidden until
        // a request starts.
        loading = binding.root.findViewById<View>(R.id.loading_Progress) as RelativeLayout
        setGone(this.loading)

        // Retry restarts from the account query, which then leads on to the type list request if
        // no list is cached.
        reintentarButton.setOnClickListener {
            requestPanelByAccount()
        }
    }

    /**
     * Loads the panel type list, used to show the descriptions of the panel and its equipment.
     */
    private fun requestPanelList() {
        setGone(reintentarLayout)
        setVisible(this.loading)

        // The port is turned into text and appended after a colon to the server ip.
        val hostname = RenvaTroApplication.mAppServerData.port.toString()

        var url = RenvaTroApplication.mAppServerData.ip + ":" + hostname +
                "/Rest/t_paneles/?page=1&start=0&limit=500"

        url += ServerUrls.getQuerySuffix(false)

        HttpRequest(
            url,
            RenvaTroApplication.mAppConfigData.loginToken,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {

                    // The response can arrive after the fragment is detached, when context is
                    // null, so views and toasts are left alone.
                    if (context == null) {
                        return
                    }

                    setGone(loading)

                    if (success) {
                        // Cached before parsing so onSaveInstanceState can store it even if
                        // matching fails.
                        extraDataRestResponse = response
                        applyPanelRows(response)
                    } else {
                        setVisible(reintentarLayout)
                        Toast.makeText(
                            context,
                            R.string.request_error_one_try,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            },
        ).execute()
    }

    /**
     * Loads the panel that belongs to the account given in the arguments.
     */
    private fun requestPanelByAccount() {
        setGone(reintentarLayout)
        setVisible(this.loading)

        val hostname = RenvaTroApplication.mAppServerData.port.toString()

        // limit=1 asks for a single panel, and the filter is a URL-encoded JSON array matching
        // pan_iidcuenta to the account id.
        var url = RenvaTroApplication.mAppServerData.ip + ":" + hostname +
                "/Rest/panel/?page=1&start=0&limit=1&filter=" +
                Uri.encode(
                    "[{\"property\":\"pan_iidcuenta\",\"value\":$idCuenta}]"
                )

        url += ServerUrls.getQuerySuffix(false)

        HttpRequest(
            url,
            RenvaTroApplication.mAppConfigData.loginToken,
            object : ResponseCallback {
                override fun onResponse(success: Boolean, response: String) {

                    if (context == null) {
                        return
                    }

                    setGone(loading)

                    if (success) {
                        // Cached before parsing so a recreated fragment can skip this request.
                        panelRestResponse = response
                        applyPanelDetail(response)
                    } else {
                        setVisible(reintentarLayout)
                        Toast.makeText(
                            context,
                            R.string.request_error_one_try,
                            Toast.LENGTH_LONG
                        )
                            .show()
                    }
                }
            },
        ).execute()
    }

    /**
     * Matches the panel's code and GPRS code against the panel type list and shows their descriptions.
     */
    private fun applyPanelRows(response: String) {
        try {
            val gson = Gson()
            val rows = gson.fromJson(
                response,
                PanelListResponse::class.java
            ).rows

            // The loop does not stop at a match, so if several rows share a code the last one's
            // description is shown.
            for (row in rows) {

                // trim { it <= ' ' } strips spaces and control characters from both ends, so " A1
                // " matches "A1"; a single row can fill both views when both codes are equal.
                if (panelData!!.codigo.trim { it <= ' ' } == row.codigo.trim { it <= ' ' }) {
                    textViewPanel.text = row.descripcion
                }

                if (panelData!!.grps.trim { it <= ' ' } == row.codigo.trim { it <= ' ' }) {
                    textViewEquipo.text = row.descripcion
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun applyPanelDetail(panelResponse: String) {
        try {
            // Only the first row is used; an empty rows list throws, is caught below, and leaves
            // the views unchanged.
            panelData = Gson().fromJson(
                panelResponse,
                PanelResult::class.java
            )
                .rows[0]

            if (panelData != null) {
                textViewCelullarId.text = panelData?.celular
                textViewUbicacion.text = panelData?.ubicacion
                textViewEmpresa1.text = panelData?.empresa1.toString()
                textViewEmpresa2.text = panelData?.empresa2.toString()
                textViewSim1.text = panelData?.sim1
                textViewSim2.text = panelData?.sim2
            }

            // Reuses a cached type list, such as one restored from saved state, instead of sending
            // a second request.
            if (extraDataRestResponse != "") {
                applyPanelRows(extraDataRestResponse)
            } else {
                requestPanelList()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {

        // Both responses are stored so the panel and its descriptions can be rebuilt after
        // recreation.
        savedInstanceState.putString("PANEL_REST_RESPONSE", panelRestResponse)
        savedInstanceState.putString("PANEL_EXTRA_DATA_REST_RESPONSE", extraDataRestResponse)

        super.onSaveInstanceState(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        val bundle = arguments

        if (bundle != null) {
            idCuenta = bundle.getString("ID_CUENTA")
            labelAccount.text = bundle.getString("NOMBRE_CUENTA")
            textTitle.text = bundle.getString("TITLE")
        }

        // Restored responses replace the empty defaults; the !! relies on containsKey having found
        // the key.
        savedInstanceState?.let {
            if (it.containsKey("PANEL_REST_RESPONSE"))
                panelRestResponse = it.getString("PANEL_REST_RESPONSE")!!
            if (it.containsKey("PANEL_EXTRA_DATA_REST_RESPONSE"))
                extraDataRestResponse = it.getString("PANEL_EXTRA_DATA_REST_RESPONSE")!!
        }

        // With no cached panel the request chain starts; otherwise the cached JSON is rendered,
        // which in turn reuses or requests the type list.
        if (panelRestResponse == "") {
            requestPanelByAccount()
        } else {
            applyPanelDetail(panelRestResponse)
        }

        btnCerrar.setOnClickListener {
            // Closes the fragment by popping it from the parent's back stack.
            parentFragmentManager.popBackStack()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("AlarmPanelAccountFragment", "onCreate")
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentAlarmPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    companion object
}
