/*
 * Drives the settings screen for a paired Bluetooth panic button. When its view is built, it asks
 * the server through RemoteButtonClient for the button registered to this device and shows its
 * action. If the server reports none, it stops the button's service and opens the button-type
 * picker instead. From the screen the user can open a test screen, pick a new action in
 * SelectActionBtActivity, close, or delete the button. Deletion asks the server about the stored
 * server id, then unpairs locally according to btButtonType, stops the matching background
 * service, clears AppState and leaves the screen. Server calls show loadingLayout first and most
 * outcomes hide it again, so that overlay acts as the screen's busy state.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import app.alarm.widgets.ConfirmDialog
import binding.GpsPosition
import app.remotebutton.RemoteButtonApi
import app.remotebutton.RemoteButtonClient
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.KbeaconButtonService
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity
import alerts.AlertSender
import callbacks.RequestCallback
import io.flic.flic2libandroid.Flic2Button
import io.flic.flic2libandroid.Flic2Manager
import io.flic.poiclib.FlicButton
import io.flic.poiclib.FlicManager
import org.json.JSONException
import org.json.JSONObject
import permissions.AlarmConstants
import permissions.DeviceInfo
import state.AppState
import ble.BluetoothLeHelper

class BtButtonHomeFragment : Fragment() {

    /**
     * Assigned in onCreateView, which the framework runs before onViewCreated, so bindViews can
     * read it; its root becomes the fragment's view.
     */
    private lateinit var binding: GpsPosition
    private lateinit var textViewAction: TextView
    private lateinit var relativeLayoutAction: LinearLayout
    private lateinit var cardViewTry: CardView
    private lateinit var cardViewDelete: CardView
    private lateinit var buttonClose: ImageView
    private lateinit var loadingLayout: RelativeLayout

    /**
     * Set from the FROM_NOTIFICATION argument; when true, closing the screen goes to the home
     * screen instead of popping the back stack.
     */
    private var fromNotification: Boolean = false

    /**
     * Wiring happens here rather than in onCreateView because the loading overlay is looked up in
     * the created view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(TAG, "onCreate")

        bindViews(view)
    }

    /**
     * Copies the views out of the binding, except the loading overlay, which is found by id in the
     * root view. loadingLayout must be assigned before loadButtonAction runs, because that method
     * reads its visibility straight away. The server load starts before the click listeners are
     * attached.
     */
    private fun bindViews(view: View) {
        buttonClose = binding.buttonClose
        textViewAction = binding.textViewAction
        relativeLayoutAction = binding.relativeLayoutAction
        cardViewTry = binding.cardViewTry
        cardViewDelete = binding.cardViewDelete
        loadingLayout = view.findViewById(R.id.relativeloading_loadbatteryinfo)

        loadButtonAction()

        cardViewTry.setOnClickListener {
            // Navigate to the TestButtonActivity
            HomeActivity.replaceFragment(parentFragmentManager, TestButtonActivity())
        }

        // The dialog hands back an untyped result; only a Boolean true starts the deletion, and
        // the cast throws for any non-Boolean value.
        cardViewDelete.setOnClickListener {
            context?.let { context ->
                ConfirmDialog(
                    context,
                    null,
                    getString(R.string.frm_remotebuttonflic_alert_deleteConfirm),
                    true,
                    getString(R.string.yes),
                    { result ->
                        if (result as Boolean)
                            deleteRemoteButton()
                    })
                    .show()
            }
        }

        // Request code 200 is the one onActivityResult checks; if the picker answers with result
        // code 201, this screen closes.
        relativeLayoutAction.setOnClickListener {
            val intent = Intent(requireContext(), SelectActionBtActivity::class.java)
            startActivityForResult(intent, 200)
        }

        // Hides a visible overlay first, then returns to home when opened from a notification, or
        // to the previous back-stack entry otherwise.
        buttonClose.setOnClickListener {
            if (loadingLayout.isShown)
                hideLoadingView()
            if (fromNotification)
                HomeActivity.showHome()
            else
                parentFragmentManager.popBackStack()
        }
    }

    /**
     * Reads the notification flag here, before onViewCreated attaches the close listener; when
     * there are no arguments the flag stays false.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = GpsPosition.inflate(inflater, container, false)
        arguments?.let {
            fromNotification = it.getBoolean("FROM_NOTIFICATION", false)
        }
        return binding.root
    }

    /**
     * Only the pair 200/201 closes the screen; any other combination, including a cancelled
     * picker, keeps it open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 200 && resultCode == 201) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Stops with a toast when no server id is stored. Otherwise it shows the overlay and calls
     * getButtonStatus, and the callback decides whether to unpair the button locally.
     */
    private fun deleteRemoteButton() {
        context?.let { context ->
            val id = AppState.getBtButtonServerId()

            if (id.isEmpty()) {
                //No pudo borrarse el botón remoto
                Toast.makeText(context, resources.getString(R.string.remote_button_not_deleted), Toast.LENGTH_SHORT).show()
                return
            }

            if (!loadingLayout.isShown)
                showLoading()

            val api: RemoteButtonApi = RemoteButtonClient()
            val onSuccess = object : RequestCallback {
                override fun onResult(result: Any) {
                    // Starts false and stays false when the result is not a Boolean, because the
                    // failed cast is swallowed.
                    var success = false
                    var flicList: List<FlicButton> = ArrayList()
                    var flic2List: List<Flic2Button> = ArrayList()

                    try {
                        success = result as Boolean
                    } catch (ignored: Exception) {
                    }


                    //Elimina también al local.
                    if (AppState.getBtButtonAction().isEmpty())
                        // With no stored action, the local button is removed even if the server
                        // answered false.
                        success = true

                    if (success) {
                        //Hay que borrar el local

                        if (RenvaTroApplication.mAppConfigData.btButtonType == 1) {
                            // Get all known Flic buttons.
                            try {
                                // If either list cannot be read, the error is reported through
                                // AlertSender and the whole removal is marked failed, so no button
                                // is forgotten.
                                flicList = FlicManager.getManager().knownButtons
                            } catch (e: Exception) {
                                // The date is split into its first eight and next six characters,
                                // so ValrtScanActivity.date must hold at least 14 characters or
                                // substring throws; every AlertSender call here does the same.
                                AlertSender().send(
                                    "Error en FlicManager.getManager().getKnownButtons() " + e.message,
                                    ValrtScanActivity.date.substring(0, 8),
                                    ValrtScanActivity.date.substring(8, 14),
                                    "",
                                    "",
                                    ""
                                )
                                success = false
                            }

                            // Get all known Flic2 buttons.
                            try {
                                flic2List = Flic2Manager.getInstance().getButtons()
                            } catch (e: Exception) {
                                AlertSender().send(
                                    "Error en Flic2Manager.getInstance().getButtons() " + e.message,
                                    ValrtScanActivity.date.substring(0, 8),
                                    ValrtScanActivity.date.substring(8, 14),
                                    "",
                                    "",
                                    ""
                                )
                                success = false
                            }

                            if (success) {
                                // Each button forgotten stops FlicButtonService, clears AppState
                                // and calls goBack inside the loop, so with two known buttons
                                // these steps run twice. If forgetting one button fails, a toast
                                // is shown and the loop moves on to the next.
                                if (flicList.isNotEmpty()) {
                                    // Iterate throw and forget each known Flic button.
                                    for (buttonConnection in flicList) {

                                        // Forget the Flic button
                                        try {
                                            FlicManager.getManager().forgetButton(buttonConnection)
                                            val flicIntent = Intent(context, FlicButtonService::class.java)
                                            flicIntent.action = AlarmConstants.ACTION_STOP_SERVICE
                                            activity!!.startService(flicIntent)
                                            hideLoadingView()
                                            AppState.clearBtButton()
                                            goBack()
                                        } catch (e: Exception) {
                                            hideLoadingView()
                                            AlertSender().send(
                                                "Error en FlicManager.getManager().forgetButton(" + buttonConnection.bdAddr + ") " + e.message,
                                                ValrtScanActivity.date.substring(0, 8),
                                                ValrtScanActivity.date.substring(8, 14),
                                                "",
                                                "",
                                                ""
                                            )
                                            Toast.makeText(
                                                context,
                                                "No se pudo desemparejar el dispositivo.",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }

                                // Flic2 buttons get the same per-button steps, but stop
                                // Flic2ButtonService instead.
                                if (flic2List.isNotEmpty()) {
                                    // Iterate throw and forget each known Flic2 button.
                                    for (button in flic2List) {

                                        // Forget the Flic button
                                        try {
                                            Flic2Manager.getInstance().forgetButton(button)
                                            val flic2Intent =
                                                Intent(context, Flic2ButtonService::class.java)
                                            flic2Intent.action = AlarmConstants.ACTION_STOP_SERVICE
                                            activity!!.startService(flic2Intent)
                                            hideLoadingView()
                                            AppState.clearBtButton()
                                            goBack()
                                        } catch (e: Exception) {
                                            hideLoadingView()
                                            AlertSender().send(
                                                "Error en Flic2Manager.getInstance().forgetButton(" + button.uuid + ") " + e.message,
                                                ValrtScanActivity.date.substring(0, 8),
                                                ValrtScanActivity.date.substring(8, 14),
                                                "",
                                                "",
                                                ""
                                            )
                                            Toast.makeText(
                                                context,
                                                resources.getString(R.string.remote_button_error_remove),
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    }
                                }
                            }
                            // Shows the error toast when a list could not be read or both lists
                            // came back empty. Example: one Flic button and no Flic2 buttons gives
                            // flicList size 1, so no toast is shown here.
                            if (!success || (flicList.isEmpty() && flic2List.isEmpty())) {
                                hideLoadingView()
                                Toast.makeText(context, resources.getString(R.string.remote_button_error_remove), Toast.LENGTH_SHORT).show()
                            }
                            // Mode 1 returns here on every path; the check above shows its error
                            // toast.
                            return
                        } else if (RenvaTroApplication.mAppConfigData.btButtonType == 2) {
                            // Type 2 logs the removal through AlertSender, then disconnects the
                            // stored BLE address and stops ValrtService.
                            AlertSender().send(
                                "V forgetButton",
                                ValrtScanActivity.date.substring(0, 8),
                                ValrtScanActivity.date.substring(8, 14),
                                "",
                                "",
                                ""
                            )
                            try {
                                BluetoothLeHelper.getInstance(context)
                                    .disconnect(AppState.getBtButtonAddress())
                                val valrtIntent = Intent(context, ValrtService::class.java)
                                valrtIntent.action = AlarmConstants.ACTION_STOP_SERVICE
                                activity!!.startService(valrtIntent)
                                hideLoadingView()
                                AppState.clearBtButton()
                                goBack()
                                return
                            } catch (e: Exception) {
                                // If the failure comes after hideLoadingView already ran, only the
                                // toast is shown. If the overlay is still up, control falls
                                // through to the shared hide-and-toast at the end of onResult.
                                if (!loadingLayout.isShown) {
                                    Toast.makeText(
                                        context,
                                        resources.getString(R.string.remote_button_error_remove),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return
                                }
                            }
                        } else {
                            // Any other type, for example 3 or 4, goes through
                            // stopServiceAndNavigate without opening the type picker.
                            stopServiceAndNavigate(false)
                            return
                        }
                    } else {
                        // Reached when the server did not confirm and an action is stored; the
                        // failure is reported before the shared error toast below.
                        AlertSender().send(
                            "Error DELETE rest/p_SpRemoteBtn",
                            ValrtScanActivity.date.substring(0, 8),
                            ValrtScanActivity.date.substring(8, 14),
                            "",
                            "",
                            ""
                        )
                    }

                    // Reached after that server failure, or after a failed type-2 removal whose
                    // overlay was still visible.
                    hideLoadingView()
                    Toast.makeText(
                        context,
                        resources.getString(R.string.remote_button_error_remove),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Transport errors leave the local button and AppState untouched; only the overlay
                // is hidden and a toast shown.
                override fun onError() {
                    hideLoadingView()

                    //No pudo borrarse el botón remoto
                    Toast.makeText(
                        context,
                        resources.getString(R.string.remote_button_error_remove),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // The server address comes from mAppServerData; port!! throws when the port is null,
            // and toInt throws when it is not numeric.
            api.getButtonStatus(
                onSuccess,
                RenvaTroApplication.mAppServerData.ip,
                RenvaTroApplication.mAppServerData.port!!.toInt(),
                "",
                AppState.getBtButtonServerId()
            )
        }
    }

    /**
     * Asks the server, keyed by this device's id, for its registered button, and parses the reply
     * as JSON with a "total" count and a "rows" array.
     */
    private fun loadButtonAction() {
        if (!loadingLayout.isShown)
            showLoading()

        val api: RemoteButtonApi = RemoteButtonClient()
        context?.let { context ->
            val onSuccess = object : RequestCallback {
                override fun onResult(result: Any) {
                    // The reply can arrive after the fragment was removed; this check keeps the
                    // view and resource calls below from running on a detached fragment.
                    if (!isAdded) return
                    // A reply that is not a String, or not valid JSON, gives null; that path ends
                    // in the final hideLoadingView with nothing stored.
                    val jsonObject = try {
                        JSONObject(result as String)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                    if (jsonObject != null) {
                        try {
                            // A total of 0 or less means no button is registered, so the local
                            // button is torn down and the type picker opened. A missing or
                            // non-integer total only hides the overlay.
                            if (jsonObject.getInt("total") <= 0) {
                                stopServiceAndNavigate(true)
                                return
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            hideLoadingView()
                            return
                        }

                        try {
                            // Only the first row is read. Example:
                            // {"total":1,"rows":[{"srb_action":"x","Id":"7"}]} stores id "7" and
                            // action "x" in AppState. The label then shows a fixed string, not the
                            // action text.
                            val row = (jsonObject.getJSONArray("rows")[0]) as JSONObject
                            val action = row.getString("srb_action")
                            val id = row.getString("Id")

                            if (action.isNotEmpty()) {
                                AppState.setBtButtonId(id)
                                AppState.setBtButtonAction(action)
                                textViewAction.text =
                                    resources.getString(R.string.button_remote_command_delete_alarm_notify)
                                hideLoadingView()
                            }
                            // An empty action stores nothing and returns here, leaving the overlay
                            // as it is.
                            return
                        } catch (e: Exception) {
                            try {
                                hideLoadingView()
                                Toast.makeText(
                                    context,
                                    e.message,
                                    Toast.LENGTH_SHORT
                                ).show()
                                parentFragmentManager.popBackStack()
                                return
                            } catch (jsonException: JSONException) {
                                jsonException.printStackTrace()
                            }
                        }
                    }

                    hideLoadingView()
                }

                // Connection errors keep the screen open with the overlay hidden.
                override fun onError() {
                    hideLoadingView()
                    Toast.makeText(context, R.string.error_connection, Toast.LENGTH_SHORT).show()
                }
            }

            api.setButtonAction(
                onSuccess,
                RenvaTroApplication.mAppServerData.ip,
                RenvaTroApplication.mAppServerData.port!!.toInt(),
                DeviceInfo.getDeviceId(context),
                ""
            )
        }
    }

    private fun hideLoadingView() {
        loadingLayout.visibility = View.GONE
    }

    private fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * Maps btButtonType to its service: 1 Flic, 2 Valrt, 3 Garnet, 4 Kbeacon. Only types 3 and 4
     * set actionType, which is passed to BtButtonTypeFragment.newInstance; types 1 and 2 pass 0.
     * Example: type 4 stops KbeaconButtonService and opens the picker with 4.
     */
    private fun stopServiceAndNavigate(navigateToSecondFragment: Boolean) {
        var serviceClass: Class<out Service>? = null
        var actionType = 0
        context?.let { context ->
            when (RenvaTroApplication.mAppConfigData.btButtonType) {
                1 -> serviceClass = FlicButtonService::class.java
                2 -> serviceClass = ValrtService::class.java
                3 -> {
                    serviceClass = GarnetButtonService::class.java
                    actionType = 3
                }
                4 -> {
                    serviceClass = KbeaconButtonService::class.java
                    actionType = 4
                }
            }

            // Disconnects, hides the overlay, clears AppState and pops this fragment before
            // stopping the service. The picker is requested last, after the pop. The stop intent
            // carries the literal action "STOP_SERVICE".
            BluetoothLeHelper.getInstance(context).disconnect(AppState.getBtButtonAddress())
            val someIntent = Intent(context, serviceClass)
            someIntent.action = "STOP_SERVICE"
            hideLoadingView()
            AppState.clearBtButton()
            goBack()
            requireActivity().startService(someIntent)
            if (navigateToSecondFragment) {
                HomeActivity.replaceFragment(
                    parentFragmentManager,
                    BtButtonTypeFragment.newInstance(actionType)
                )
            }
        }
    }

    /**
     * Every successful removal ends here, which also hides HomeActivity's Bluetooth indicator as
     * the screen is left.
     */
    private fun goBack() {
        HomeActivity.hideBluetoothIcon()
        parentFragmentManager.popBackStack()
    }

    companion object {
        /**
         * Log tag built from the class's simple name.
         */
        private val TAG: String = BtButtonHomeFragment::class.java.simpleName
    }
}
