/*
 * Shows the accounts fetched from the alarm server in a list that can be filtered by lock state
 * and sorted. Tapping an account opens a detail panel whose buttons lead to the modules, remote
 * commands, sent commands and event history screens. Startup runs onCreateView (binding and
 * handler), then onViewCreated (view fields and listeners), then setupView. setupView either shows
 * the disabled-module notice, polls once a second until the alarm modules are ready, or calls
 * loadAccounts. The shared state is selectedAccount, which every detail button reads, and the
 * lockClosed/lockOpen flags, which are never both true.
 */
package accountlist

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountInfo
import com.renvatro.android.smartpanicsNG.domain.model.accounts.AccountsResponse
import com.renvatro.android.smartpanicsNG.domain.model.commands.CommandsResponse
import com.renvatro.android.smartpanicsNG.domain.model.commands.SentCommand
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity

import ui.modules.AccountModulesFragment
import ui.viewextensions.ViewTextHelper
import ui.viewextensions.setGone
import ui.viewextensions.setVisible

import permissions.ServerUrls

import app.alarm.widgets.ConfirmDialog
import app.binding.FragmentAccountsBinding
import app.events.history.HistoricalEventsFragment
import app.remotecommands.AccountListener
import app.remotecommands.CommandsListener
import app.remotecommands.RemoteCommandsFragment

import sentcommands.SentCommandsFragment

import auth.AuthProvider
import api.ApiClient
import callbacks.ApiCallback
import alerts.AlertSender
import featureflags.FeatureManager
import network.RequestMode
import http.HttpRequest
import http.ResponseCallback
import app.remotecommands.SentCommandsRequest
import app.remotecommands.CommandsRequest
import awcc.AlarmAvailability

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements the listener interfaces so that screens opened from the detail panel can report back
 * through onSuccess and onClose.
 */
class AccountsFragment : Fragment(), CommandsListener, AccountListener {
    /**
     * Assigned in onCreateView; onViewCreated reads every view from it, so it must not be touched
     * earlier.
     */
    private lateinit var binding: FragmentAccountsBinding
    private lateinit var rlAccounts: RelativeLayout
    private lateinit var rlInfoAccount: RelativeLayout
    private lateinit var reintentarLayout: RelativeLayout
    private lateinit var reintentarButton: AppCompatButton
    private lateinit var rvCuentas: RecyclerView
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var moduleDisabled: View
    private lateinit var btnCerrarInfo: ImageView
    private lateinit var labelAccount: TextView
    private lateinit var labelAddress: TextView
    private lateinit var labelEvent: TextView
    private lateinit var llInfoAccount: LinearLayout
    private lateinit var btnDatosCuenta: LinearLayout
    private lateinit var flDataAccount: FrameLayout
    private lateinit var btnComandos: CardView
    private lateinit var cvFilter: CardView
    private lateinit var llComandoEnviado: LinearLayout
    private lateinit var btnHistorialComandosEnviados: ImageView
    private lateinit var btnHistorialEventos: ImageView
    private lateinit var filtroCandado: LinearLayout
    private lateinit var filtroOrden: LinearLayout
    private lateinit var rbFiltroNombre: AppCompatRadioButton
    private lateinit var rbFiltroFecha: AppCompatRadioButton
    private lateinit var ivCandadoCerrado: ImageView
    private lateinit var ivCandadoAbierto: ImageView
    private lateinit var ivFiltroOrden: ImageView
    private lateinit var ivCerrarFiltro: ImageView
    private lateinit var ivLocking: ImageView
    private lateinit var cvLocking: CardView

    /**
     * Cleared and refilled on each successful load, sorted, then handed to a fresh AccountAdapter.
     */
    private val accounts: MutableList<AccountInfo> = ArrayList()
    /**
     * Stays null until an account is tapped. The detail buttons dereference it with !!, so they
     * rely on onAccountSelected having run first.
     */
    private var selectedAccount: AccountInfo? = null
    private var accountsAdapter: AccountAdapter? = null
    /**
     * Together with lockOpen, records which lock filter is active; each click handler clears the
     * other flag, so at most one is true.
     */
    private var lockClosed = false
    private var lockOpen = false
    /**
     * The delayed job that shows the waiting dialog; hideLoading cancels it.
     */
    private var loadingJob: Job? = null
    /**
     * Non-null only after the five-second delay in showLoading has elapsed and the dialog has been
     * shown.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Kept as one instance so setupView can keep reposting the same poll step while the modules
     * are loading.
     */
    private val retryRunnable = Runnable { retryOnUiThread() }
    /**
     * Created in onCreateView. Used for the one-second readiness poll and the two-second return
     * after a command is sent.
     */
    private var handler: Handler? = null


    companion object {
        private val TAG: String = AccountsFragment::class.java.simpleName
    }

    private fun onLockClosedClick(v: View) {
        // Does nothing until a successful load has attached an adapter.
        if (rvCuentas.adapter == null || rvCuentas.adapter!!.itemCount < 0) return

        // Example with no filter active: the closed icon is highlighted, the open one dimmed,
        // lockOpen is cleared and filterByEstado(true, false) applies; a second tap calls
        // filterByEstado(false, false) and dims the icon again. The flag flips only after the
        // adapter call.
        if (!lockClosed) {
            ivCandadoCerrado.setImageResource(R.drawable.ic_candado_cerrado_c)
            ivCandadoAbierto.setImageResource(R.drawable.ic_candado_abierto_s)
            lockOpen = false
            accountsAdapter!!.filterByEstado(true, false)
        } else {
            ivCandadoCerrado.setImageResource(R.drawable.ic_candado_cerrado_s)
            accountsAdapter!!.filterByEstado(false, false)
        }
        lockClosed = !lockClosed
    }

    private fun onLockOpenClick(v: View) {
        if (rvCuentas.adapter == null || rvCuentas.adapter!!.itemCount < 0) return

        // Mirror of onLockClosedClick: the first tap selects the open filter with
        // filterByEstado(false, true) and clears lockClosed, and a second tap removes the filter.
        if (!lockOpen) {
            ivCandadoAbierto.setImageResource(R.drawable.ic_candado_abierto_c)
            ivCandadoCerrado.setImageResource(R.drawable.ic_candado_cerrado_s)
            lockClosed = false
            accountsAdapter!!.filterByEstado(false, true)
        } else {
            ivCandadoAbierto.setImageResource(R.drawable.ic_candado_abierto_s)
            accountsAdapter!!.filterByEstado(false, false)
        }
        lockOpen = !lockOpen
    }

    private fun onOrderFilterClick(v: View) {
        if (rvCuentas.adapter == null || rvCuentas.adapter!!.itemCount < 0) return

        // The lock bar and the ordering bar share one slot; only one of filtroCandado and
        // filtroOrden is visible at a time.
        setGone(filtroCandado)
        setVisible(filtroOrden)
    }

    private fun onCloseFilterClick(v: View) {
        setGone(filtroOrden)
        setVisible(filtroCandado)
    }

    /**
     * Acts only when the button becomes checked, so the paired button being unchecked does not
     * sort twice. Name passes 1 and date passes 2, and the bar then returns to the lock filters. A
     * programmatic isChecked change, as in onRefreshAccounts, also fires this.
     */
    private fun onNameFilterChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            accountsAdapter!!.sort(1)
            setGone(filtroOrden)
            setVisible(filtroCandado)
        }
    }

    private fun onDateFilterChecked(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            accountsAdapter!!.sort(2)
            setGone(filtroOrden)
            setVisible(filtroCandado)
        }
    }

    /**
     * Hiding both history buttons here means they stay hidden for the next account until its own
     * history requests show them.
     */
    private fun onCloseInfoClick(v: View) {
        setGone(rlInfoAccount)
        setVisible(rlAccounts)
        setGone(btnHistorialEventos)
        setGone(btnHistorialComandosEnviados)
    }

    /**
     * Passes the id, the name and the whole account serialized by Gson under INFO. The child
     * fragment manager places the modules screen inside this fragment's own view, whereas the
     * commands and history screens go through the parent manager.
     */
    private fun onAccountDataClick(v: View) {
        val bundle = Bundle()
        bundle.putString("ID_CUENTA", selectedAccount!!.id)
        bundle.putString("NOMBRE_CUENTA", selectedAccount?.nombre)
        bundle.putString("INFO", Gson().toJson(selectedAccount))

        val accountModulesFragment: Fragment = AccountModulesFragment()
        accountModulesFragment.arguments = bundle

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.flPrincipalContent, accountModulesFragment)
        transaction.commit()

        // Swaps the action panel for the frame that hosts the opened screen; onClose swaps them
        // back.
        setGone(llInfoAccount)
        setVisible(flDataAccount)
    }

    /**
     * Enables the commands button only when the account has at least one command. Example: a null
     * list counts as 0 and leaves it grey and disabled; a list of 3 makes it orange and clickable.
     */
    private fun loadCommandStatus() {
        val apiClient = ApiClient.getInstance()
        val authProvider = AuthProvider.getInstance()

        CommandsRequest(apiClient, authProvider, selectedAccount!!.id).execute(object : ApiCallback<CommandsResponse>() {
            override fun onError(e: Throwable) {
                // On failure only a toast is shown, and the button keeps its previous colour and
                // enabled state.
                Toast.makeText(context, R.string.connection_error, Toast.LENGTH_SHORT).show()
            }

            override fun onComplete() {
                //no-op
            }

            override fun onSuccess(response: CommandsResponse) {
                val isEnabled = response.comandoList?.size ?: 0 > 0

                val color = if (isEnabled) R.color.naranja_item else R.color.gris_soft
                btnComandos.setCardBackgroundColor(context!!.getColor(color))
                btnComandos.isEnabled = isEnabled
            }
        })
    }

    /**
     * Shows the sent-commands button when the history is non-empty and hides it on error. An empty
     * list leaves the button as it was.
     */
    private fun loadSentCommandsHistory() {
        val apiClient = ApiClient.getInstance()
        val authProvider = AuthProvider.getInstance()
        val cuentaId = selectedAccount!!.id
        val sentCommandsRequest = SentCommandsRequest(apiClient, authProvider, cuentaId)

        sentCommandsRequest.execute(object : ApiCallback<List<SentCommand>>() {
            override fun onError(e: Throwable) {
                setGone(btnHistorialComandosEnviados)
            }

            override fun onComplete() {
                // The request is disposed in onComplete, after the result has been handled.
                sentCommandsRequest.dispose()
            }

            override fun onSuccess(response: List<SentCommand>) {
                if (response.isNotEmpty()) {
                    setVisible(btnHistorialComandosEnviados)
                }
            }

        })
    }

    /**
     * Asks for one page of at most 20 history records for the selected account and uses only the
     * response's total to decide whether the event history button appears. This request sends the
     * login token, whereas the account list sends the alarm user token.
     */
    private fun loadEventHistory() {
        val app = RenvaTroApplication
        val port = app.mAppServerData.port.toString()
        val ip = app.mAppServerData.ip
        var url = "$ip:$port/Rest/Search/ReporteHistorico?Origenes=&Cuentas=" +
                selectedAccount!!.id + "&OrdenarFecha=ASC" + "&page=1&start=0&limit=20&sort=" + Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]")
        url += ServerUrls.getQuerySuffix(false)
        val token = app.mAppConfigData.loginToken

        val request = HttpRequest(url, token, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                // The response can arrive after the fragment is detached; in that case nothing is
                // touched.
                if (activity == null) return

                if (success) {
                    try {
                        val jsonReport = JSONObject(response)
                        // total is read as a string and then parsed as a float, so "12" and "12.0"
                        // both count. A total of 0 leaves the button unchanged.
                        if (jsonReport.getString("total").toFloat() != 0f) {
                            setVisible(btnHistorialEventos)
                        }
                    } catch (e: JSONException) {
                        // A body that is not valid JSON, or lacks a numeric total, is treated as a
                        // failure.
                        setGone(btnHistorialEventos)
                    } catch (e: NumberFormatException) {
                        // Covers a total that is present but not numeric.
                        setGone(btnHistorialEventos)
                    }
                } else {
                    setGone(btnHistorialEventos)
                }
            }
        })

        request.execute()
    }

    /**
     * Cancelling the job before five seconds have passed means the waiting dialog never appears;
     * if it was already shown, it is dismissed and the reference is dropped.
     */
    private fun hideLoading() {
        swipeContainer.isRefreshing = false

        if (loadingJob != null) loadingJob!!.cancel()
        if (loadingDialog != null) loadingDialog?.dismiss()
        loadingDialog = null
    }

    /**
     * Logs the availability status, the user id, and whether a token exists, without the token
     * itself.
     */
    private fun logAwccInfo() {
        var message: String = "AwccEn: " + AlarmAvailability.status() + " - "
        val app = RenvaTroApplication
        message += "AwccUserId: " + app.instance.getAwccUserId() + " - "
        // Only the presence of the token is logged, never its value
        message += if (app.instance.getAwccUserToken() == null) "AwccToken: null" else "AwccToken: ***"
        Log.d(TAG, message)
    }

    private fun onRetryClick(v: View) {
        loadAccounts()
    }

    /**
     * Resets the order to by-name before reloading; setting the radio button fires
     * onNameFilterChecked when its state changes.
     */
    private fun onRefreshAccounts() {
        rbFiltroNombre.isChecked = true
        rbFiltroFecha.isChecked = false
        loadAccounts()
    }

    /**
     * Runs from the handler. It stops if the fragment has no activity, which ends the poll;
     * otherwise it re-evaluates setupView on the UI thread.
     */
    private fun retryOnUiThread() {

        if (activity == null) return

        requireActivity().runOnUiThread { refreshOnUiThread() }
    }

    private fun refreshOnUiThread() {
        setupView()
    }

    /**
     * Starts the swipe spinner at once.
     */
    private fun showLoading() {
        swipeContainer.isRefreshing = true
        // Shows a waiting dialog if loading takes longer than five seconds
        loadingJob = lifecycleScope.launch {
            delay(5000L)
            val title = getString(R.string.warning_communication_alert)
            val text = ViewTextHelper.format(getString(R.string.warning_communication_waiting))
            loadingDialog = ConfirmDialog(requireContext(), null, title, false, text
            ) {}
            loadingDialog?.show()
        }
    }

    /**
     * Used after a command is sent: hides the confirmation and the detail panel and shows the
     * account list again, with the action panel restored for the next selection.
     */
    private fun showRetryPanel() {
        setGone(llComandoEnviado)
        setGone(rlInfoAccount)
        setVisible(llInfoAccount)
        setVisible(rlAccounts)
    }

    /**
     * Called once a command has been sent. The confirmation banner replaces the opened screen for
     * 2000 ms, and then showRetryPanel returns to the list.
     */
    override fun onSuccess() {
        setGone(flDataAccount)
        setVisible(llComandoEnviado)

        handler!!.postDelayed(
            {
                showRetryPanel()
            }, 2000L
        )
    }

    /**
     * Called when the commands screen is dismissed without sending; it restores the action panel.
     */
    override fun onClose() {
        setGone(flDataAccount)
        setVisible(llInfoAccount)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "OnResume")
        // Banners are refreshed each time the screen comes back to the foreground.
        HomeActivity.refreshBanners()
    }

    /**
     * Runs after onCreateView, so binding is ready. Listeners are bound before setupView so that
     * they are in place before any load starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        rlAccounts = binding.rlAccounts
        rlInfoAccount = binding.rlInfoAccount
        reintentarLayout = binding.reintentarLayout
        reintentarButton = binding.reintentarButton
        rvCuentas = binding.rvCuentas
        swipeContainer = binding.swipeContainer
        btnCerrarInfo = binding.btnCerrarInfo
        ivLocking = binding.ivLocking
        labelAccount = binding.labelAccount
        labelAddress = binding.labelAddress
        labelEvent = binding.labelEvent
        llInfoAccount = binding.llInfoAccount
        btnDatosCuenta = binding.btnDatosCuenta
        flDataAccount = binding.flDataAccount
        btnComandos = binding.btnComandos
        llComandoEnviado = binding.llComandoEnviado
        btnHistorialComandosEnviados = binding.btnHistorialComandosEnviados
        btnHistorialEventos = binding.btnHistorialEventos
        cvFilter = binding.cvFilter
        moduleDisabled = binding.llOpsWarning
        ivCandadoCerrado = binding.ivCandadoCerrado
        ivCandadoAbierto = binding.ivCandadoAbierto
        ivFiltroOrden = binding.ivFiltroOrden
        filtroCandado = binding.filtroCandado
        filtroOrden = binding.filtroOrden
        ivCerrarFiltro = binding.ivCerrarFiltro
        rbFiltroNombre = binding.rbFiltroNombre
        rbFiltroFecha = binding.rbFiltroFecha
        cvLocking = binding.cvLocking

        bindClickListeners()
        setupView()
    }

    /**
     * Resets the lock icons to unselected and hides both the list and the retry panel while
     * loading. It then requests the accounts with a URL-encoded filter, authenticated with the
     * alarm user token.
     */
    fun loadAccounts() {
        showLoading()
        ivCandadoCerrado.setImageResource(R.drawable.ic_candado_cerrado_s)
        ivCandadoAbierto.setImageResource(R.drawable.ic_candado_abierto_s)
        setGone(rvCuentas)
        setGone(reintentarLayout)

        val app = RenvaTroApplication
        val port = app.mAppServerData.port.toString()
        val ip = app.mAppServerData.ip
        var url = "$ip:$port/rest/search/cuentaByDealerAwcc?filter=" + Uri.encode(
            "[" + "{\"property\":\"cue_nllaveul\",\"value\":\"1\"}," +
                    "{\"property\":\"_tip_nTipo:NOT\",\"value\":\"1,2,3,5\"}" + "]"
        )
        url += ServerUrls.getQuerySuffix(false)
        val token = app.instance.getAwccUserToken()

        val request = HttpRequest(url, token, object : ResponseCallback {
            // Orders accounts by linea combined with numeroCuenta through +, compared with
            // compareTo.
            private fun compareAccounts(infoCuenta: AccountInfo, t1: AccountInfo): Int {
                return (infoCuenta.linea + infoCuenta.numeroCuenta)
                    .compareTo(t1.linea + t1.numeroCuenta)
            }

            // The selection is stored first because the three history and status loaders each read
            // selectedAccount!!.id.
            private fun onAccountSelected(account: AccountInfo) {
                selectedAccount = account

                loadEventHistory()
                loadSentCommandsHistory()
                loadCommandStatus()

                // estado "1" shows the closed lock on green and "0" the open lock on red; any
                // other value leaves the badge as it was.
                if (selectedAccount?.estado == "1") {
                    cvLocking.setCardBackgroundColor(
                        activity!!.getColor(
                            R.color.winter_green
                        )
                    )
                    ivLocking.setImageResource(R.drawable.ic_candado_cerrado_w)
                } else if (selectedAccount?.estado == "0") {
                    cvLocking.setCardBackgroundColor(
                        activity!!.getColor(
                            R.color.red_lighter
                        )
                    )
                    ivLocking.setImageResource(R.drawable.ic_candado_abierto_w)
                }

                labelAccount.text = selectedAccount?.nombre
                labelAddress.text = selectedAccount?.calle

                // alarma is dereferenced with !!, so a null alarm text throws here.
                if (selectedAccount!!.alarma!!.isNotEmpty()) {
                    val sdf: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
                    // trimIndent removes the shared indentation and the blank first and last
                    // lines, leaving the alarm text on one line and its time, formatted as
                    // dd/MM/yyyy HH:mm, on the next.
                    labelEvent.text = (
                        "\n                                " + selectedAccount!!.alarma +
                                "\n                                " + sdf.format(
                            selectedAccount!!.fechaAlarmaDate
                        ) +
                                "\n                                "
                    ).trimIndent()
                }

                // Each new selection starts with the lock bar shown rather than the ordering bar.
                setGone(filtroOrden)
                setVisible(filtroCandado)

                setGone(rlAccounts)
                setVisible(rlInfoAccount)
            }

            override fun onResponse(success: Boolean, response: String) {
                Log.d(TAG, "result is: $success\nresponse is: $response")

                // A response that arrives after the fragment is detached is dropped before any
                // view is touched.
                if (activity == null) return

                if (success) {
                    try {
                        val accountsResponse =
                            Gson().fromJson(response, AccountsResponse::class.java)
                        // A parse failure or null rows throws inside the try, so the retry panel
                        // appears instead of a partial list.
                        accounts.clear()
                        accounts.addAll(accountsResponse.rows!!)
                        accounts.sortWith { infoCuenta: AccountInfo, t1: AccountInfo ->
                            compareAccounts(
                                infoCuenta,
                                t1
                            )
                        }

                        // A new adapter is built on every successful load. Its item click is the
                        // only path into onAccountSelected.
                        if (context != null) {
                            accountsAdapter =
                                AccountAdapter(context!!, accounts) {
                                        a: AccountInfo -> onAccountSelected(a)
                                }
                            rvCuentas.adapter = accountsAdapter
                            setVisible(rvCuentas)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.d(TAG, "getData onRequestFinished: " + e.message)
                        setVisible(reintentarLayout)
                    }
                } else {
                    Log.d(TAG, "getData else: ")
                    setVisible(reintentarLayout)
                }

                // Runs on both success and failure, so the spinner and the pending dialog end
                // after every attached response.
                hideLoading()
            }
        })

        // Only the URL is reported; the token travels separately to HttpRequest.
        AlertSender().send("$TAG - Accounts URL: $url")
        request.execute()
    }

    /**
     * Three outcomes: the user feature is off, the modules are still loading, or the alarm user is
     * ready. Example: status 0 with modules not loaded reposts retryRunnable every 1000 ms.
     */
    fun setupView() {
        swipeContainer.setColorSchemeResources(
            R.color.soft_green,
            R.color.orange_normal,
            R.color.soft_green,
            R.color.light_blue_business
        )

        try {
            if (!FeatureManager.isAvailable(RequestMode.USER)) {
                setVisible(moduleDisabled)
                setGone(swipeContainer)
                setGone(reintentarButton)
                setGone(cvFilter)
                return
            }

            // With status 0 but modules already loaded, execution reaches the else branch, fails
            // the nonzero status check and shows the disabled notice.
            if (AlarmAvailability.status() == 0 && !RenvaTroApplication.mAppGlobalData.isModulesLoaded) {
                setVisible(swipeContainer)
                setGone(moduleDisabled)
                setGone(reintentarButton)
                handler!!.postDelayed(retryRunnable, 1000)
            } else {
                val app = RenvaTroApplication
                // Loading needs a nonzero status, a nonzero user id and a token that is neither
                // null nor empty.
                if (AlarmAvailability.status() != 0 && app.instance.getAwccUserId() != 0L
                    && (app.instance.getAwccUserToken() != null) && app.instance.getAwccUserToken() != ""
                ) {
                    setGone(moduleDisabled)
                    setVisible(swipeContainer)

                    // The retry button and swipe refresh are wired only on this path; in the other
                    // branches they stay hidden or unwired.
                    reintentarButton.setOnClickListener { v: View -> onRetryClick(v) }
                    swipeContainer.setOnRefreshListener { onRefreshAccounts() }

                    loadAccounts()
                } else {
                    setVisible(moduleDisabled)
                    setGone(swipeContainer)
                    setGone(cvFilter)
                    setGone(reintentarButton)
                }

                logAwccInfo()
            }
        } catch (e: NullPointerException) {
            Log.e(TAG, e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Wires every filter and detail button once per view creation. Each handler only routes the
     * event to its method.
     */
    private fun bindClickListeners() {
        ivCandadoCerrado.setOnClickListener { v: View -> onLockClosedClick(v) }
        ivCandadoAbierto.setOnClickListener { v: View -> onLockOpenClick(v) }
        ivFiltroOrden.setOnClickListener { v: View -> onOrderFilterClick(v) }
        ivCerrarFiltro.setOnClickListener { v: View -> onCloseFilterClick(v) }

        rbFiltroNombre.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean
            ->
            onNameFilterChecked(
                buttonView,
                isChecked
            )
        }

        rbFiltroFecha.setOnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean
            ->
            onDateFilterChecked(
                buttonView,
                isChecked
            )
        }

        btnCerrarInfo.setOnClickListener { v: View -> onCloseInfoClick(v) }
        btnDatosCuenta.setOnClickListener { v: View -> onAccountDataClick(v) }
        btnComandos.setOnClickListener { v: View -> onCommandsClick(v) }
        btnHistorialComandosEnviados.setOnClickListener { v: View -> onSentCommandsClick(v) }
        btnHistorialEventos.setOnClickListener { v: View -> onEventsClick(v) }
    }

    /**
     * The third argument of create is false. Registering this fragment lets the commands screen
     * call onSuccess and onClose.
     */
    private fun onCommandsClick(v: View) {
        val fragment = RemoteCommandsFragment.create(
            selectedAccount!!.id,
            selectedAccount!!.nombre, false
        )
        // Registering this fragment lets the commands screen call onSuccess and
        // onClose.
        fragment.setUiListener(this)

        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.flPrincipalContent, fragment)
        transaction.commit()

        setGone(llInfoAccount)
        setVisible(flDataAccount)
    }

    /**
     * Passes the account id and name, and registers this fragment as the listener of the
     * sent-commands screen.
     */
    private fun onSentCommandsClick(v: View) {
        val bundle = Bundle()
        bundle.putString("ID_CUENTA", selectedAccount!!.id)
        bundle.putString("NOMBRE_CUENTA", selectedAccount?.nombre)

        val fragment = SentCommandsFragment()
        fragment.arguments = bundle
        fragment.setListener(this)

        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.flPrincipalContent, fragment)
        transaction.commit()

        setGone(llInfoAccount)
        setVisible(flDataAccount)
    }

    /**
     * Passes only the account id and name; unlike the other screens, no listener is registered.
     */
    private fun onEventsClick(v: View) {
        val bundle = Bundle()
        bundle.putString("ID_CUENTA", selectedAccount!!.id)
        bundle.putString("NOMBRE_CUENTA", selectedAccount?.nombre)

        val fragment: Fragment = HistoricalEventsFragment()
        fragment.arguments = bundle

        val transaction = parentFragmentManager.beginTransaction()
        transaction.replace(R.id.flPrincipalContent, fragment)
        transaction.commit()

        setGone(llInfoAccount)
        setVisible(flDataAccount)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(TAG, "onCreate")
        // The handler is created before onViewCreated, which setupView needs because it posts to
        // it with !!.
        handler = Handler()
        binding = FragmentAccountsBinding.inflate(layoutInflater, container, false)
        return binding.root
    }
}
