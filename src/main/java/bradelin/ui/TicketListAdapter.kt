/*
 * Lists service tickets narrowed to the states the user has selected, one row per ticket with id,
 * state name, description and dates. The full list sits in allTickets; applyFilters rebuilds
 * filteredTickets from it and the given filters, and every position the list asks for indexes that
 * filtered list. updateTickets swaps the full list and re-runs the last filters, so the selection
 * survives a data refresh.
 */
package bradelin.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.TicketItemBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.ServiceTicket
import java.text.SimpleDateFormat
import java.util.Locale
import unnamed.FilterItem

class TicketListAdapter(
    context: Context,
    list: List<ServiceTicket>,
    filters: List<FilterItem>
) : ArrayAdapter<ServiceTicket>(context, R.layout.ticket_item, list) {

    private var allTickets = list
    private var filteredTickets: List<ServiceTicket> = emptyList()
    /**
     * Comma-joined labels of the selected filters, e.g. "Pending, Done" when two are selected, or
     * empty when none are.
     */
    var filteredLabel: String = ""
        private set
    /**
     * Twelve-hour clock with an AM/PM marker, formatted with the US locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm:ss a", Locale.US)
    private var currentFilters: List<FilterItem> = filters

    /**
     * Runs after the property initializers above, so allTickets and the other fields are already
     * set when the first filtering happens.
     */
    init {
        applyFilters(filters)
    }

    fun applyFilters(newFilter: List<FilterItem>) {
        currentFilters = newFilter
        // A filter counts only when selected equals 1; if none do, fil is empty and no ticket
        // passes.
        val activeFilters = newFilter.filter { it.selected == 1 }
        val fil = activeFilters.map { it.value }
        filteredLabel = activeFilters.map { it.label }.joinToString(", ")
        // Compares estado as stored, without trimming, against the selected values.
        filteredTickets = allTickets.filter { fil.contains(it.estado) }
        notifyDataSetChanged()
    }

    fun updateTickets(newList: List<ServiceTicket>) {
        allTickets = newList
        applyFilters(currentFilters)
    }

    override fun getItem(position: Int): ServiceTicket = filteredTickets[position]
    override fun getCount(): Int = filteredTickets.size
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: TicketItemBinding

        val view: View
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            binding = TicketItemBinding.inflate(inflater, parent, false)
            view = binding.root
            view.tag = binding
        } else {
            view = convertView
            binding = convertView.tag as TicketItemBinding
        }

        val servicio = filteredTickets[position]

        // The state code is trimmed before matching; null or codes outside "1" to "6" give an
        // empty name, so the title reads e.g. "#42 - ".
        val estado = when (servicio.estado?.trim()) {
            "1" -> context.getString(R.string.service_init)
            "2" -> context.getString(R.string.service_ready)
            "3" -> context.getString(R.string.service_in_process)
            "4" -> context.getString(R.string.service_pausa)
            "5" -> context.getString(R.string.service_finished)
            "6" -> context.getString(R.string.service_no_fin)
            else -> ""
        }

        binding.titleText.text = "#${servicio.id} - $estado"
        binding.descriptionText.text = servicio.descripcion?.trim() ?: ""
        // Both date fields are cleared first so a recycled row never shows the previous ticket's
        // dates when this one has none.
        binding.startDateText.text = ""
        servicio.startDate?.let {
            binding.startDateText.text = dateFormat.format(it)
        }
        binding.endDateText.text = ""
        servicio.endDate?.let {
            val date = dateFormat.format(it)
            // End dates containing "1900" are not shown
            if (!date.contains("1900")) {
                binding.endDateText.text = date
            }
        }
        return view
    }
}
