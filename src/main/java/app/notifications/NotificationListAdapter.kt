/*
 * Feeds a ListView with two titled sections: a header row, one row per mail notification, a second
 * header row, then one row per SMS entry. No row layout is stored. getCount, getItemViewType,
 * getItem and getView each work out the section from the position using the mail list size, and
 * separatorPosition marks where the second header sits. setMailItems and setSmsList replace the
 * backing lists and call notifyDataSetChanged, so the list asks these methods again. getView
 * recycles row views by keeping a holder of label references in each view's tag.
 */
package app.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.EmailNotification
import com.renvatro.android.smartpanicsNG.domain.awcc.Notification as Notification2
import com.renvatro.android.smartpanicsNG.domain.awcc.NotificationItem
import java.text.SimpleDateFormat
import java.util.Locale

internal class NotificationListAdapter(
    context: Context,
    list: List<NotificationItem>
) : ArrayAdapter<NotificationItem>(context,
    R.layout.adapter_mail_item,
    list) {

    /**
     * Formats dates as day/month/year followed by 12-hour time with seconds and an AM/PM marker.
     * Locale.US fixes the marker text whatever the device language.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy h:mm:ss a", Locale.US)
    /**
     * Index of the second header. With three mail rows it is 4 (header 0, mails 1 to 3); with no
     * mail rows it is 1, right after the first header.
     */
    private var separatorPosition = 1
    private var items: List<NotificationItem> = list
    /**
     * Stays null until setSmsList is called. While null, getCount adds no SMS rows and
     * getItemViewType never returns 2.
     */
    private var smsList: List<EmailNotification>? = null

    /**
     * Three kinds: 0 for headers, 1 for mail rows and 2 for SMS rows. ListView hands a recycled
     * view back to getView only for a position of the same kind.
     */
    override fun getViewTypeCount(): Int {
        return 3
    }

    /**
     * With three mail rows and two SMS rows, positions 0 and 4 give 0, positions 1 to 3 give 1,
     * and positions 5 and 6 give 2.
     */
    override fun getItemViewType(position: Int): Int {

        return if (position == 0 || position == separatorPosition) {
            0
        } else if (position < (1 + items.size) && items.isNotEmpty()) {
            1
        } else if (smsList != null && position > separatorPosition) {
            2
        } else {
            0
        }
    }

    // Position 0 is the first header, mail rows follow, then the second header and the SMS rows.
    override fun getItem(index: Int): NotificationItem? {
        var res: NotificationItem? = null
        // Headers return null.
        if (index != -1) {
            if (index in 1..items.size)
                res = items[index - 1]
            else if (index > items.size + 1) {
                // With three mail rows, index 5 maps to SMS index 0. Index items.size + 1 is the
                // second header and falls through to null.
                res = smsList?.get(index - items.size - 2)
            }
        }
        return res
    }

    override fun getItemId(index: Int): Long {
        return index.toLong()
    }

    /**
     * There are always at least two rows, the headers, even when both lists are empty. For
     * example, three mails and two SMS entries give 7.
     */
    override fun getCount(): Int {
        var rowCount = 1 + items.size + 1
        if (smsList != null) {
            rowCount += smsList!!.size
        }
        return rowCount
    }

    fun setSmsList(list: List<EmailNotification>) {
        smsList = list
        notifyDataSetChanged()
    }

    fun setMailItems(list: List<Notification2>) {
        items = list
        // Places the second header just past the last mail row; both branches give 1 + list.size.
        separatorPosition = if(list.isNotEmpty()) 1 + items.size else 1
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = LayoutInflater.from(context)
        var cv = convertView
        // A fresh view gets the layout for its row kind and a holder stored in its tag, so later
        // binding reads the labels from the holder instead of searching the view tree again.
        if (cv == null) {
            val holder: Any
            if (getItemViewType(position) == 0) {
                cv = inflater.inflate(R.layout.adapter_mail_header, parent, false)
                val titleLabel = cv.findViewById<TextView>(R.id.labelMailHeaderTitle)
                holder = HeaderViewHolder(
                    titleLabel
                )
            } else {
                cv = inflater.inflate(R.layout.adapter_mail_item, parent, false)
                val descriptionLabel = cv.findViewById<TextView>(R.id.labelDescription)
                val stateLabel = cv.findViewById<TextView>(R.id.labelState)
                val dateLabel = cv.findViewById<TextView>(R.id.labelDate)
                holder = ItemViewHolder(
                    descriptionLabel,
                    stateLabel,
                    dateLabel
                )
            }
            cv.tag = holder
        } else {
            if (getItemViewType(position) == 0) {
                cv.tag as HeaderViewHolder
            } else {
                cv.tag as ItemViewHolder
            }
        }
        val type = getItemViewType(position)
        when (type) {
            1 -> {
                // position - 1 skips the first header. The cast needs each mail row to be a
                // Notification2, which is what setMailItems supplies.
                val item = items[position - 1] as Notification2
                val holder = cv.tag as ItemViewHolder
                holder.descriptionLabel.text = context.getString(R.string.syc_notifications_to) + ": " + item.destino
                // Only an estado of "0" shows the sent label. Any other value sets empty text,
                // which also clears text left over from a recycled view.
                holder.stateLabel.text = if (item.estado == "0") context.getString(R.string.notifications_status_sent) else ""
                holder.dateLabel.text = if (item.fecha != null) {
                    dateFormat.format(item.fecha)
                } else {
                    ""
                }
            }
            2 -> {
                val list = smsList
                // Skips both headers and the mail rows: with three mail rows, position 5 maps to
                // index 0.
                val itemIndex: Int = position - 2 - if (items.isNotEmpty()) items.size else 0
                val sms: EmailNotification? = list?.get(itemIndex)
                if (sms != null) {
                    val holder = cv.tag as ItemViewHolder
                    holder.descriptionLabel.text = context.getString(R.string.syc_notifications_to) + ": " + sms.destino
                    // Only an estado of "C" shows the delivered label; other values leave it
                    // blank.
                    holder.stateLabel.text = if (sms.estado == "C") context.getString(R.string.notifications_status_delivered) else ""
                    holder.dateLabel.text = if (sms.fecha != null) {
                        dateFormat.format(sms.fecha)
                    } else {
                        ""
                    }
                }
            }
            else -> {
                val holder = cv.tag as HeaderViewHolder
                // Position 0 is the first header; any other header position is the second.
                holder.titleLabel.text = context.getString(if (position == 0) R.string.syc_notifications_mails else R.string.syc_notifications_sms)
            }
        }
        return cv
    }

    private class HeaderViewHolder(val titleLabel: TextView)

    private class ItemViewHolder(val descriptionLabel: TextView, val stateLabel: TextView, val dateLabel: TextView)
}
