/*
 * Builds its views in code rather than from a layout: two fields and a button whose click passes
 * the trimmed texts to addMember. addMember checks them, builds the JSON body from the stored
 * group and account ids, and posts it. The response callback then either pops this fragment or
 * shows an error.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import http.GeofencePostRequest
import http.ResponseCallback
import network.RequestMode
import org.json.JSONObject
import permissions.ServerUrls

/**
 * Adds a member to the user's group: a name and a phone, posted as a group account
 * (POST /Rest/SmartPanic/ with GrupoId and CuentaId). On success the screen closes and the list
 * reloads on resume.
 */
class ConfigureGroupFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val name = EditText(ctx).apply { setHint(R.string.nombre) }
        val phone = EditText(ctx).apply { setHint(R.string.telefono); inputType = InputType.TYPE_CLASS_PHONE }
        val save = Button(ctx).apply { setText(R.string.save_screen) }
        save.setOnClickListener { addMember(name.text.toString().trim(), phone.text.toString().trim()) }
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            // The padding values are raw pixels, since that is what setPadding takes.
            setPadding(32, 32, 32, 32)
            addView(name)
            addView(phone)
            addView(save)
        }
    }

    private fun addMember(name: String, phone: String) {
        // The texts are trimmed before this check, so a field holding only spaces counts as empty
        // and no request is sent.
        if (name.isEmpty() || phone.isEmpty()) {
            Toast.makeText(requireContext(), R.string.alert_option_not_available, Toast.LENGTH_SHORT).show()
            return
        }
        val body = JSONObject()
            .put("GrupoId", RenvaTroApplication.mAppConfigData.getGrupoId())
            .put("CuentaId", RenvaTroApplication.mAppConfigData.getAccountId())
            .put("tel_cnombre", name)
            .put("Telefono", phone)
        // The stored IP and port are joined with a colon before the path; for example, IP "h" and
        // port "80" give "h:80/Rest/SmartPanic/" followed by the query suffix.
        val url = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort() +
            "/Rest/SmartPanic/" + ServerUrls.getQuerySuffix(true)
        GeofencePostRequest(url, "application/json", body.toString(), object : ResponseCallback {
            override fun onResponse(success: Boolean, response: String) {
                // The response can arrive after the fragment has left its activity. requireContext
                // and parentFragmentManager would throw then, so the result is dropped.
                if (activity == null) return
                if (success) parentFragmentManager.popBackStack()
                else Toast.makeText(requireContext(), R.string.s_error_failed_to_update_server, Toast.LENGTH_SHORT).show()
            }
        }, RequestMode.HYBRID).execute()
    }
}
