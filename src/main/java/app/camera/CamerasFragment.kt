package app.camera

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity
import http.HttpRequest
import http.ResponseCallback
import network.RequestMode
import permissions.ServerUrls

/**
 * My cameras: the video links of the user's accounts (GET rest/search/m_cuentas_video_links), each
 * shown as camera name and account. Tapping one plays its stream (VideoCameraActivity).
 */
class CamerasFragment : Fragment() {
    private lateinit var list: ListView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var empty: TextView
    private var cameras: List<JsonObject> = emptyList()
    private var request: HttpRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        view.findViewById<TextView>(R.id.homeListTitle).setText(R.string.h_map_title)
        list = view.findViewById(R.id.homeListView)
        refresh = view.findViewById(R.id.homeListRefresh)
        empty = view.findViewById(R.id.homeListEmpty)
        empty.setText(R.string.home_no_data)
        refresh.setOnRefreshListener { loadCameras() }
        list.setOnItemClickListener { _, _, position, _ -> openCamera(cameras[position]) }
        return view
    }

    override fun onResume() {
        super.onResume()
        HomeActivity.refreshBanners()
        loadCameras()
    }

    override fun onDestroyView() {
        request?.cancel()
        super.onDestroyView()
    }

    private fun loadCameras() {
        refresh.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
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
                        val context = context ?: return
                        refresh.isRefreshing = false
                        if (!success) {
                            Toast.makeText(context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG).show()
                            return
                        }
                        try {
                            cameras =
                                Gson().fromJson(response, JsonObject::class.java).getAsJsonArray("rows").map { it.asJsonObject }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        val lines = cameras.map { text(it, "vid_cnombre") + "\n" + text(it, "cue_cnombre") }
                        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, lines)
                        empty.visibility = if (cameras.isEmpty()) View.VISIBLE else View.GONE
                    }
                },
                RequestMode.HYBRID,
            )
        request!!.execute()
    }

    private fun openCamera(camera: JsonObject) {
        val intent = Intent(requireContext(), VideoCameraActivity::class.java)
        intent.putExtra("EXTRA_LINK_RTSP", text(camera, "vid_curl"))
        intent.putExtra("EXTRA_CAMERA_NAME", text(camera, "vid_cnombre"))
        intent.putExtra("EXTRA_CAMERA_DESC", text(camera, "cue_cnombre"))
        startActivity(intent)
    }

    private fun text(
        row: JsonObject,
        name: String,
    ): String = if (row.has(name) && !row.get(name).isJsonNull) row.get(name).asString else ""
}
