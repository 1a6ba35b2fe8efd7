/*
 * Subclasses give the path and turn the answer into rows; load builds the URL from the stored
 * server address, the account id argument and the query suffix, sends it with the login token, and
 * routes a failed request and a failed parse to the same retry view and toast.
 */
package app.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.ListWithButtonBinding
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import http.HttpRequest
import permissions.ServerUrls

/**
 * A list of an account's records (/Rest/Cuenta/{ID_CUENTA}/[path]), under the account name and the
 * module title. Pull to refresh and retry reload; back pops the back stack.
 */
abstract class AccountRecordsFragment : Fragment() {
    protected lateinit var binding: ListWithButtonBinding

    /** The records' path below the account, with its query. */
    protected abstract val path: String

    /** Puts the server's answer in the list; a failure to read it shows the retry view. */
    protected abstract fun showRecords(response: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ListWithButtonBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.textView1.text = arguments?.getString("NOMBRE_CUENTA")
        binding.textView2.text = arguments?.getString("TITLE")
        binding.imageView.setImageResource(R.drawable.ic_action_image_back)
        binding.imageView.setOnClickListener { parentFragmentManager.popBackStack() }
        binding.swipeRefreshLayout.setOnRefreshListener { load() }
        binding.appCompatButton.setOnClickListener { load() }
        load()
    }

    /**
     * Called on first view creation, on pull to refresh and from the retry button; it hides the
     * retry view and shows the spinner until the answer arrives.
     */
    private fun load() {
        binding.idRetrylayout.visibility = View.GONE
        binding.swipeRefreshLayout.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
        // path is read on each load, so a subclass may change it between loads.
        val url = "${server.ip}:${server.port}/Rest/Cuenta/${arguments?.getString("ID_CUENTA")}/$path" +
                ServerUrls.getQuerySuffix(false)
        HttpRequest(url, RenvaTroApplication.mAppConfigData.loginToken) { success, response ->
            if (activity == null) return@HttpRequest
            binding.swipeRefreshLayout.isRefreshing = false
            try {
                // A failed request is thrown into the catch below so it shows the same retry view
                // and toast as a parse failure in showRecords.
                if (!success) throw IllegalStateException(response)
                showRecords(response)
            } catch (e: Exception) {
                e.printStackTrace()
                binding.idRetrylayout.visibility = View.VISIBLE
                Toast.makeText(activity, R.string.api_error, Toast.LENGTH_LONG).show()
            }
        }.execute()
    }
}
