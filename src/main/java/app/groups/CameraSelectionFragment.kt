/*
 * Receives two JSON lists of VideoItem as arguments. It drops header rows from the first and marks
 * a camera selected when the second list holds one with the same url and name. CameraAdapter shows
 * these items and reports through its callback whether any is checked, which drives the accept
 * button. The host is cast from the context in onAttach and receives the selected cameras, back
 * and close; a host without CameraSelectionListener throws ClassCastException there.
 */
package app.groups

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.video.VideoForAdapter
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem

/**
 * Lists the account's cameras with a check box each; the group's current cameras start checked.
 * Accept (enabled while at least one is checked) hands the checked cameras to the host, which must
 * implement [CameraSelectionListener].
 */
class CameraSelectionFragment : Fragment() {

    /**
     * Set in onAttach, so it is ready before any click listener below can run.
     */
    private lateinit var host: CameraSelectionListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as CameraSelectionListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_camera_selection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        // Headers carry no stream, so they are removed and only real cameras can be checked.
        val cameras = fromJson(args.getString(ARG_CAMERAS)).filter { !it.isHeader }
        val inGroup = fromJson(args.getString(ARG_GROUP_CAMERAS))
        // A camera counts as in the group only when url and name both match, so the same url under
        // another name starts unchecked.
        val items = cameras.map { camera ->
            VideoForAdapter(camera, inGroup.any { it.url == camera.url && it.name == camera.name })
        }
        val acceptButton = view.findViewById<Button>(R.id.btnSelectionAccept)
        // Set from the initial items, so a group that already has cameras can be accepted without
        // touching a check box.
        acceptButton.isEnabled = items.any { it.isSelected }
        val adapter = CameraAdapter(items, requireContext()) { anySelected -> acceptButton.isEnabled = anySelected }
        val list = view.findViewById<RecyclerView>(R.id.rvCameraSelection)
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter

        val backButton = view.findViewById<View>(R.id.btnSelectionBack)
        // The back button shows only in the new-group flow; an existing group has just close.
        backButton.visibility = if (args.getBoolean(ARG_NEW_GROUP)) View.VISIBLE else View.GONE
        backButton.setOnClickListener { host.onNavigateBack() }
        view.findViewById<View>(R.id.btnCloseSelection).setOnClickListener { host.onDismiss() }
        // selectedVideos is read at tap time, so it reflects every change made in the list.
        acceptButton.setOnClickListener { host.onCamerasSelected(adapter.selectedVideos) }
    }

    private fun fromJson(json: String?): List<VideoItem> {
        if (json.isNullOrEmpty()) return emptyList()
        // Empty or null input gives an empty list. A JSON literal null makes Gson return null,
        // which ?: also turns into an empty list.
        return Gson().fromJson<List<VideoItem>>(json, object : TypeToken<List<VideoItem>>() {}.type) ?: emptyList()
    }

    companion object {
        private const val ARG_CAMERAS = "cameras"
        private const val ARG_GROUP_CAMERAS = "group_cameras"
        private const val ARG_NEW_GROUP = "is_new_group"

        /**
         * [camerasJson] is every camera of the account, [groupCamerasJson] those already in the
         * group (empty for a new group); both are JSON lists of VideoItem.
         */
        fun newInstance(camerasJson: String, groupCamerasJson: String, isNewGroup: Boolean) =
            CameraSelectionFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CAMERAS, camerasJson)
                    putString(ARG_GROUP_CAMERAS, groupCamerasJson)
                    putBoolean(ARG_NEW_GROUP, isNewGroup)
                }
            }
    }
}
