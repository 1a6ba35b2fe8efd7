/*
 * Runs one pairing attempt for a scanned button. The fragment picks a service class from its type
 * argument and starts that service. From then on it reacts only to the ConnectionState events the
 * service posts on the EventBus. It registers for events in onViewCreated and unregisters in
 * onDestroyView, so results arrive only while its view exists. Pairing is recorded in AppState,
 * and that flag also decides whether closing the screen stops the service.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.remotebutton.ConnectionState
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.KbeaconButtonService
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import permissions.AlarmConstants
import state.AppState

/**
 * Set-up of a Garnet (type 3) or KBeacon (type 4) button: starts the type's service with START_SCAN and waits for its
 * ConnectionState on the EventBus. CONNECTED marks the button paired and opens SelectActionBtActivity to choose its
 * action; SYNC_FAILED stops the service and shows that no button was found. Closing before the pairing stops the
 * service.
 */
class BtButtonTypeFragment : Fragment() {

    private var type = 0
    private lateinit var statusText: TextView

    /**
     * Type 3 gives GarnetButtonService; every other value, 4 or an unset 0 alike, gives
     * KbeaconButtonService.
     */
    private val serviceClass: Class<out Service>
        get() = if (type == 3) GarnetButtonService::class.java else KbeaconButtonService::class.java

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_bt_button_type, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read before the service starts, since serviceClass depends on it.
        type = requireArguments().getInt(ARG_TYPE)
        statusText = view.findViewById(R.id.statusTextView)
        statusText.setText(R.string.press_to_pairing)
        view.findViewById<View>(R.id.btnCerrar).setOnClickListener {
            // A paired button keeps its service running after the screen closes; only an
            // unfinished set-up stops it.
            if (!AppState.isButtonPaired()) stopService()
            parentFragmentManager.popBackStack()
        }
        // Registered after statusText is set, so an event that arrives at once can already update
        // it.
        EventBus.getDefault().register(this)
        RenvaTroApplication.instance.startBluetoothService(serviceClass, "START_SCAN")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(state: ConnectionState) {
        if (state == ConnectionState.CONNECTED) {
            AppState.setButtonPaired(true)
            startActivity(Intent(requireContext(), SelectActionBtActivity::class.java))
            parentFragmentManager.popBackStack()
        } else {
            statusText.setText(R.string.bt_btn_not_found)
            stopService()
        }
    }

    private fun stopService() {
        requireActivity().startService(Intent(requireContext(), serviceClass).setAction(AlarmConstants.ACTION_STOP_SERVICE))
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TYPE = "TYPE"

        /**
         * The type travels in the arguments bundle, so a recreated fragment reads it again.
         */
        fun newInstance(type: Int) = BtButtonTypeFragment().apply {
            arguments = Bundle().apply { putInt(ARG_TYPE, type) }
        }
    }
}
