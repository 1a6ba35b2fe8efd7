/*
 * A fragment that turns typed text into address predictions and passes the details of a tapped
 * prediction to a listener. Each edit cancels the pending job and starts a new main-thread
 * coroutine that waits 500 ms and then calls AddressLookup.searchPredictions. Loaded results go to
 * the adapter and are kept in predictionsResponse. A list tap looks up the place id in that stored
 * response, fetches its details and hands them to the listener given to setListener.
 */
package com.renvatro.android.smartpanicsNG.features.common.searchaddress

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R
import geofence.list.AddressSelectionListener
import adapters.PredictionsAdapter as EventListAdapter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import permissions.AddressLookup
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PlaceDetails
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.Prediction
import com.renvatro.android.smartpanicsNG.features.common.searchaddress.address.PredictionsResponse

class SearchAddressActivity : androidx.fragment.app.Fragment() {

    companion object {
        private val TAG: String = SearchAddressActivity::class.java.simpleName
    }

    private lateinit var predictionsList: ListView
    private lateinit var inputAddress: AppCompatEditText
    /**
     * Holds the last non-null search response; taps index into its predictions by list position.
     */
    private var predictionsResponse: PredictionsResponse? = null
    private var listener: AddressSelectionListener? = null
    private lateinit var adapter: EventListAdapter
    private var searchText = ""
    private var confirmedText = ""
    private val predictions: MutableList<Prediction> = mutableListOf()
    /**
     * Starts as an empty Job, so the first cancel in afterTextChanged or onDestroyView needs no
     * null check.
     */
    private var predictionJob: Job = Job()

    fun setListener(listener: AddressSelectionListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.address_search, container, false)
        confirmedText = ""
        findViews(view)
        adapter = EventListAdapter(requireContext(), predictions, false)
        predictionsList.adapter = adapter
        return view
    }

    override fun onDestroyView() {
        // The coroutine scope is not tied to the view lifecycle, so the pending search is
        // cancelled here to keep it from running after the view is gone.
        predictionJob.cancel()
        super.onDestroyView()
    }

    private fun findViews(view: View) {
        predictionsList = view.findViewById(R.id.list_predictions)
        inputAddress = view.findViewById(R.id.input_suggestion) as AppCompatEditText
        predictionsList.dividerHeight = 1
        predictionsList.setOnItemClickListener { _, _, position, _ ->
            onPredictionClicked(position)
        }
        inputAddress.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                searchText = s.toString()
                // Cancelling first means only the last edit within 500 ms searches: if "a" is
                // followed by "ab" after 200 ms, the "a" job dies in its delay and only "ab" is
                // searched.
                predictionJob.cancel()
                // Blank input only cancels; the list keeps its previous predictions.
                if (!searchText.isBlank()) {
                    // Debounce: search only after typing has paused for 500 ms
                    predictionJob = CoroutineScope(Dispatchers.Main).launch {
                        delay(500)
                        // Reads the field after the delay, so the search uses the latest text.
                        performSearch(searchText)
                    }
                }
            }
        })
    }

    private fun onPredictionClicked(position: Int) {
        try {
            // Throws if no response has loaded yet or the position is out of range; the catch
            // below only logs it.
            val placeId = predictionsResponse!!.predictions[position].placeId
            fetchPlaceDetails(placeId)
        } catch (e: Exception) {
            Log.d(TAG, "Exception: " + e.message)
        }
    }

    private fun performSearch(searchValue: String) {
        AddressLookup.searchPredictions(searchValue) { response ->
            onPredictionsLoaded(searchValue, response)
        }
    }

    private fun onPredictionsLoaded(searchValue: String, response: PredictionsResponse?) {
        // The lookup callback can arrive after the fragment is detached, when requireContext would
        // throw.
        if (!isAdded) return
        if (response != null) {
            confirmedText = searchValue
            predictionsResponse = response
            adapter.update(response.predictions)
        } else {
            Toast.makeText(requireContext(), R.string.std_error_connection, Toast.LENGTH_LONG).show()
        }
    }

    private fun fetchPlaceDetails(placeId: String) {
        AddressLookup.fetchPlaceDetails(placeId) { details ->
            onPlaceDetailsLoaded(details)
        }
    }

    private fun onPlaceDetailsLoaded(details: PlaceDetails?) {
        // A local copy keeps the null check and the call on the same value.
        val addressListener = listener
        if (addressListener != null && details != null) {
            addressListener.onAddressSelected(details)
        } else {
            // Shown both when no listener is set and when the details lookup returned null.
            Toast.makeText(requireContext(), R.string.std_error_connection, Toast.LENGTH_LONG).show()
        }
    }
}
