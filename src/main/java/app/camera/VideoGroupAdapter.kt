/*
 * Binds a list of VideoGroup entries to list rows that show each group's name, and reports row
 * taps to a PositionListener. Rows are inflated once and then recycled. The ViewHolder kept in the
 * view's tag caches the label, so later binds skip findViewById. setGroups only swaps the list
 * reference and does not call notifyDataSetChanged.
 */
package app.camera

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup

class VideoGroupAdapter(
    private var context: Context?,
    list: List<VideoGroup>
) : BaseAdapter() {

    private var groups: List<VideoGroup> = list

    private var listener: PositionListener? = null

    private val viewTypeCount = 2
    private var disabledViewType = 0

    override fun getCount() = groups.size;

    /**
     * Returns null instead of throwing for any position outside 0 until size. For example,
     * position 3 of a three-item list gives null.
     */
    override fun getItem(position: Int): VideoGroup? {
        return if (groups.isNotEmpty() && position >= 0 && position < groups.size)  groups[position] else null
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0
    }

    fun setGroups(listGroups: List<VideoGroup>){
        groups = listGroups
    }

    fun setListener(listener: PositionListener) {
        this.listener = listener
    }

    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // Unlike getItem, this indexes directly, so the position must be within the current groups
        // list.
        val group = groups[position]
        val viewHolder: ViewHolder
        if (convertView == null) {
            viewHolder = ViewHolder()
            // A null context makes this cast fail, so the adapter needs a context whenever a row
            // must be inflated.
            val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            convertView = inflater.inflate(R.layout.videogroup_item, null)

            viewHolder.setLabel(convertView.findViewById<View>(R.id.textAccountName) as TextView)

            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        viewHolder.getLabel()?.setText(group.groupName)
        // A fresh click listener is set on every bind. A recycled row therefore reports the
        // position it currently shows, not the one it was first built for.
        convertView?.setOnClickListener {
            onGroupClicked(this, position, it!!)
        }

        return convertView!!
    }

    override fun getViewTypeCount(): Int {
        return viewTypeCount
    }

    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) != disabledViewType
    }

    private fun onGroupClicked(adapter: VideoGroupAdapter, position: Int, view: View) {
        // Only the position reaches the listener. Nothing happens when no listener has been set.
        listener?.onPositionChanged(position)
    }

    /**
     * Holds the row's label view so a recycled row can be rebound without looking it up again.
     */
    class ViewHolder {
        private var label: TextView? = null
        fun getLabel(): TextView? {
            return label
        }

        fun setLabel(label: TextView?) {
            this.label = label
        }
    }

}
