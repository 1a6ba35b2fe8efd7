/*
 * Shows an account's event history in a paged list fetched from the app server, dropping rows
 * whose webCliente is not 1 and inserting a date header row before the first kept row of each day.
 * Filter controls (20 or 100 rows, current month, a picked date range, emergency or non-emergency
 * alerts) all go through applyFilter, which stores the filter fields and calls resetAndReload.
 * fetchEvents builds the query from those fields, and its callback hands the body to parseEvents.
 * Without a fixed limit, scrolling to the end asks for the next page until downloadedItems reaches
 * the server's total. Tapping a row swaps the list for its parsed observations, and the filter,
 * paging and shown rows survive recreation through the saved state bundle.
 */
package app.events.history

import observations.ObservationAdapter
import observations.ObservationParser
import datepicker.DatePicker
import datepicker.DatePickerListener
import app.binding.HistoricalEventsBinding
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.EventPageResponse
import com.renvatro.android.smartpanicsNG.domain.model.Event
import http.HttpRequest
import http.ResponseCallback
import permissions.ServerUrls
import ui.viewextensions.gone
import ui.viewextensions.visible
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoricalEventsFragment : Fragment() {
    private val logTag = HistoricalEventsFragment::class.java.simpleName

    /**
     * One-based page number sent to the server: the scroll listener advances it, and a failed
     * fetch or parse steps it back.
     */
    private var currentPage = 1
    /**
     * Total row count reported by the server for the current query, compared with downloadedItems
     * to stop paging.
     */
    private var totalItems = 0L
    /**
     * Rows per request in paged mode, when no fixed limit is set.
     */
    private var pageSize = 30
    /**
     * Set while a request is in flight, so the scroll listener does not start overlapping fetches.
     */
    private var isLoading = false
    /**
     * Raw rows received from the server: header rows added here are not counted, and rows later
     * dropped are.
     */
    private var downloadedItems = 0L

    //Filtro
    private var filterLimit = -1
    /**
     * Empty means no Tipos parameter is sent.
     */
    private var filterType = ""
    /**
     * Alert filter: -1 sends nothing, 1 is set by the emergency toggle and 0 by the non-emergency
     * toggle.
     */
    private var filterAlert = -1
    /**
     * Epoch millis of the range ends; -1 means unset, and a range is sent only when both ends are
     * set.
     */
    private var dateFromMillis = -1L
    private var dateToMillis = -1L

    /**
     * Rows handed to the adapter, with the inserted day header rows mixed in.
     */
    private  var events = arrayListOf<Event>()

    private lateinit var binding: HistoricalEventsBinding

    private lateinit var observationsLayout: LinearLayout
    private lateinit var observationsRecycler: RecyclerView
    private lateinit var observationsEmptyLabel: TextView
    private lateinit var eventsList: ListView
    private lateinit var adapter: EventAdapter
    private lateinit var retryLayout: RelativeLayout
    private lateinit var retryButton: AppCompatButton
    private lateinit var loadingLayout: RelativeLayout
    private lateinit var swipeContainer: SwipeRefreshLayout
    private lateinit var noEventsLabel: TextView
    private lateinit var emergencyIcon: ImageView
    private lateinit var noEmergencyIcon: ImageView
    private lateinit var filterIcon: ImageView
    private lateinit var closeFilterIcon: ImageView
    private lateinit var emergencyFilterLayout: LinearLayout
    private lateinit var listFilterLayout: LinearLayout
    private lateinit var dateRangeLayout: LinearLayout
    private lateinit var rb20Events: AppCompatRadioButton
    private lateinit var rb100Events: AppCompatRadioButton
    private lateinit var rbMonthCourse: AppCompatRadioButton
    private lateinit var rbDateRange: AppCompatRadioButton
    private lateinit var dateFromLabel: TextView
    private lateinit var dateToLabel: TextView
    private lateinit var acceptDatesCard: CardView
    /**
     * Option last applied, re-checked when the filter panel is closed without applying.
     */
    private lateinit var selectedFilterButton: AppCompatRadioButton
    private lateinit var eventsLayout: RelativeLayout
    private var accountId: String? = null
    private var filterName: String = ""
    /**
     * Empty until a page arrives or saved rows are restored; non-empty marks that there is data to
     * save or reuse.
     */
    private var restResponse = ""
    private var historicalReport = false
    private var emergencyOnly = false
    private var noEmergencyOnly = false
    /**
     * Records which label opened the picker, so datePickerListener knows which end it is setting.
     */
    private var selectingToDate = false
    private lateinit var fromDate: Date
    private lateinit var toDate: Date

    /**
     * Keeps fromDate before toDate by moving the other end by one day whenever a pick would cross
     * them.
     */
    private val datePickerListener: DatePickerListener = object : DatePickerListener {
        override fun onCancel() {
        }

        override fun onDateSelected(date: Date) {
            if (!selectingToDate) {
                fromDate = date
                dateFromMillis = fromDate.time
                // A start earlier than toDate moves toDate to one day after the new start; only
                // toDate changes here, not dateToMillis.
                if (fromDate.before(toDate)) {
                    val tmp = Calendar.getInstance()
                    tmp.time = fromDate
                    tmp.add(Calendar.DAY_OF_MONTH, 1)
                    toDate = tmp.time
                }
                dateFromLabel.text = fromDate.time.formatMillis()
                // Clearing the end label makes the next check false, so the accept card stays
                // hidden until an end date is picked again.
                dateToLabel.text = ""
                if (dateToLabel.text.toString().isNotEmpty()) acceptDatesCard.visibility = View.VISIBLE else acceptDatesCard.gone()
            } else {
                toDate = date
                dateToMillis = toDate.time
                // An end earlier than the start pulls the start back to one day before it, e.g.
                // start on the 10th and end on the 5th gives a start on the 4th, with
                // dateFromMillis updated to match.
                if (toDate.before(fromDate)) {
                    val tmp = Calendar.getInstance()
                    tmp.time = toDate
                    tmp.add(Calendar.DAY_OF_MONTH, -1)
                    fromDate = tmp.time
                    dateFromMillis = fromDate.time
                }
                dateToLabel.text = toDate.time.formatMillis()
                // The accept card appears only once both labels hold text.
                if (dateFromLabel.text.toString().isNotEmpty()) acceptDatesCard.visible()
            }
        }
    }



    override fun onSaveInstanceState(outState: Bundle) {
        // Once a page has arrived, saves the shown list, header rows included, in the shape of a
        // server page, so restoreEvents can parse it without inserting headers again.
        val savedPage = EventPageResponse()
        savedPage.rows = events
        savedPage.total = totalItems
        val gson = Gson()
        // With no page received, restResponse is empty and no rows are saved, so on recreation
        // restoreEvents fetches again.
        if (restResponse != "") outState.putString("REST_RESPONSE", gson.toJson(savedPage))
        // Paging counters and filter values are saved every time; restoreState reads them back
        // under the same keys.
        outState.putInt("CURRENT_PAGE", currentPage)
        outState.putLong("TOTAL_ITEMS", totalItems)
        outState.putLong("DOWNLOADED_ITEMS", downloadedItems)
        outState.putInt("FILTER_LIMIT", filterLimit)
        outState.putString("FILTER_NAME", filterName)
        outState.putString("FILTER_TYPE", filterType)
        outState.putInt("FILTER_ALERT", filterAlert)
        outState.putLong("DATE_FROM", dateFromMillis)
        outState.putLong("DATE_TO", dateToMillis)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after onAttach built the adapter and onCreateView inflated binding, and bindViews needs
     * both. Arguments are read before restoreState, so saved values replace the defaults set here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        arguments?.let {
            accountId = it.getString("ID_CUENTA")
            if (it.containsKey("REPORTE_HISTORICO"))
                historicalReport = it.getBoolean("REPORTE_HISTORICO")
            binding.accountName.text = it.getString("NOMBRE_CUENTA")
        }

        observationsRecycler.layoutManager = LinearLayoutManager(context)

        setupListeners()

        // Outside the historical report the list defaults to the last 20 rows; restoreState may
        // overwrite this with the saved filter.
        if (!historicalReport) {
            filterLimit = 20
            filterName = getString(R.string.str_filter_last_20_items)
        }

        restoreState(savedInstanceState)
        // Only the filter label defaults to the current month here; no date range is set by this
        // line.
        if (filterName == "") filterName = getString(R.string.str_filter_current_month)

        setupSwipeRefresh()
        // Must follow restoreState, because restResponse decides between reusing saved rows and
        // making a new fetch.
        restoreEvents(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built before any view exists, around the current events list; bindViews later attaches
        // it to the ListView.
        adapter = EventAdapter(context, events, historicalReport)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        Log.d(logTag, "onCreate")
        binding = HistoricalEventsBinding.inflate(inflater, container, false)
        return binding.root
    }

    private fun setupListeners() {
        // Acts as back. From the observations panel it returns to the list and resets the recycler
        // and empty label. Otherwise it leaves the list, either by popping a back stack entry or
        // by hiding llEventos and showing llMapa in the parent view.
        binding.observationsToggle.setOnClickListener {
            if (observationsLayout.isShown) {
                observationsLayout.gone()
                eventsLayout.visible()
                observationsRecycler.visible()
                observationsEmptyLabel.gone()
            }
            else {
                // The count comes from the parent's child fragment manager; when there is no
                // parent or the count is zero, the parent's views are switched instead.
                val count = parentFragment?.childFragmentManager?.backStackEntryCount
                if (count != null && count > 0) {
                    parentFragmentManager.popBackStack()
                } else {
                    parentFragment?.requireView()?.findViewById<View>(R.id.llEventos)?.visibility = View.GONE
                    parentFragment?.view?.findViewById<View>(R.id.llMapa)?.visibility = View.VISIBLE
                }
            }
        }

        retryButton.setOnClickListener {
            // Refetches currentPage under the current filter; a failed later page was already
            // stepped back in the callback.
            fetchEvents()
        }
        // Turns the emergency-only filter (alert 1) on or off and clears the non-emergency toggle,
        // since only one alert value is sent. Turning it off sends -1, which drops the Alertas
        // parameter. The flag flips after applyFilter, so the branch tests its old value.
        emergencyIcon.setOnClickListener {
            if (eventsList.adapter != null && eventsList.adapter.count >= 0) {
                if (!emergencyOnly) {
                    emergencyIcon.setImageResource(R.drawable.emergency_active_icon)
                    noEmergencyIcon.setImageResource(R.drawable.no_emergency_disabled_icon)
                    noEmergencyOnly = false
                    applyFilter(filterLimit, filterType, 1, dateFromMillis, dateToMillis, filterName)
                } else {
                    emergencyIcon.setImageResource(R.drawable.emergency_icon)
                    applyFilter(filterLimit, filterType, -1, dateFromMillis, dateToMillis, filterName)
                }
                emergencyOnly = !emergencyOnly
            }
        }
        // Mirrors the emergency toggle with alert value 0.
        noEmergencyIcon.setOnClickListener {
            if (eventsList.adapter != null && eventsList.adapter.count >= 0) {
                if (!noEmergencyOnly) {
                    noEmergencyIcon.setImageResource(R.drawable.no_emergency_active_icon)
                    emergencyIcon.setImageResource(R.drawable.emergency_icon)
                    emergencyOnly = false
                    applyFilter(filterLimit, filterType, 0, dateFromMillis, dateToMillis, filterName)
                } else {
                    noEmergencyIcon.setImageResource(R.drawable.no_emergency_disabled_icon)
                    applyFilter(filterLimit, filterType, -1, dateFromMillis, dateToMillis, filterName)
                }
                noEmergencyOnly = !noEmergencyOnly
            }
        }
        // Swaps the alert icon bar for the panel with the list-size and date options.
        filterIcon.setOnClickListener {
            if (eventsList.adapter != null && eventsList.adapter.count >= 0) {
                emergencyFilterLayout.gone()
                listFilterLayout.visible()
            }
        }
        closeFilterIcon.setOnClickListener {
            listFilterLayout.gone()
            emergencyFilterLayout.visible()
            selectedFilterButton.isChecked = true
        }
        // The fixed-size options pass -1L dates, which clears any date range, and keep the type
        // and alert filters; a fixed limit also turns off scroll paging.
        rb20Events.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedFilterButton = rb20Events
                applyFilter(20, filterType, filterAlert, -1L,  -1L, filterName)
                listFilterLayout.gone()
                emergencyFilterLayout.visible()
            }
        }
        rb100Events.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedFilterButton = rb100Events
                applyFilter(100, filterType, filterAlert, -1L, -1L, filterName)
                listFilterLayout.gone()
                emergencyFilterLayout.visible()
            }
        }
        // Sets the range from the first of this month at 00:00:00 (milliseconds kept) to now; at
        // 14:32 on the 15th, for example, the start is the 1st at midnight. fromDate is set too,
        // because fetchEvents reads it to choose the month table whenever both millis are set.
        rbMonthCourse.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedFilterButton = rbMonthCourse
                val now = Calendar.getInstance()
                dateToMillis = now.timeInMillis
                now[Calendar.DAY_OF_MONTH] = 1
                now[Calendar.HOUR_OF_DAY] = 0
                now[Calendar.MINUTE] = 0
                now[Calendar.SECOND] = 0
                dateFromMillis = now.timeInMillis
                fromDate = now.time

                applyFilter(-1, filterType, filterAlert, dateFromMillis, dateToMillis, filterName)
                listFilterLayout.gone()
                emergencyFilterLayout.visible()
            }
        }
        // Checking the range option seeds toDate with now and fromDate with one month earlier, the
        // values the label pickers open on. Unchecking it hides the range controls and clears
        // their labels.
        rbDateRange.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                toDate = Date()
                val tmp = Calendar.getInstance()
                tmp.add(Calendar.MONTH, -1)
                fromDate = tmp.time
                dateRangeLayout.visible()
            } else {
                dateRangeLayout.gone()
                dateFromLabel.text = ""
                dateToLabel.text = ""
                acceptDatesCard.gone()
            }
        }
        // Pickers are shown through the activity's fragment manager, which is null when the
        // fragment is detached.
        val fm: FragmentManager? = activity?.supportFragmentManager


        // Opens the start picker on toDate, because selectingToDate is already false when the
        // condition runs, and caps it at today.
        dateFromLabel.setOnClickListener {
            selectingToDate = false
            val builderFrom = DatePicker
                .DatePickerBuilder(fm)
                .setListener(datePickerListener)
                .setSelectedDate(if (selectingToDate)  fromDate else toDate)
            val cMaxDate = Calendar.getInstance()
            cMaxDate.timeInMillis = System.currentTimeMillis() - 10000
            builderFrom.setMaxDate(Date())
            builderFrom.build().show()
        }

        // The end picker opens on fromDate and allows only dates from fromDate to the last day of
        // fromDate's month; a start on the 10th of a 30-day month allows up to the 30th, keeping
        // fromDate's time of day. The whole range therefore sits in the one month whose table
        // fetchEvents may name.
        dateToLabel.setOnClickListener {
            selectingToDate = true
            val builderTo = DatePicker
                .DatePickerBuilder(fm)
                .setListener(datePickerListener)
                .setSelectedDate(if (selectingToDate) fromDate else toDate)
            builderTo.setMinDate(fromDate)
            val cMinDate = Calendar.getInstance()
            cMinDate.time = fromDate
            cMinDate[Calendar.DAY_OF_MONTH] = cMinDate.getActualMaximum(Calendar.DAY_OF_MONTH)
            builderTo.setMaxDate(cMinDate.time)
            builderTo.build().show()
        }

        acceptDatesCard.setOnClickListener {
            selectedFilterButton = rbDateRange
            // Applies the picked range with no row limit, taking the ends from the Date fields,
            // since picking a start leaves dateToMillis unchanged.
            applyFilter(-1, filterType, filterAlert, fromDate.time, toDate.time, filterName)
            listFilterLayout.gone()
            emergencyFilterLayout.visible()
        }

        eventsList.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
            // Loads the next page when the last row is on screen, the list is not empty and no
            // fixed limit is set (filterLimit -1). With a total of 75 and pages of 30, page 1
            // gives 30 and the scroll fetches page 2 (60) and page 3 (75), then stops.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0) && filterLimit == -1) {
                    if (!isLoading && downloadedItems < totalItems) {
                        currentPage++;
                        fetchEvents()
                    }
                }
            }
        })
    }

    private fun setupSwipeRefresh() {
        // A pull to refresh drops the loaded rows and fetches page 1 again under the current
        // filter.
        swipeContainer.setOnRefreshListener {
            resetAndReload()
        }
        swipeContainer.setColorSchemeResources(
            R.color.material_deep_teal_500,
            R.color.major_yellow_400,
            R.color.material_deep_teal_500,
            R.color.major_black_400
        )
    }

    /**
     * Each key is read only if present. fromDate is rebuilt from DATE_FROM because fetchEvents
     * reads it whenever a range is set; toDate is not rebuilt. REST_RESPONSE holds the saved page
     * with its header rows, not the raw server body.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("REST_RESPONSE")) {
                restResponse = savedInstanceState.getString("REST_RESPONSE")!!
            }
            if (savedInstanceState.containsKey("CURRENT_PAGE")) {
                currentPage = savedInstanceState.getInt("CURRENT_PAGE")
            }
            if (savedInstanceState.containsKey("TOTAL_ITEMS")) {
                totalItems = savedInstanceState.getLong("TOTAL_ITEMS")
            }
            if (savedInstanceState.containsKey("DOWNLOADED_ITEMS")) {
                downloadedItems = savedInstanceState.getLong("DOWNLOADED_ITEMS")
            }
            if (savedInstanceState.containsKey("FILTER_LIMIT")) {
                filterLimit = savedInstanceState.getInt("FILTER_LIMIT")
            }
            if (savedInstanceState.containsKey("FILTER_NAME")) {
                filterName = savedInstanceState.getString("FILTER_NAME")!!
            }
            if (savedInstanceState.containsKey("FILTER_TYPE")) {
                filterType = savedInstanceState.getString("FILTER_TYPE")!!
            }
            if (savedInstanceState.containsKey("FILTER_ALERT")) {
                filterAlert = savedInstanceState.getInt("FILTER_ALERT")
            }
            if (savedInstanceState.containsKey("DATE_FROM")) {
                dateFromMillis = savedInstanceState.getLong("DATE_FROM")
                if (dateFromMillis != -1L) fromDate = Date(dateFromMillis)
            }
            if (savedInstanceState.containsKey("DATE_TO")) {
                dateToMillis = savedInstanceState.getLong("DATE_TO")
            }
        }
    }

    /**
     * Every filter change passes through here. All six values are replaced together, so a caller
     * keeps an old value only by passing it back, and the list restarts from page 1.
     */
    private fun applyFilter(limit: Int, type: String, alert: Int, dateFrom: Long, dateTo: Long, filterDescription: String) {
        filterLimit = limit
        filterType = type
        filterAlert = alert
        dateFromMillis = dateFrom
        dateToMillis = dateTo
        filterName = filterDescription

        resetAndReload()
    }

    /**
     * selectedFilterButton starts at the 20-row option. The loading overlay is found by id and
     * hidden; fetchEvents shows progress through the swipe indicator.
     */
    private fun bindViews() {
        emergencyFilterLayout = binding.emergencyFilterLayout
        listFilterLayout = binding.listFilterLayout
        emergencyIcon = binding.emergencyIcon
        noEmergencyIcon = binding.noEmergencyIcon
        filterIcon = binding.filterIcon
        closeFilterIcon = binding.closeFilterIcon
        rb20Events = binding.rb20Events
        selectedFilterButton = binding.rb20Events
        rb100Events = binding.rb100Events
        rbMonthCourse = binding.rbMonthCourse
        rbDateRange = binding.rbDateRange
        dateRangeLayout = binding.dateRangeLayout
        dateFromLabel = binding.dateFromLabel
        dateToLabel = binding.dateToLabel
        acceptDatesCard = binding.acceptDatesCard
        eventsLayout = binding.eventsLayout
        observationsLayout = binding.observationsLayout
        observationsRecycler = binding.observationsRecycler
        observationsEmptyLabel = binding.observationsEmptyLabel
        noEventsLabel = binding.noEventsLabel
        swipeContainer = binding.swipeContainer
        retryLayout = binding.retryLayout
        retryButton = binding.retryButton
        eventsList = binding.eventsList
        eventsList.adapter = adapter
        loadingLayout = binding.root.findViewById<View>(R.id.loadingRL) as RelativeLayout
        loadingLayout.gone()

        setupEventsList()
    }


    /**
     * Formats epoch millis as day/month/year hour:minute in the device time zone, for the date
     * labels.
     */
    private fun Long.formatMillis(): String {
        val format = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
        val cal = Calendar.getInstance()
        cal.timeInMillis = this
        return format.format(cal.time)
    }

    /**
     * True only when month and year both match now in the default time zone, so the same month of
     * another year gives false.
     */
    private fun Date.isInCurrentMonth(): Boolean {
        val cal = Calendar.getInstance()

        cal.time = this
        val dateMonth = cal.get(Calendar.MONTH)
        val dateYear = cal.get(Calendar.YEAR)

        val now = Calendar.getInstance()
        val currentMonth = now.get(Calendar.MONTH)
        val currentYear = now.get(Calendar.YEAR)

        return dateMonth == currentMonth && dateYear == currentYear
    }

    // Carga eventos previamente descargados (si vienen del estado guardado).
    private fun restoreEvents(savedInstanceState: Bundle?) {
        // With nothing saved, fetches the first page. A saved page is parsed back as stored,
        // header rows included, so it skips parseEvents. A non-empty restResponse without a bundle
        // means this instance kept its fields while only its view was rebuilt, so the kept events
        // go back to the adapter.
        if (restResponse == "") {
            fetchEvents()
        } else if (savedInstanceState != null) {
            val gson = Gson()
            val page = gson.fromJson(restResponse, EventPageResponse::class.java)
            events = ArrayList<Event>(page.rows)
            adapter.replaceItems(events, historicalReport)

            // The no-events label follows the saved total, not the number of restored rows.
            if (page.total == 0L)  noEventsLabel.visible()
        }
        else {
            adapter.replaceItems(events, historicalReport)
        }
    }

    private fun setupEventsList() {
        // Remove divider
        eventsList.dividerHeight = 0

        // A tap parses the row's cObservaciones, with null treated as empty, and swaps the list
        // for the observations panel. With no observations the empty label replaces the recycler,
        // and the toggle restores both on the way back.
        eventsList.setOnItemClickListener { _, _, position: Int, _ ->
            val observations = ObservationParser.parse(events[position].cObservaciones ?: "")
            if (observations.isEmpty()) {
                observationsRecycler.gone()
                observationsEmptyLabel.visible()
            } else {
                observationsRecycler.adapter = ObservationAdapter(observations)
            }
            eventsLayout.gone()
            observationsLayout.visible()
        }

    }

    /**
     * Requests currentPage under the current filter. The refresh indicator is set through post, so
     * it runs later from the view's message queue.
     */
    fun fetchEvents() {
        noEventsLabel.gone()
        isLoading = true
        retryLayout.gone()
        swipeContainer.post { swipeContainer.isRefreshing = true }

        // Query REST.
        var url: String
        val server = RenvaTroApplication.mAppServerData
        url = "${server.ip}:${server.port}/Rest/Search/ReporteHistorico?Origenes=&Cuentas=$accountId"

        // Paged mode sends page=currentPage with 30 rows. A fixed limit always asks for page 1
        // with that many rows, e.g. a limit of 100 gives page=1&start=0&limit=100.
        var sFilterPage = "&page=$currentPage&start=0&limit=$pageSize"
        if (filterLimit != -1) sFilterPage = "&page=1&start=0&limit=$filterLimit"

        var sFilterDateRange = ""
        // A range is sent only when both ends are set. The end keeps its time and is URI-encoded
        // because of its space and colons; the start is sent as a date only.
        if (dateFromMillis != -1L && dateToMillis != -1L) {
            val formatOut = SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US)
            val sDateTo = Uri.encode(formatOut.format(dateToMillis))
            val formatFrom = SimpleDateFormat("MM-dd-yyyy", Locale.US)
            val sDateFrom = formatFrom.format(dateFromMillis)
            sFilterDateRange = "&FechaDesde=$sDateFrom&FechaHasta=$sDateTo"

            // Si la fecha desde no es del mes en curso, se consulta la tabla de ese mes
            if(!fromDate.isInCurrentMonth()) {
                // sDateFrom is MM-dd-yyyy, so index 2 is the year and index 0 the month. The table
                // name takes the four-digit year followed by the zero-padded month with no
                // separator, so a March start appends its year and then 03.
                var fecha = sDateFrom.split("-").dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val year = fecha[2]
                fecha = sDateFrom.split("-").dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val month = fecha[0]
                sFilterDateRange += "&table=p_recepcion$year$month"
            }
        }

        // An alert of -1 and an empty type leave out their parameters. The sort parameter carries
        // URI-encoded JSON ordering by rec_tfechahora descending, sent alongside OrdenarFecha=ASC.
        val sFilterAlert = if (filterAlert != -1) "&Alertas=$filterAlert" else ""
        val sFilterType = if (filterType != "") "&Tipos=$filterType" else ""
        val sFilterSort = "&OrdenarFecha=ASC"
        var sSort = "&sort="
        sSort += Uri.encode("[{\"property\":\"rec_tfechahora\",\"direction\":\"DESC\"}]")

        // Build URL.
        url += sFilterDateRange + sFilterAlert + sFilterType + sFilterSort + sFilterPage + sSort + ServerUrls.getQuerySuffix(false)

        val token = RenvaTroApplication.mAppConfigData.loginToken
        Log.i("EventoFiltroURL", "URL -> $url")
        val restQuery = HttpRequest(url, token, object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                // When the answer arrives after the fragment has left its activity, it is dropped
                // before any view is touched.
                if (activity == null) {
                    return
                }
                loadingLayout.gone()

                if (success) {
                    // The raw body only marks that data exists; onSaveInstanceState saves the
                    // shown rows instead.
                    restResponse = response
                    parseEvents(response)
                } else {
                    Toast.makeText(activity, R.string.ERR_EVENT_FETCH_RETRY, Toast.LENGTH_LONG).show()
                    swipeContainer.isRefreshing = false
                    // Stepping back means the next scroll asks for the failed page again; page 1
                    // stays at 1.
                    if (currentPage > 1) currentPage--
                }
                // Cleared after parsing, so the scroll listener cannot request another page while
                // one is being handled.
                isLoading = false
            }
        })
        restQuery.execute()
    }

    /**
     * Turns one server page into list rows. totalItems always takes the server total. Page 1
     * replaces the list and later pages append through the adapter. Each branch removes rows whose
     * webCliente is not 1 and inserts a header Event with the row's time before the first kept row
     * of each new day. Header placement relies on rows of one day arriving together, as the date
     * sort requests. Any exception, including a page-1 row with null fechaHora, is logged and
     * steps currentPage back.
     */
    fun parseEvents(json_response: String) {
        // Convert from JSON to object.
        try {
            val gson = Gson()
            val page = gson.fromJson(json_response, EventPageResponse::class.java)
            totalItems = page.total

            if (currentPage == 1) {
                events = ArrayList(page.rows)
                // Counts raw rows before headers are added or rows are removed, matching what the
                // server total counts. This is also where downloadedItems is reset after
                // resetAndReload.
                downloadedItems = events.size.toLong()
                // Agregar fecha.
                val installedDates = HashSet<Any?>()
                for (e in events) installedDates.add(e.day)

                val it = events.listIterator()
                while (it.hasNext()) {
                    val current = it.next()
                    if (current.webCliente == 1) {
                        if (installedDates.contains(current.day)) {
                            // previous() steps back over the row so add() inserts the header in
                            // front of it. The next pass returns the same row again, and since its
                            // day has left the set, it is kept without a second header. Rows X1,
                            // X2, Y2 with webCliente 1 and Y1 with 0 become [header X, X1, X2,
                            // header Y, Y2].
                            it.previous()
                            it.add(Event(current.fechaHora?.time!!, true))
                            installedDates.remove(current.day)
                        }
                    } else {
                        it.remove()
                    }
                }
                adapter.replaceItems(events, historicalReport)
                if (page.total == 0L)  noEventsLabel.visible()
            } else {
                // Days already in the list get no new header, so a day that continues from the
                // previous page keeps its single header.
                val oldInstalledDates = HashSet<Any?>()
                for (e in events) {
                    oldInstalledDates.add(e.day)
                }
                val tmpEventsToAdd = ArrayList(page.rows)
                downloadedItems += tmpEventsToAdd.size.toLong()
                val installedDates = HashSet<Any?>()
                for (e in tmpEventsToAdd) {
                    if (!oldInstalledDates.contains(e.day)) {
                        installedDates.add(e.day)
                    }
                }
                val it = tmpEventsToAdd.listIterator()
                while (it.hasNext()) {
                    val current = it.next()
                    if (current.webCliente == 1) {
                        if (installedDates.contains(current.day)) {
                            it.previous()
                            it.add(Event(current.fechaHora?.time ?: 0L, true))
                            installedDates.remove(current.day)
                        }
                    } else {
                        it.remove()
                    }
                }
                for (e in tmpEventsToAdd) {
                    adapter.addItem(e)
                }
            }
            swipeContainer.isRefreshing = false
        } catch (e: Exception) {
            e.printStackTrace()
            currentPage--
        }
    }

    private fun resetAndReload() {
        // Clears the rows, page and total before fetching page 1; downloadedItems is reset when
        // that page is parsed.
        currentPage = 1
        totalItems = 0
        events = ArrayList()
        adapter.replaceItems(events, historicalReport)
        fetchEvents()
    }

}
