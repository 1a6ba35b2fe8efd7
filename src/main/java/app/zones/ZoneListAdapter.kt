/*
 * Shows zone records in a list, one reusable row per zone with a title built from description and
 * code and an optional subtitle. Rows come from the zones field, which setZones replaces before
 * asking the list to redraw.
 */
package app.zones

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import app.binding.HeaderTextBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.ZonaItem

class ZoneListAdapter(
    context: Context,
    list: List<ZonaItem>
) : ArrayAdapter<ZonaItem>(context, R.layout.header_text, list) {

    /**
     * Count, items and rows all read this field rather than the superclass's list, so a list
     * passed to setZones takes over every position.
     */
    private var zones = list

    override fun getItem(position: Int): ZonaItem = zones[position]
    override fun getCount(): Int = zones.size
    override fun getItemId(position: Int): Long = position.toLong()

    fun setZones(newList: List<ZonaItem>) {
        this.zones = newList
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val binding: HeaderTextBinding
        val view: View
        // The binding is kept in the row's tag so a recycled view can reuse it without looking up
        // its children again.
        if (convertView == null) {
            val inflater = LayoutInflater.from(context)
            binding = HeaderTextBinding.inflate(inflater, parent, false)
            view = binding.root
            view.tag = binding
        } else {
            view = convertView
            binding = convertView.tag as HeaderTextBinding
        }

        val zona = zones[position]
        // Only a lista value that trims to exactly "001" gets the subtitle text; any other value,
        // including null, clears it so a recycled row keeps no stale label.
        binding.subtitleText.text = if (zona.lista?.trim() == "001")
            context.getString(R.string.zona_entrada)
        else ""
        binding.titleText.text = "${zona.descripcion?.trim()} (${zona.codigo?.trim()})"

        return view
    }
}
