/*
 * Loads the list on every resume and on each swipe, and shows it through a plain ArrayAdapter. The
 * messages list stays aligned with the rows, so a tapped position maps straight back to its
 * message. A server answer replaces that list only when it parses. The unread count is recomputed
 * from the list after each load and after each first opening of a message. A load still running is
 * cancelled when the view goes.
 */
package inbox

import android.content.Context
import android.net.Uri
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
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import com.renvatro.android.smartpanicsNG.features.inbox.InboxMessageActivity
import http.ConfigUpdateTask
import http.HttpRequest
import http.ResponseCallback
import network.RequestMode
import permissions.DeviceInfo
import permissions.ServerUrls

/**
 * The inbox: the messages the server holds for this device (GET rest/search/message, filtered by
 * Imei), newest first, unread ones marked. Tapping one marks it read on the server
 * (PUT rest/message/{id}) and opens it (InboxMessageActivity). The unread count is kept in
 * PREF_INBOX/INBOX_UNREAD, which the push of a new message raises.
 */
class InboxFragment : Fragment() {
    private lateinit var list: ListView
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var empty: TextView
    /**
     * Rows are built from this list in the same order, and the click handler indexes it by row
     * position, so replace it only together with the adapter.
     */
    private var messages: List<InboxMessage> = emptyList()
    /**
     * Holds only the latest load, since each call overwrites it; onDestroyView cancels that one.
     */
    private var request: HttpRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        view.findViewById<TextView>(R.id.homeListTitle).setText(R.string.home_inbox_title)
        list = view.findViewById(R.id.homeListView)
        refresh = view.findViewById(R.id.homeListRefresh)
        empty = view.findViewById(R.id.homeListEmpty)
        empty.setText(R.string.home_no_data)
        refresh.setOnRefreshListener { loadMessages() }
        list.setOnItemClickListener { _, _, position, _ -> openMessage(messages[position]) }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume is what clears the unread mark of a message after coming back
        // from it.
        loadMessages()
    }

    override fun onDestroyView() {
        request?.cancel()
        super.onDestroyView()
    }

    private fun loadMessages() {
        // Only the callback hides the spinner, after success and after failure alike.
        refresh.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
        val filter = "[{\"property\":\"Imei\",\"value\":\"" + DeviceInfo.getDeviceId(requireContext()) + "\"}]"
        val sort = "[{\"property\":\"msg_tfechahora\",\"direction\":\"DESC\"}]"
        // Uri.encode escapes the quotes and brackets of both JSON arrays so they fit in the query;
        // limit=1000 caps how many rows the server returns.
        val url =
            server.ip + ":" + server.port + "/rest/search/message?limit=1000&filter=" + Uri.encode(filter) +
                "&sort=" + Uri.encode(sort) + ServerUrls.getQuerySuffix(false)
        request =
            HttpRequest(
                url,
                object : ResponseCallback {
                    override fun onResponse(
                        success: Boolean,
                        response: String,
                    ) {
                        // A null context means the fragment is detached, so the answer is dropped
                        // and no view is touched.
                        val context = context ?: return
                        refresh.isRefreshing = false
                        if (!success) {
                            Toast.makeText(context, R.string.mensaje_fallo_conexion_generico, Toast.LENGTH_LONG).show()
                            return
                        }
                        try {
                            // The body must be an object whose "rows" array holds the messages;
                            // Gson maps each row through InboxMessage's SerializedName keys.
                            val rows = Gson().fromJson(response, JsonObject::class.java).getAsJsonArray("rows")
                            messages = Gson().fromJson(rows, object : TypeToken<List<InboxMessage>>() {}.type)
                        } catch (e: Exception) {
                            // After any parse error messages keeps its previous content, and the
                            // count and list below are rebuilt from that old data.
                            e.printStackTrace()
                        }
                        // The saved count is always this list's unread total, so it is never
                        // negative; an empty answer saves 0.
                        saveUnreadCount(context, messages.count { !it.isRead })
                        showMessages(context)
                    }
                },
                RequestMode.HYBRID,
            )
        request!!.execute()
    }

    private fun showMessages(context: Context) {
        val unread = getString(R.string.home_unread)
        // Each row is the title, a line break and the date, and " (" plus the home_unread text
        // plus ")" is added only while the message is unread.
        val rows = messages.map { it.name + "\n" + it.date + if (it.isRead) "" else " ($unread)" }
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
        // The empty text shows only when the list has no rows.
        empty.visibility = if (messages.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openMessage(message: InboxMessage) {
        if (!message.isRead) {
            // The flag is set on the list's own object before markRead serializes it, so the PUT
            // body carries msg_nleido 1 and the count below already leaves it out.
            message.isRead = true
            markRead(message)
            saveUnreadCount(requireContext(), messages.count { !it.isRead })
        }
        val fragment = InboxMessageActivity()
        // The message goes under "EXTRA_MESSAGE" as a Parcelable, already marked read.
        fragment.arguments = Bundle().apply { putParcelable("EXTRA_MESSAGE", message) }
        HomeActivity.addFragment(parentFragmentManager, fragment)
    }

    private fun markRead(message: InboxMessage) {
        val server = RenvaTroApplication.mAppServerData
        val url = server.ip + ":" + server.port + "/rest/message/" + message.id + ServerUrls.getQuerySuffix(true)
        // The whole message goes as the JSON body, and the empty callback ignores the result, so
        // the local read flag stays set even when the PUT fails.
        ConfigUpdateTask(
            url,
            "application/json",
            Gson().toJson(message),
            ResponseCallback { _, _ -> },
            RequestMode.HYBRID,
        ).execute()
    }

    companion object {
        /** The count the push of a new message raises and the notification center reads. */
        @JvmStatic
        fun saveUnreadCount(
            context: Context,
            count: Int,
        ) {
            // apply() writes in the background, and the value is stored as given.
            context.getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE).edit().putInt("INBOX_UNREAD", count).apply()
        }

        @JvmStatic
        fun unreadCount(context: Context): Int = context.getSharedPreferences("PREF_INBOX", Context.MODE_PRIVATE).getInt("INBOX_UNREAD", 0)
    }
}
