/*
 * Shows the group name passed as an argument and forwards each of five buttons to a method of the
 * host, which is cast from the context in onAttach. It keeps no state and performs none of the
 * actions itself.
 */
package app.groups

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R

/**
 * The settings of an existing group: rename, columns, cameras and delete. The host must implement
 * [IConfigGroup].
 */
class ConfigGroupFragment : Fragment() {

    private lateinit var host: IConfigGroup

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement IConfigGroup fails here with ClassCastException as soon
        // as the fragment attaches.
        host = context as IConfigGroup
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_config_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument shows an empty name instead of failing.
        view.findViewById<TextView>(R.id.tvConfigGroupName).text = arguments?.getString(ARG_GROUP_NAME) ?: ""
        view.findViewById<View>(R.id.btnCloseConfig).setOnClickListener { host.onExit() }
        view.findViewById<View>(R.id.btnRenameGroup).setOnClickListener { host.onEditGroupName() }
        view.findViewById<View>(R.id.btnGroupColumns).setOnClickListener { host.onChangeColumns() }
        view.findViewById<View>(R.id.btnGroupCameras).setOnClickListener { host.showCameraSelection() }
        // The delete button only passes the request to the host; nothing is removed here.
        view.findViewById<View>(R.id.btnDeleteGroup).setOnClickListener { host.onDeleteGroupRequested() }
    }

    companion object {
        private const val ARG_GROUP_NAME = "group_name"

        fun newInstance(groupName: String) = ConfigGroupFragment().apply {
            arguments = Bundle().apply { putString(ARG_GROUP_NAME, groupName) }
        }
    }
}
