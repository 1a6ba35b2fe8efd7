/*
 * Shows an account's medical info entries in a swipe-to-refresh list fetched from a REST endpoint,
 * and opens a detail fragment when a row is tapped. onViewCreated drives the setup: bindViews
 * fills the lateinit view fields, the arguments supply the account id and header texts, and
 * setupListView attaches the adapter. After that it either restores saved JSON or calls
 * loadMedicalInfo. The HTTP callback hands the response to parseResponse, which replaces items and
 * pushes the new list to the adapter. bindViews must run before setupListView and loadMedicalInfo,
 * because both use the fields it assigns.
 */
package medicalinfo

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
import app.binding.MedicalInfoFragmentBinding
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.awcc.MedicalInfoEntry
import http.HttpRequest
import permissions.ServerUrls
import ui.viewextensions.setGone

class MedicalInfoFragment : Fragment() {
	private val logTag = MedicalInfoFragment::class.java.simpleName
	private lateinit var binding: MedicalInfoFragmentBinding
	private lateinit var retryLayout: RelativeLayout
	private lateinit var retryButton: AppCompatButton
	private lateinit var loadingLayout: RelativeLayout
	private lateinit var swipeContainer: SwipeRefreshLayout
	private lateinit var adapter: MedicalInfoAdapter
	private lateinit var listView: ListView
	private var accountId: String? = null
	/**
	 * Set true when a request starts and false once its callback runs while the fragment is
	 * attached.
	 */
	private var requestPending = false

	class ItemListTypeToken : TypeToken<ArrayList<MedicalInfoEntry>>()
	class ResponseListTypeToken : TypeToken<ArrayList<MedicalInfoEntry>>()

	/**
	 * Replaced rather than mutated, so each new list must go to adapter.updateItems to keep the
	 * click handler's indexes matching the rows shown.
	 */
	private var items: ArrayList<MedicalInfoEntry> = ArrayList()

	private val responseKey = "REST_RESPONSE"
	/**
	 * An empty string means no response has arrived or been restored; it decides both whether
	 * state is saved and whether onViewCreated skips the network.
	 */
	private var responseJson = ""
	
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		Log.d(logTag, "onCreate")

		// inflate View & access widgets with binding
		binding = MedicalInfoFragmentBinding.inflate(inflater, container, false)
		return binding.root
	}

	private fun bindViews() {
		binding.actionButton.setOnClickListener(View.OnClickListener {
			parentFragmentManager.popBackStack()
		})
		swipeContainer = binding.swipeContainer
		retryLayout = binding.retryLayout
		retryButton = binding.retryButton
		retryButton.setOnClickListener(View.OnClickListener { loadMedicalInfo() })
		listView = binding.listView
		loadingLayout = binding.root.findViewById(R.id.loading_layout)
		loadingLayout.setGone()
		swipeContainer.setOnRefreshListener(OnRefreshListener { clearAndReload() })
		swipeContainer.setColorSchemeResources(
				R.color.orange,
				R.color.holo_orange_light,
				R.color.orange,
				R.color.holo_orange_dark
		)
	}


	private fun setupListView() {
		context?.let { ctx ->
			adapter = MedicalInfoAdapter(ctx, items)
			listView.adapter = adapter
		}
		listView.dividerHeight = 0
		// The row index selects directly from items, which is the same list reference last given
		// to the adapter.
		listView.onItemClickListener = AdapterView.OnItemClickListener { _, _, index, _ ->
			val info = items[index]
			val bundle = Bundle()
			bundle.putString("NOMBRE_CUENTA", this@MedicalInfoFragment.arguments?.getString("NOMBRE_CUENTA"))
			bundle.putParcelable("INFO", info)
			val medicalInfoDetailFragment = MedicalInfoDetailFragment()
			medicalInfoDetailFragment.arguments = bundle
			// Begin the transaction
			parentFragmentManager.beginTransaction()
					.replace(R.id.frame_container, medicalInfoDetailFragment)
					// Add this transaction to the back stack
					.addToBackStack(null)
					// Commit the transaction
					.commit()
		}
	}

	private fun clearAndReload() {
		// Emptying the adapter first clears the rows at once instead of showing stale data while
		// the request runs.
		items = ArrayList()
		adapter.updateItems(items)
		loadMedicalInfo()
	}

	fun loadMedicalInfo() {
		requestPending = true
		retryLayout.visibility = View.GONE

		// Posted so the indicator is set from the view's message queue rather than synchronously
		// during setup.
		swipeContainer.post { swipeContainer.setRefreshing(true) }

		val port =  RenvaTroApplication.mAppServerData.port.toString()
		val url =  "${RenvaTroApplication.mAppServerData.ip}:$port/Rest/Cuenta/$accountId/MedicalInfo?page=1&start=0" +
				ServerUrls.getQuerySuffix(false)
		val token =  RenvaTroApplication.mAppConfigData.loginToken
		val request = HttpRequest(url, token) { success, response ->
			activity?.let {
				loadingLayout.visibility = View.GONE
				if (success) {
					responseJson = response
					parseResponse(response)
				} else {
					Toast.makeText(activity, R.string.api_error, Toast.LENGTH_LONG).show()
					swipeContainer.setRefreshing(false)
				}
				setRequestPending(false)
			}
		}
		request.execute()
	}

	fun parseResponse(response: String) {
		try {
			val returnType = ResponseListTypeToken().type
			// If parsing throws, items and the adapter keep their previous contents.
			items = Gson().fromJson(response, returnType)
			adapter.updateItems(items)
			swipeContainer.setRefreshing(false)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	fun setRequestPending(pending: Boolean) {
		requestPending = pending
	}

	private fun restoreState(state: Bundle?) {
		state?.let {
			// return if no data is retrieved
			if (!state.containsKey(responseKey)) return
			// keep the saved json
			responseJson = state.getString(responseKey)!!
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Stores the parsed items re-serialized rather than the raw response, but only once some
		// response exists.
		val response = Gson().toJson(items)
		if (responseJson != "") outState.putString(responseKey, response)
		super.onSaveInstanceState(outState)
	}

	override fun onViewCreated(itemView: View, savedInstanceState: Bundle?) {
		super.onViewCreated(itemView, savedInstanceState)

		// Bind views
		bindViews()

		// Display data
		arguments?.let {
			accountId = it.getString("ID_CUENTA")
			binding.accountName.text = it.getString("NOMBRE_CUENTA")
			binding.title.text = it.getString("TITLE")
		}

		// Setup ListView
		setupListView()

		// restore
		restoreState(savedInstanceState)
		// A non-empty value without saved state means the view was recreated on the same fragment
		// instance, so the items already in memory are shown again without a new request.
		if (responseJson == "") {
			// if not restored, new request
			loadMedicalInfo()
		} else {
			// if restored get data from json, set adapter
			if (savedInstanceState != null) {
				// get data from json format
				val itemType = ItemListTypeToken().type
				items =  Gson().fromJson(responseJson, itemType)
			}
			adapter.updateItems(items)
		}
		
	}
}
