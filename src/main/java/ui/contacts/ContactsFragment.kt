package ui.contacts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.ListWithButtonBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.AwccContact
import http.HttpRequest
import permissions.ServerUrls

/**
 * The contact phones of an account (/Rest/Cuenta/{ID_CUENTA}/Telefono), highest order first, under
 * the account name and the module title. Pull to refresh and retry reload; back pops the back stack.
 */
class ContactsFragment : Fragment() {
    private lateinit var binding: ListWithButtonBinding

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
        binding.swipeRefreshLayout.setOnRefreshListener { loadContacts() }
        binding.appCompatButton.setOnClickListener { loadContacts() }
        loadContacts()
    }

    private fun loadContacts() {
        binding.idRetrylayout.visibility = View.GONE
        binding.swipeRefreshLayout.isRefreshing = true
        val server = RenvaTroApplication.mAppServerData
        val url = "${server.ip}:${server.port}/Rest/Cuenta/${arguments?.getString("ID_CUENTA")}/Telefono?page=1&start=0&limit=200" +
                ServerUrls.getQuerySuffix(false)
        HttpRequest(url, RenvaTroApplication.mAppConfigData.loginToken) { success, response ->
            if (activity == null) return@HttpRequest
            binding.swipeRefreshLayout.isRefreshing = false
            try {
                if (!success) throw IllegalStateException(response)
                val contacts: MutableList<AwccContact> =
                    Gson().fromJson(response, object : TypeToken<MutableList<AwccContact>>() {}.type)
                contacts.sort()
                binding.listView.adapter = ContactAdapter(requireContext(), contacts)
            } catch (e: Exception) {
                e.printStackTrace()
                binding.idRetrylayout.visibility = View.VISIBLE
                Toast.makeText(activity, R.string.api_error, Toast.LENGTH_LONG).show()
            }
        }.execute()
    }
}
