/*
 * Same shape as the other wizard pages: it inflates the shared page layout as a TextView and sets
 * one fixed prompt.
 */
package pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R

/** Second page of the Flic set-up wizard, shown while ConfigurationActivity scans: asks to press the button. */
class ScanPage : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The cast fails at runtime if the root view isn't a TextView.
        val view = inflater.inflate(R.layout.fragment_bt_page, container, false) as TextView
        view.setText(R.string.press_flic_to_configure)
        return view
    }

    companion object {
        fun newInstance() = ScanPage()
    }
}
