/*
 * Gives HistoricalEventsFragment a container. The view is a bare FrameLayout with a fixed id. On
 * first creation the child is placed into it with this fragment's own arguments. After recreation
 * the child fragment manager restores the child by itself, which is why the transaction is skipped
 * when there is saved state.
 */
package app.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.events.history.HistoricalEventsFragment
import com.renvatro.android.smartpanicsNG.R

/**
 * The event history of one account (ID_CUENTA): hosts HistoricalEventsFragment with the same
 * arguments, so the member's or vehicle's name (NAME_KEY) heads the list.
 */
class EventsFragment : Fragment() {

    /**
     * newInstance fills only ID_CUENTA; the name, phone, group flag and URL keys are never set by
     * it.
     */
    companion object {
        const val NAME_KEY = "NOMBRE_CUENTA"
        const val PHONE_KEY = "TELEFONO"
        const val GROUP_ENABLED_KEY = "GROUP_ENABLED"
        const val URL_KEY = "URL"

        fun newInstance(accountId: String) = EventsFragment().apply {
            arguments = Bundle().apply { putString("ID_CUENTA", accountId) }
        }
    }

    /**
     * replace needs a container id, and the fixed id lets a restored child find its container
     * again after recreation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.events_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .replace(view.id, HistoricalEventsFragment().apply { arguments = this@EventsFragment.arguments })
                .commit()
        }
    }
}
