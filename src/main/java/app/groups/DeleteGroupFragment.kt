/*
 * Puts the group name from its arguments into the camera_group_delete_confirm format string and
 * wires confirm and cancel to the host, which is cast from the context in onAttach. Nothing is
 * deleted here; the host acts on onDeleteConfirmed, and cancel goes to onNavigateBack.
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
 * Asks before a group is deleted. The host must implement [IDeleteGroup].
 */
class DeleteGroupFragment : Fragment() {

    private lateinit var host: IDeleteGroup

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement IDeleteGroup fails here with ClassCastException.
        host = context as IDeleteGroup
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_delete_group, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvDeleteGroupMessage).text =
            getString(R.string.camera_group_delete_confirm, arguments?.getString(ARG_GROUP_NAME) ?: "")
        view.findViewById<View>(R.id.btnConfirmDelete).setOnClickListener { host.onDeleteConfirmed() }
        view.findViewById<View>(R.id.btnCancelDelete).setOnClickListener { host.onNavigateBack() }
    }

    companion object {
        private const val ARG_GROUP_NAME = "group_name"

        fun newInstance(groupName: String) = DeleteGroupFragment().apply {
            arguments = Bundle().apply { putString(ARG_GROUP_NAME, groupName) }
        }
    }
}
