/*
 * The button type travels in the fragment arguments that newInstance sets, so it survives the
 * fragment being recreated. onCreateView reads it back and picks one of two texts.
 */
package pages

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R

/**
 * Last page of the set-up wizard: how the button is used. The button type (1 Flic) picks the text; the other types
 * hold the button 10 seconds.
 */
class InstructionsPage : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_bt_page, container, false) as TextView
        // requireArguments throws when the page wasn't built through newInstance. Type 1 gives the
        // Flic text, and any other value, such as 0 or 2, gives the 10-second text.
        val type = requireArguments().getInt(ARG_TYPE)
        view.setText(if (type == 1) R.string.bt_wizard_instructions else R.string.bt_test_button_instructions_10s)
        return view
    }

    companion object {
        private const val ARG_TYPE = "TYPE"

        fun newInstance(type: Int) = InstructionsPage().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }
}
