/*
 * Shows an account's weekly schedule and its alternate schedule, each drawn by a
 * WeeklyScheduleView in its own layout. onCreateView inflates the binding. onViewCreated wires the
 * views, reads the account id, name and title from the arguments, and then calls loadSchedules(0).
 * A successful type 0 response is parsed and shown, and then it starts loadSchedules(1), so the
 * two requests run one after the other. Pull to refresh and the retry button restart the chain
 * from type 0. A failed request shows a toast and stops the refresh animation.
 */
package schedule

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.alarm.widgets.WeeklyScheduleView
import databinding.ScheduleBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.OpeningHours
import com.renvatro.android.smartpanicsNG.domain.awcc.ScheduleItemDto
import http.HttpRequest
import http.ResponseCallback
import permissions.ServerUrls

class ScheduleFragment : Fragment() {

    // Binding
    private lateinit var binding: ScheduleBinding

    /**
     * Log tag used in onCreateView.
     */
    private val tag = ScheduleFragment::class.java.simpleName

    /**
     * Set from the ID_CUENTA argument in onViewCreated and placed in every request URL.
     */
    private var accountId: String? = null
    /**
     * Each successful load replaces these views with new instances rather than updating the
     * existing ones.
     */
    private var horarioView: WeeklyScheduleView? = null
    private var horarioAlternativoView: WeeklyScheduleView? = null

    // Views
    private lateinit var horarioLayout: RelativeLayout
    private lateinit var horarioAlternativoLayout: RelativeLayout
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var reintentarLayout: RelativeLayout
    private lateinit var reintentarButton: AppCompatButton
    private lateinit var loadingLayout: RelativeLayout

    /**
     * Needs binding, so it may run only after onCreateView. onViewCreated calls it before anything
     * else touches the views.
     */
    private fun initViews() {

        binding.backButton.setOnClickListener { onRootClick(it) }

        // Horario
        horarioLayout = binding.scheduleLayout

        // Alternate horario
        horarioAlternativoLayout = binding.alternateScheduleLayout

        // Swipe refresh
        swipeContainer = binding.swipeContainer

        // Reintentar
        reintentarLayout = binding.retryLayout
        reintentarButton = binding.retryButton
        reintentarButton.setOnClickListener { onRetryClick(it) }

        // Loader
        loadingLayout = binding.root.findViewById(R.id.layout_loader)
        // The loader starts hidden. During requests the swipe container's spinner, started by
        // showRefreshing, shows progress instead.
        loadingLayout.visibility = View.GONE

        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener { onRefresh() }

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.smartpanics_green, R.color.white,
                R.color.smartpanics_green, R.color.connectivity_connecting_default_color)
    }

    private fun onRootClick(v: View) {
        parentFragmentManager.popBackStack()
    }

    private fun onRetryClick(v: View) {
        // Intentar cargar horarios de nuevo.
        loadSchedules(0)
    }

    private fun onRefresh() {
        // Cargar datos de nuevo al jalar para refrescar.
        loadSchedules(0)
    }

    // region Swipe refresh.
    // Despliega animación de carga en swipe refresh.
    private fun showRefreshing() {
        swipeContainer.isRefreshing = true
    }
    // endregion

    // region Horario
    private fun showHorario(horarios: List<OpeningHours?>?) {
        // Clearing the layout first keeps a refresh from stacking a second schedule view on top of
        // the old one.
        horarioLayout.removeAllViews()
        horarioView = WeeklyScheduleView(requireContext(), horarios)
        horarioView?.apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            horarioLayout.addView(this)
            horarioLayout.invalidate()
            this.invalidate()
        }
    }

    private fun showHorarioAlternativo(horarios: List<OpeningHours?>?) {
        horarioAlternativoLayout.removeAllViews()
        horarioAlternativoView = WeeklyScheduleView(requireContext(), horarios)
        horarioAlternativoView?.apply {
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            horarioAlternativoLayout.addView(this)
            horarioAlternativoLayout.invalidate()
            this.invalidate()
        }
    }

    // endregion

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views
        initViews()

        // Obtener extras
        val args = arguments
        if (args != null) {

            // ID de la cuenta actual.
            accountId = args.getString("ID_CUENTA")

            // Poner el nombre de la cuenta en el encabezado.
            binding.accountNameText.text=args.getString("NOMBRE_CUENTA")

            // Título.
            binding.titleText.text=args.getString("TITLE")
        }

        // Cargar horarios.
        loadSchedules(0)
    }

    // Cargar horarios.
    fun loadSchedules(type: Int) {
        // Ocultar reintentar.
        reintentarLayout.visibility = View.GONE

        // Las URL a llamar dependiendo del tipo (0 para horario, 1 para horario alternativo)
        var uri = String()
        // Type 0 selects the Horario endpoint. Any other value selects HorarioAlternativo.
        uri += (if (type == 0) "Horario" else "HorarioAlternativo")

        // Posting runs showRefreshing on the UI thread after the view work already queued, so the
        // spinner is set even when the load starts from onViewCreated.
        swipeContainer.post {
            // Muestra la animación de carga del swipe refresh.
            showRefreshing()
        }

        // Llamar API.
        var url = ((RenvaTroApplication.mAppServerData.ip
            + ":" + RenvaTroApplication.mAppServerData.port)
            + "/Rest/Cuenta/" + accountId + "/" + uri + "?page=1&start=0&limit=25")

        url += ServerUrls.getQuerySuffix(false)

        // The stored login token is passed to HttpRequest together with the URL.
        val sessionToken = RenvaTroApplication.mAppConfigData.loginToken
        val httpRequest = HttpRequest(url, sessionToken,
            object : ResponseCallback {

                // The reply can arrive after the fragment has left its activity. The early return
                // keeps requireContext from throwing and stops writes to views that are gone.
                override fun onResponse(success: Boolean, response: String) {
                    // Asegurar de que la actividad aún es visible.
                    if (activity == null) return
                    loadingLayout.visibility = View.GONE
                    if (success) {
                        swipeContainer.isRefreshing = false
                        parseSchedules(response, type)
                        // parseSchedules catches its own errors, so the alternate request is still
                        // made when the main schedule fails to parse. If the main request itself
                        // fails, the alternate schedule is never requested.
                        if (type == 0) {
                            // Cargar horario alternativo.
                            loadSchedules(1)
                        }
                    } else {
                        Toast.makeText(requireContext(), R.string.toast_error_server, Toast.LENGTH_LONG).show()
                        swipeContainer.isRefreshing = false
                    }
                }
            }
        )

        // The response arrives through onResponse above, which updates the views for this request
        // type.
        httpRequest.execute()
    }

    /**
     * Type 0 reads the JSON array straight into OpeningHours. Any other type reads ScheduleItemDto
     * entries and converts each one with the OpeningHours constructor. If anything throws,
     * including malformed JSON, the same server-error toast appears and the view already on screen
     * stays in place.
     */
    fun parseSchedules(json: String, type: Int) {
        try {
            if (type == 0) {
                val token: TypeToken<ArrayList<OpeningHours?>?> = ScheduleListToken()
                val scheduleListDto: List<OpeningHours?> = Gson().fromJson(json, token.type)
                showHorario(scheduleListDto)

            } else {
                val token: TypeToken<ArrayList<ScheduleItemDto?>?> =
                    AlternateScheduleListToken()
                val alternateScheduleListDto: List<ScheduleItemDto> =
                    Gson().fromJson(json, token.type)
                val list = ArrayList<OpeningHours?>()
                for (alternateSchedule in alternateScheduleListDto) {
                    list.add(OpeningHours(alternateSchedule))
                }
                showHorarioAlternativo(list)
            }
        } catch (ex: Exception) {
            Toast.makeText(requireContext(), R.string.toast_error_server, Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d(tag, "onCreate")
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = ScheduleBinding.inflate(inflater, container, false)
        return binding.root
    }

    // Internal classes.
    internal class ScheduleListToken : TypeToken<ArrayList<OpeningHours?>?>()
    internal class AlternateScheduleListToken : TypeToken<ArrayList<ScheduleItemDto?>?>()

    companion object
}
