/*
 * Displays a list of events in which header entries render as date rows and all other entries as
 * event rows, using a compact or a detailed layout chosen by showDetails. The adapter keeps its
 * own items list and computes count, item lookup and view type from it, so addItem and
 * replaceItems are the ways to change what is shown, and each is followed by notifyDataSetChanged.
 * getView picks a layout from the view type and the flag, and reuses a recycled row only when it
 * came from that same layout. It then fills in either the header date or the event fields.
 */
package app.events.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.model.Event
import java.text.SimpleDateFormat
import java.util.Locale

class EventAdapter(private val mContext: Context, list: MutableList<Event>, private var showDetails: Boolean) :
    ArrayAdapter<Event?>(
        mContext, R.layout.awcc_historical_object_list_item, list
    ) {
    /**
     * Starts as the same list given to the superclass. replaceItems swaps this reference, and
     * after that only this field drives the rows.
     */
    private var items: MutableList<Event> = list
    private var timeFormat = SimpleDateFormat("HH:mm", Locale.US)
    private var dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    companion object {
        const val VIEW_TYPE_EVENT = 1
        const val VIEW_TYPE_DATE = 0
    }

    override fun getCount(): Int = items.size

    fun addItem(item: Event) {
        items.add(item)
        notifyDataSetChanged()
    }

    fun replaceItems(newList: MutableList<Event>, details: Boolean) {
        items = newList
        showDetails = details
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Event = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getViewTypeCount(): Int = 2

    /**
     * Header events map to VIEW_TYPE_DATE (0) and all others to VIEW_TYPE_EVENT (1), which stays
     * within the range 0 to getViewTypeCount() - 1 that the list requires.
     */
    override fun getItemViewType(position: Int): Int =
        if (items[position].isHeader) VIEW_TYPE_DATE else VIEW_TYPE_EVENT

    /**
     * Date header rows cannot be selected or clicked.
     */
    override fun isEnabled(position: Int): Boolean = getItemViewType(position) != VIEW_TYPE_DATE

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val type = getItemViewType(position)
        val event = items[position]
        val layout = when {
            type == VIEW_TYPE_DATE -> R.layout.header_date_event
            showDetails -> R.layout.awcc_historical_object_list_item_detail
            else -> R.layout.awcc_historical_object_list_item
        }
        // The tag holds the layout id a row was inflated from, so a recycled row is reused only
        // for that same layout. After replaceItems flips showDetails, rows that used the other
        // layout are inflated again.
        val view = convertView?.takeIf { it.tag == layout }
            ?: inflater.inflate(layout, parent, false).also { it.tag = layout }

        val textView: TextView
        val text = when (type) {
            VIEW_TYPE_DATE -> {
                textView = view.findViewById(R.id.tvHeaderEvent)
                // An event without fechaHora gives a header with empty text.
                event.fechaHora?.let { dateFormat.format(it) } ?: ""
            }
            else -> {
                val bgColor: View = view.findViewById(R.id.viewEvent)
                val nameAndState: TextView = view.findViewById(R.id.tvName)
                val dateTimeEvent: TextView = view.findViewById(R.id.tvDateTimeEvent)
                val usuario: TextView = view.findViewById(R.id.tvUser)
                val zone: TextView = view.findViewById(R.id.tvZona)

                // Treats backgroundColorMod as a 24-bit RGB value, and subtracting 0x1000000 sets
                // the alpha byte to 0xFF: 0x00FF00 becomes 0xFF00FF00, which is opaque green.
                bgColor.setBackgroundColor(Integer.parseInt(
                    Integer.toHexString(event.backgroundColorMod),
                    16) - 0x1000000)
                nameAndState.text = (context.getString(R.string.name)
                        + ": "
                        + event.descripcion.trim())
                dateTimeEvent.text = (context.getString(R.string.time)
                        + ": "
                        + timeFormat.format(event.fechaHora))
                // The user line is hidden when there is no name or when the name contains "(0)".
                if (event.cnombreOrUsuarioNombre.isNullOrEmpty() || event.cnombreOrUsuarioNombre!!.contains("(0)"))
                    usuario.visibility = View.GONE
                else {
                    usuario.text = context.getString(R.string.user) + ": " + event.cnombreOrUsuarioNombre
                    usuario.visibility = View.VISIBLE
                }
                // zona takes precedence over zonaAlt. When neither is set, the zone line is
                // hidden.
                val auxText2 = when {
                    !event.zona.isNullOrEmpty() -> context.getString(R.string.zone) + ": " + event.zona
                    !event.zonaAlt.isNullOrEmpty() -> context.getString(R.string.zone) + ": " + event.zonaAlt
                    else -> null
                }

                if (auxText2 == null || auxText2.contains("(0)"))
                    zone.visibility = View.GONE
                else {
                    zone.text = auxText2
                    zone.visibility = View.VISIBLE
                }

                // In the compact layout the row is complete at this point, so the labelCode text
                // below is set only in the detail layout.
                if(!showDetails) return view

                textView = view.findViewById(R.id.labelCode)
                try {
                    // Removes every "%" from origen and appends a space and the port: origen "12%"
                    // with port 3 gives "12 3".
                    val origen = event.origen?.replace("%", "") + " " + event.puerto
                    origen
                } catch (ex: NullPointerException) {
                    ""
                }
            }
        }
        // For headers this writes the formatted date, and for detail rows it writes the origin and
        // port.
        textView.text = text
        return view
    }
}
