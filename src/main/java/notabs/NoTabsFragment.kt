/*
 * Reuses the home list layout only for its empty-state text, filled with a fixed no-modules
 * message, while the list itself stays empty. create is a static factory that Java callers can
 * use.
 */
package notabs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R

/**
 * The placeholder tab shown when the account has no home tab enabled.
 */
class NoTabsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        val message = view.findViewById<TextView>(R.id.homeListEmpty)
        message.setText(R.string.home_no_modules)
        // Made visible here, so the message shows whatever visibility the layout gives the empty
        // text.
        message.visibility = View.VISIBLE
        return view
    }

    companion object {
        @JvmStatic
        fun create(): NoTabsFragment = NoTabsFragment()
    }
}
