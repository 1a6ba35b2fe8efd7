/*
 * Binds the list given at construction to plain padded TextViews built in code, with a single view
 * type. The item count and every row are read straight from that list.
 */
package observations

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renvatro.android.smartpanicsNG.domain.awcc.Observation

/** One row per observation: date and user, then the comment. */
class ObservationAdapter(private val items: List<Observation>) :
    RecyclerView.Adapter<ObservationAdapter.ObservationHolder>() {

    class ObservationHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ObservationHolder {
        val text = TextView(parent.context)
        text.setPadding(16, 16, 16, 16)
        return ObservationHolder(text)
    }

    override fun onBindViewHolder(holder: ObservationHolder, position: Int) {
        val item = items[position]
        // trim removes the leading space or the trailing line break that is left when the date or
        // the comment is empty. The padding set above is in pixels.
        holder.text.text = "${item.fecha} ${item.usuario}\n${item.comentario}".trim()
    }

    override fun getItemCount(): Int = items.size
}
