/*
 * Shows the security settings screen: a biometric switch and four detection switches. onCreateView
 * inflates the binding and bindViews wires the close and accept buttons. onResume locks the screen
 * down if the device has no secure lock; otherwise it loads the saved counters and the pin flag.
 * On accept, saveSettings turns each switch into 1 or 0 and fills selectedOptions, which
 * sendPinLog then reads. It logs the change through AlertSender, saves the configuration and
 * counters on RenvaTroApplication, and pops the fragment.
 */
package com.renvatro.android.smartpanicsNG.features.settings

import android.app.KeyguardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import databinding.FragmentSeguridadBinding
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import alerts.AlertSender
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A fragment containing Security Settings.
 */
class SeguridadFragment() : Fragment() {

    companion object {
        private val TAG = SeguridadFragment::class.java.simpleName

        /**
         * Both KeyguardManager checks must pass; onResume uses this to decide whether any setting
         * can be changed.
         */
        fun isDeviceSecure(context: Context): Boolean {
            val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            return keyguardManager.isDeviceSecure && keyguardManager.isKeyguardSecure
        }
    }

    private lateinit var binding: FragmentSeguridadBinding
    private lateinit var scBiometria: SwitchCompat

    private lateinit var checkAppStarts: SwitchCompat
    private lateinit var checkAlarmStarts: SwitchCompat
    private lateinit var checkAlarmRestoration: SwitchCompat
    private lateinit var checkConfiguration: SwitchCompat

    private lateinit var btnAccept: CardView
    private lateinit var btnCerrar: ImageView

    /**
     * Rebuilt on each accept by saveSettings and read by sendPinLog, so sendPinLog is only
     * meaningful after saveSettings has filled it.
     */
    private var selectedOptions = mutableListOf<String>()

    /**
     * Covers only the four detection switches; the biometric switch is handled separately in
     * onResume.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        checkAppStarts.isEnabled = enabled
        checkAlarmStarts.isEnabled = enabled
        checkAlarmRestoration.isEnabled = enabled
        checkConfiguration.isEnabled = enabled
    }

    /**
     * Reads everything from binding rather than the view argument, so binding must already be
     * inflated, as onCreateView does.
     */
    private fun bindViews(view: View) {
        btnAccept = binding.btnAccept
        btnCerrar = binding.btnClose
        checkAppStarts = binding.checkAppStarts
        checkAlarmStarts = binding.checkAlarmStarts
        checkAlarmRestoration = binding.checkAlarmRestoration
        checkConfiguration = binding.checkConfiguration
        scBiometria = binding.scBiometria

        btnCerrar.setOnClickListener {
            parentFragmentManager.popBackStack()
        }

        btnAccept.setOnClickListener {
            saveSettings()
        }
    }

    private fun sendPinLog() {
        // Labels are joined with ", ". For example, app start and config checked gives "PIN
        // enabled for app start, config".
        val logText = if (selectedOptions.isNotEmpty()) {
            var text = "PIN enabled for "
            for (i in 0 until selectedOptions.size) {
                if (i > 0) text += ", "
                text += selectedOptions[i]
            }
            text

        } else {
            "PIN no option enabled"
        }

        // The 14-character stamp is split below into its first 8 characters (yyyyMMdd) and last 6
        // (HHmmss) for AlertSender.
        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val dateTimeStr = format.format(Date())

        AlertSender().send(
            logText, dateTimeStr.substring(0, 8), dateTimeStr.substring(8, 14),
            "", "", ""
        )
    }

    private fun saveSettings() {
        // Starts a fresh list so repeated accepts do not repeat labels.
        selectedOptions = mutableListOf()
        // Each checked switch becomes 1 and adds its label; an unchecked one becomes 0.
        val appStartsDetection = if(checkAppStarts.isChecked) {
            selectedOptions.add("app start")
            1
        } else 0

        val alarmStartsDetection = if(checkAlarmStarts.isChecked) {
            selectedOptions.add("alarm start")
            1
        } else 0

        val appAlarmRestoration = if(checkAlarmRestoration.isChecked) {
            selectedOptions.add("alarm restore")
            1
        } else 0

        val configurationDetection = if(checkConfiguration.isChecked) {
            selectedOptions.add("config")
            1
        } else 0

        val format = SimpleDateFormat("yyyyMMddHHmmss", Locale.US)
        val dateTimeStr = format.format(Date())

        // The pin option log is sent only when the biometric switch is on.
        if (scBiometria.isChecked) {
            AlertSender().send(
                "User set BIOMETRIC AUTHENTICATION",
                dateTimeStr.substring(0, 8), dateTimeStr.substring(8, 14),
                "", "", ""
            )

            sendPinLog()
        } else {
            AlertSender().send(
                "User deleted BIOMETRIC AUTHENTICATION",
                dateTimeStr.substring(0, 8), dateTimeStr.substring(8, 14),
                "", "", ""
            )
        }

        // The biometric state is stored as the string "true" or "false"; the other values are
        // passed through unchanged from mAppGlobalData.
        RenvaTroApplication.instance.saveConfiguration(
            scBiometria.isChecked.toString(),
            RenvaTroApplication.mAppGlobalData.timer,
            RenvaTroApplication.mAppGlobalData.background,
            RenvaTroApplication.mAppGlobalData.sound,
            RenvaTroApplication.mAppGlobalData.sosOnPowerButton,
            RenvaTroApplication.mAppGlobalData.repeatSound
        )

        // The four 1/0 values are saved even when biometrics is off; onResume restores each switch
        // by comparing them to 1.
        RenvaTroApplication.instance.saveSecurityCounters(
            appStartsDetection,
            alarmStartsDetection,
            appAlarmRestoration,
            configurationDetection
        )

        parentFragmentManager.popBackStack()
    }

    override fun onResume() {
        super.onResume()

        // On a secure device, accept is shown and the saved state is loaded into the switches.
        val isSecure = isDeviceSecure(requireContext())
        if (isSecure) {
            scBiometria.isEnabled = true
            btnAccept.visibility = View.VISIBLE

            checkAppStarts.isChecked = RenvaTroApplication.instance.appStarts == 1
            checkAlarmStarts.isChecked = RenvaTroApplication.instance.alarmStarts == 1
            checkAlarmRestoration.isChecked = RenvaTroApplication.instance.restoration == 1
            checkConfiguration.isChecked = RenvaTroApplication.instance.configurationCount == 1

            // Seteo de switch y items activados
            if (RenvaTroApplication.mAppGlobalData.pin == "true") {
                // When pin is saved as "true", the switch is turned on before the listener is
                // attached, so the controls are enabled by an explicit call.
                scBiometria.isChecked = true
                setControlsEnabled(true)
            }

            // Attached on every resume and replaces any earlier listener; toggling the switch then
            // enables or disables the four detection switches.
            scBiometria.setOnCheckedChangeListener { _, isChecked ->
                setControlsEnabled(isChecked)
            }

        } else {
            // Without a secure lock the switch is forced off and disabled and accept is hidden, so
            // nothing can be saved. The detection switches are cleared on screen only, not in
            // storage.
            scBiometria.isChecked = false
            scBiometria.isEnabled = false
            btnAccept.visibility = View.GONE

            checkAppStarts.isChecked = false
            checkAlarmStarts.isChecked = false
            checkAlarmRestoration.isChecked = false
            checkConfiguration.isChecked = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(TAG, "onCreate")
        // Inflated without attaching to the container; the fragment manager adds the returned
        // root.
        binding = FragmentSeguridadBinding.inflate(inflater, container, false)
        bindViews(binding.root)
        return binding.root
    }

}
