/*
 * Asks for a group's name in one of two modes, read from the arguments in onCreate and defaulting
 * to a new group when absent. In rename mode the field starts with the host's currentGroupName and
 * the button reads accept. On tap the text is trimmed. An empty result puts an error on the field;
 * any other text goes to onGroupNameCreated or onGroupNameEdited according to the mode.
 */
package app.groups

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R

/**
 * Asks for a group's name: the first step of a new group, or the rename of an existing one (shown
 * with its current name). The host must implement [IGroupName].
 */
class GroupNameFragment : Fragment() {

    private lateinit var host: IGroupName
    /**
     * Defaults to a new group, so a fragment created without arguments behaves as the first step
     * of creation.
     */
    private var isNewGroup = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as IGroupName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both a missing bundle and a missing key give true.
        isNewGroup = arguments?.getBoolean(ARG_NEW_GROUP, true) ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_group_name, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val nameInput = view.findViewById<EditText>(R.id.etGroupName)
        val nextButton = view.findViewById<Button>(R.id.btnGroupNameNext)
        // currentGroupName is read only in rename mode, so a new group never asks the host for
        // one.
        if (!isNewGroup) {
            nameInput.setText(host.currentGroupName)
            nextButton.setText(R.string.accept)
        }
        view.findViewById<ImageView>(R.id.btnCloseGroupName).setOnClickListener { host.onCancel() }
        nextButton.setOnClickListener {
            // Trimming makes a blank entry count as empty and sends padded text such as "  Lobby "
            // on as "Lobby".
            val name = nameInput.text.toString().trim()
            when {
                name.isEmpty() -> nameInput.error = getString(R.string.camera_group_name_empty)
                isNewGroup -> host.onGroupNameCreated(name)
                else -> host.onGroupNameEdited(name)
            }
        }
    }

    companion object {
        private const val ARG_NEW_GROUP = "is_new_group"

        fun newInstance(isNewGroup: Boolean) = GroupNameFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_NEW_GROUP, isNewGroup) }
        }
    }
}
