/*
 * Shows one medical-information entry, passed in the arguments, as a three-line list under the
 * account name. It reuses the list-with-button layout, with its button as the back arrow.
 */
package medicalinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import app.binding.ListWithButtonBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.awcc.MedicalInfoEntry

/**
 * One medical-information entry (INFO) of an account (NOMBRE_CUENTA): who it belongs to, the
 * protected person's data and the observations. Back pops the back stack.
 */
class MedicalInfoDetailFragment : Fragment() {
    private lateinit var binding: ListWithButtonBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // false leaves attaching the root to the fragment manager.
        binding = ListWithButtonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // requireArguments throws if the fragment was created without a bundle, so callers must
        // always set one.
        binding.textView1.text = args.getString("NOMBRE_CUENTA")
        binding.imageView.setImageResource(R.drawable.ic_action_image_back)
        binding.imageView.setOnClickListener { parentFragmentManager.popBackStack() }
        // Turned off because this screen has nothing to reload.
        binding.swipeRefreshLayout.isEnabled = false
        // Without an INFO entry the title and back arrow are still set, but the list stays empty.
        val info = args.getParcelable<MedicalInfoEntry>("INFO") ?: return
        // Each line is a localized label, a colon and the entry's field, shown in this order.
        val lines = listOf(
            getString(R.string.name) + ": " + info.asociado,
            getString(R.string.user) + ": " + info.protegido,
            getString(R.string.medical_info_observations) + ": " + info.observaciones
        )
        binding.listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, lines)
    }
}
