/*
 * Fetches the camera links of the user's accounts and flattens them into one list in which each
 * account's name row is followed by that account's cameras. It shows that list and stores the
 * non-header cameras through VideoGroupStore. loadCameras runs on pull-to-refresh and on every
 * resume, and the saved groups list is reread from the store at the same time. The response
 * callback touches the views only while the fragment still has a context, and onDestroyView
 * cancels the pending request.
 */
package app.camera

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.storage.VideoGroupStore
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.video.VideoItem
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoGroupActivity
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoGroupManagerActivity
import http.HttpRequest
import http.ResponseCallback
import network.RequestMode
import permissions.ServerUrls

/**
 * My cameras: the video links of the user's accounts (GET rest/search/m_cuentas_video_links), listed
 * under their account's name. Tapping one plays its stream (VideoCameraActivity). Below, the camera
 * groups saved on the phone: tapping one opens its grid (VideoGroupActivity), "new group" starts the
 * group wizard (VideoGroupManagerActivity).
 */
class CamerasFragment : Fragment() {
    private lateinit var list: ListView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var empty: TextView
    private lateinit var groupAdapter: VideoGroupAdapter
    /**
     * The ListView's rows in display order, headers included, so a click position indexes straight
     * into it. It is replaced only when a response parses.
     */
    private var cameras: List<VideoItem> = emptyList()
    /**
     * The latest request, kept so onDestroyView can cancel it; each load overwrites it with a new
     * one.
     */
    private var request: HttpRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_cameras, container, false)
        list = view.findViewById(R.id.camerasList)
        refresh = view.findViewById(R.id.camerasRefresh)
        empty = view.findViewById(R.id.camerasEmpty)
        refresh.setOnRefreshListener { loadCameras() }
        // position counts header rows as well, matching the adapter, which is built from this same
        // list.
        list.setOnItemClickListener { _, _, position, _ -> openCamera(cameras[position]) }
        // Groups are read from the store here and again in onResume, so coming back from the group
        // screens shows added or renamed groups.
        groupAdapter = VideoGroupAdapter(requireContext(), VideoGroupStore.getGroups())
        groupAdapter.setListener(PositionListener { position -> openGroup(position) })
        view.findViewById<ListView>(R.id.cameraGroupsList).adapter = groupAdapter
        view.findViewById<View>(R.id.btnNewCameraGroup).setOnClickListener {
            val intent = Intent(requireContext(), VideoGroupManagerActivity::class.java)
            intent.putExtra("com.renvatro.android.PanicAssistant.newGroup", true)
            startActivity(intent)
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        HomeActivity.refreshBanners()
        // The adapter keeps the list it is given, so the fresh list must be set before
        // notifyDataSetChanged redraws.
        groupAdapter.setGroups(VideoGroupStore.getGroups())
        groupAdapter.notifyDataSetChanged()
        loadCameras()
    }

    override fun onDestroyView() {
        request?.cancel()
        super.onDestroyView()
    }

    private fun loadCameras() {
        // The spinner shows for resume loads too, and the callback clears it whether or not the
        // request succeeded.
        refresh.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
        // page=1, start=0 and limit=1000 ask for a single page of at most 1000 links; none beyond
        // that are fetched.
        val url =
            server.ip + ":" + server.port + "/rest/search/m_cuentas_video_links?page=1&start=0&limit=1000" +
                ServerUrls.getQuerySuffix(false)
        request =
            HttpRequest(
                url,
                object : ResponseCallback {
                    override fun onResponse(
                        success: Boolean,
                        response: String,
                    ) {
                        // The callback can arrive after the fragment has left its activity; with
                        // no context it returns before touching any view.
                        val context = context ?: return
                        refresh.isRefreshing = false
                        // On failure only a toast is shown; the list and the stored cameras keep
                        // their previous contents.
                        if (!success) {
                            Toast.makeText(context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG).show()
                            return
                        }
                        try {
                            // Expects an object with a rows array. If rows is missing or a row is
                            // not an object, the exception is caught below and cameras keeps its
                            // old value. groupBy keeps keys in first-seen order, so rows for
                            // accounts A, B, A with cameras c1, c2, c3 become header A, c1, c3,
                            // header B, c2. A row without an account name falls under a header
                            // with an empty name.
                            val rows =
                                Gson().fromJson(response, JsonObject::class.java).getAsJsonArray("rows").map { it.asJsonObject }
                            // Each account's name heads its cameras.
                            cameras =
                                rows.groupBy { text(it, "cue_cnombre") }.flatMap { (account, accountRows) ->
                                    listOf(VideoItem(null, account, null, null, true)) +
                                        accountRows.map {
                                            VideoItem(text(it, "Id"), text(it, "vid_cnombre"), account, text(it, "vid_curl"), false)
                                        }
                                }
                            // Stored without the header rows, so readers of VideoGroupStore get
                            // cameras only.
                            VideoGroupStore.saveCameras(cameras.filter { !it.isHeader })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // A new adapter is set even after a parse failure, so the list then shows
                        // the previous cameras, or nothing on the first load.
                        list.adapter = VideoListAdapter(context, cameras)
                        empty.visibility = if (cameras.isEmpty()) View.VISIBLE else View.GONE
                    }
                },
                RequestMode.HYBRID,
            )
        request!!.execute()
    }

    /**
     * Hands the camera's url, name and description to the player as intent extras.
     */
    private fun openCamera(camera: VideoItem) {
        val intent = Intent(requireContext(), VideoCameraActivity::class.java)
        intent.putExtra("EXTRA_LINK_RTSP", camera.url)
        intent.putExtra("EXTRA_CAMERA_NAME", camera.name)
        intent.putExtra("EXTRA_CAMERA_DESC", camera.description)
        startActivity(intent)
    }

    private fun openGroup(position: Int) {
        val intent = Intent(requireContext(), VideoGroupActivity::class.java)
        intent.putExtra("position", position)
        startActivity(intent)
    }

    /**
     * Returns an empty string for a missing field or a JSON null. Any other value goes through
     * asString, and an exception from it is caught by the parse block in loadCameras.
     */
    private fun text(
        row: JsonObject,
        name: String,
    ): String = if (row.has(name) && !row.get(name).isJsonNull) row.get(name).asString else ""
}
