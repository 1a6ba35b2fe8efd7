/*
 * Shows two fixed rows in the home list layout and opens the inbox or the I-am-here events screen
 * when a row is tapped. The rows are rebuilt in every onResume, so their unread suffixes match the
 * counts read at that moment, and the same check feeds the listener. The listener lives in the
 * companion, so every instance shares it, and it stays set until setListener replaces it.
 */
package notifications

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiFragment
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import inbox.InboxFragment

/**
 * The notification center of the side menu: the inbox (with its unread count) and the "I am here"
 * events (unread after their push). Each time it is shown, the listener HomeActivity sets learns
 * whether anything is still unread, which switches the menu's badge icons.
 */
class NotificationCenterFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        view.findViewById<TextView>(R.id.homeListTitle).setText(R.string.notification_center_title)
        // Refresh is turned off; the rows change only when onResume rebuilds them.
        view.findViewById<View>(R.id.homeListRefresh).isEnabled = false
        // Row order comes from the list built in onResume: position 0 is the inbox, and any other
        // position is the I-am-here events.
        view.findViewById<ListView>(R.id.homeListView).setOnItemClickListener { _, _, position, _ ->
            HomeActivity.addFragment(parentFragmentManager, if (position == 0) InboxFragment() else EventosEstoyAquiFragment())
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        val context = requireContext()
        val unread = getString(R.string.home_unread)
        val inboxUnread = InboxFragment.unreadCount(context)
        val hereUnread = isHereNotificationUnread(context)
        // With 3 unread inbox items the first row reads the inbox title, then " (3 ", the unread
        // word and ")". A count of zero adds nothing. The second row gets " (" plus the unread
        // word and ")" only when the flag is set.
        val rows =
            listOf(
                getString(R.string.home_inbox_title) + if (inboxUnread > 0) " ($inboxUnread $unread)" else "",
                getString(R.string.bt_pan_i_am_here) + if (hereUnread) " ($unread)" else "",
            )
        // Safe calls: without a view the rows are skipped, but the listener below still gets the
        // flag.
        view?.findViewById<ListView>(R.id.homeListView)?.adapter =
            ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
        listener?.onResult(inboxUnread > 0 || hereUnread)
    }

    companion object {
        private var listener: HomeActivity.FlagCallback? = null

        @JvmStatic
        fun setListener(flagCallback: HomeActivity.FlagCallback?) {
            listener = flagCallback
        }

        /** Set by the EVENT_IM_HERE push (RenvaTroApplication.setHereNotificationUnread). */
        @JvmStatic
        fun isHereNotificationUnread(context: Context): Boolean =
            context
                .getSharedPreferences("PARAMETER_NOTIFICATIONS", Context.MODE_PRIVATE)
                .getBoolean("PARAMETER_HERE_NOTIFICATION_UNREAD", false)
    }
}
