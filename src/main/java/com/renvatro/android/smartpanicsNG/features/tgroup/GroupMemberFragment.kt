/*
 * Shows one group member account passed in the fragment arguments, with its name, phone, last
 * report time, speed, battery, address and picture, and offers buttons that open child screens for
 * it. onViewCreated reads the arguments into deviceObject and url and copies the account's
 * identifiers into string fields. It then calls bindViews, which finds the views, fills the labels
 * through updateLabels and updateDetails, loads the picture and attaches the click handlers. Each
 * open handler clears refreshOnResume before replacing this screen with a child built from those
 * fields, and onPause pops this screen only while the flag is set. The fragment also serves as the
 * UiLocationListener of the history screen, so map touches there can stop the scroll view from
 * taking over.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup

import android.annotation.SuppressLint
import android.location.Geocoder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.domain.Account
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import confirmdialog.TrackingSettingsFragment
import edit.EditFragmentFactory
import app.events.EventsFragment
import geofence.list.GeofenceListFragment
import app.groupmap.ModuleHostFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import location.UiLocationListener
import permissions.AddressResolver
import app.picker.LocationFragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Implements UiLocationListener so that the LocationFragment built in createHistoryFragment can
 * report map touches back to it.
 */
class GroupMemberFragment : Fragment(), UiLocationListener {
    companion object

    private lateinit var llSeguimiento: LinearLayout
    private lateinit var llHistoricoPosiciones: LinearLayout
    private lateinit var btnGeocerca: LinearLayout
    private lateinit var llRelated: LinearLayout
    private lateinit var llExtra: LinearLayout
    private lateinit var llOptions: LinearLayout
    private lateinit var svParent: ScrollView
    /**
     * Holds the account from the DEVICE_OBJECT argument and stays null when there are no
     * arguments; most reads go through ?. so a null account gives empty or missing values rather
     * than a crash.
     */
    private var deviceObject: Account? = null
    /**
     * Set from TYPE_OBJECT, which defaults to 2 when the key is missing and stays 0 when there are
     * no arguments; the value 1 skips copying identifiers in onViewCreated.
     */
    private var typeObject = 0
    private lateinit var labelName: TextView
    private lateinit var labelPhone: TextView
    private lateinit var tvFecha: TextView
    private lateinit var tvDireccion: TextView
    private lateinit var tvVelocidad: TextView
    private lateinit var tvBateria: TextView
    private lateinit var ivGroup: ImageView
    private lateinit var ivAdmin: ImageView
    private lateinit var btnCerrar: ImageView
    private lateinit var btnEditar: LinearLayout
    private lateinit var btnEventos: LinearLayout
    private lateinit var btnControles: LinearLayout
    /**
     * These identifiers are copied from deviceObject in onViewCreated and only feed the child
     * screens' arguments; they stay empty when typeObject is 1 or the account is null.
     */
    private var imei: String = ""
    private var userName: String = ""
    private var accountId: String = ""
    private var userCode: String = ""
    private var memberId: String = ""
    private var memberName: String = ""
    private var pushToken: String = ""
    private var url: String = ""
    /**
     * Each open handler clears this flag, and onResume sets it again; onPause pops this screen
     * only while it is true.
     */
    private var refreshOnResume: Boolean = true

    /**
     * Must run after bindViews has assigned every lateinit view, or the first access throws
     * UninitializedPropertyAccessException.
     */
    private fun bindClickListeners() = with(this) {
        btnCerrar.setOnClickListener { closeFragment(it) }
        btnEditar.setOnClickListener { openEditar(it) }
        btnEventos.setOnClickListener { openEventos(it) }
        btnControles.setOnClickListener { openControles(it) }
        llSeguimiento.setOnClickListener { openSeguimiento(it) }
        btnGeocerca.setOnClickListener { openGeocerca(it) }
        llHistoricoPosiciones.setOnClickListener { openHistorico(it) }
    }


    /**
     * ID_USUARIO receives userName, which onViewCreated fills from the account's nombre rather
     * than an id; groupEnabled falls back to 0 without an account.
     */
    private fun createEventsFragment() = EventsFragment().apply {
        val args = Bundle()
        args.putString("ID_CUENTA", accountId)
        args.putString("ID_USUARIO", userName)
        args.putString("REC_IUSUARIO", userCode)
        args.putString(EventsFragment.NAME_KEY, deviceObject?.nombre)
        args.putString(EventsFragment.PHONE_KEY, deviceObject?.telefono)
        args.putInt(EventsFragment.GROUP_ENABLED_KEY, deviceObject?.groupEnabled?: 0)
        args.putString(EventsFragment.URL_KEY, url)
        this.arguments = args
    }

    /**
     * The account is passed as it is, so the geofence list receives null when there are no
     * arguments.
     */
    private fun createGeofenceFragment(): Fragment = GeofenceListFragment.factory.newInstance(deviceObject)

    /**
     * The date takes two steps: formatTimestamp turns fecha's toString text into dd/MM/yyyy HH:mm,
     * then formatRelativeDate turns that into the label. The coordinates go to AddressResolver as
     * strings, and its callback result is handed to applyAddress.
     */
    private fun updateDetails() {
        tvFecha.text = formatRelativeDate(formatTimestamp(deviceObject?.fecha.toString()))
        // For a speed of 40 this reads "<label>: 40 Km/h", and the battery line below reads
        // "<label>: 40%".
        tvVelocidad.text = requireContext().getString(R.string.textview_velocidadmonitoreo_description) + ": " + deviceObject?.vel + " Km/h"
        tvBateria.text = requireContext().getString(R.string.textview_bateria_description) + ": " + deviceObject?.bateria.toString() + "%"
        AddressResolver.resolve(deviceObject?.lat.toString(), deviceObject?.lon.toString()) { applyAddress(it) }
    }

    private val TAG = "GroupMemberActivity"

    /**
     * Any address other than the literal "N/A" is shown as it is. "N/A" triggers a fallback to the
     * platform Geocoder, which looks up at most one result for the account's coordinates and uses
     * its first address line. The row is hidden when the geocoder finds nothing or throws, and
     * that includes the NullPointerException from !! on a missing lat or lon.
     */
    private fun applyAddress(address: String) {
        if (!address.equals("N/A")) {
            tvDireccion.setText(requireContext().getString(R.string.textview_direccionmonitoreo_description) + ": " + address)
            tvDireccion.visibility = View.VISIBLE
        } else {
            val geocoder = Geocoder(requireContext(), Locale.getDefault())
            try {
                val listAddresses = geocoder.getFromLocation(
                    deviceObject?.lat!!, deviceObject?.lon!!.toDouble(), 1
                )
                if (null != listAddresses && listAddresses.size > 0) {
                    val strReturnedAddress = listAddresses.get(0).getAddressLine(0)
                    tvDireccion.setText(requireContext().getString(R.string.textview_direccionmonitoreo_description) + ": " + strReturnedAddress)
                    tvDireccion.visibility = View.VISIBLE
                } else {
                    tvDireccion.visibility = View.GONE
                }
            } catch (e: Exception) {
                // Even the hiding step is wrapped, so no exception leaves this callback.
                try {
                    tvDireccion.visibility = View.GONE
                } catch (e1: Exception) {
                }
            }
        }
    }

    /**
     * Parses text shaped like Date.toString with a numeric offset after "GMT", such as a time of
     * 14:30 followed by "GMT-0300". The parsed offset fixes the instant. The output formatter has
     * no zone set, so it prints in the device's default zone, and that example prints 14:30 only
     * on a device in UTC-3. Any parse failure, including the text "null" from a missing fecha,
     * returns "Sin datos", which formatRelativeDate maps to an empty label.
     */
    fun formatTimestamp(fechaOriginal: String): String {
        return try {
            val inputFormat = SimpleDateFormat(
                "EEE MMM dd HH:mm:ss 'GMT'Z yyyy", Locale.US
            )
            inputFormat.timeZone = TimeZone.getTimeZone("GMT-03:00") // UTC -3
            val date = inputFormat.parse(fechaOriginal)
            val outputFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US)
            outputFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            "Sin datos"
        }
    }

    /**
     * Every view is looked up before updateLabels runs, because it writes to these lateinit
     * fields. The admin icon is set when there is no account or when groupEnabled is not 1;
     * otherwise the layout's own image stays.
     */
    @SuppressLint("HandlerLeak")
    fun bindViews(view: View) {
        labelName = view.findViewById(R.id.groupmember_name)
        labelPhone = view.findViewById(R.id.tvTel)
        tvFecha = view.findViewById(R.id.tvFecha)
        tvDireccion = view.findViewById(R.id.tvDireccion)
        tvVelocidad = view.findViewById(R.id.tvVelocidad)
        tvBateria = view.findViewById(R.id.tvBateria)
        ivGroup = view.findViewById(R.id.ivMember)
        ivAdmin = view.findViewById(R.id.ivAdmin)
        btnCerrar = view.findViewById<ImageView>(R.id.btnCerrar)
        btnEditar = view.findViewById<LinearLayout>(R.id.llEditar)
        btnEventos = view.findViewById<LinearLayout>(R.id.llEventos)
        btnControles = view.findViewById<LinearLayout>(R.id.llControles)
        llSeguimiento = view.findViewById(R.id.llSeguimiento)
        llHistoricoPosiciones = view.findViewById(R.id.llHistoricoPosiciones)
        btnGeocerca = view.findViewById<LinearLayout>(R.id.btnGeocerca)
        llRelated = view.findViewById<LinearLayout>(R.id.llRelated)
        llExtra = view.findViewById<LinearLayout>(R.id.llExtra)
        llOptions = view.findViewById<LinearLayout>(R.id.llOptions)
        svParent = view.findViewById(R.id.svPadre)
        updateLabels()
        if (null != deviceObject) {
            if (deviceObject!!.groupEnabled != 1) {
                ivAdmin.setImageResource(R.mipmap.iconadmin)
            }
        } else {
            ivAdmin.setImageResource(R.mipmap.iconadmin)
        }
        // With both caches disabled, each bind fetches the picture anew. If the load fails, the
        // pin icon from getStatusIcon is shown instead.
        Picasso.get().load(url).error(getStatusIcon()).networkPolicy(NetworkPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivGroup)
        bindClickListeners()
    }

    /**
     * Returns the normal pin only when groupEnabled is exactly 1; any other value, and a missing
     * account, give the restricted pin.
     */
    private fun getStatusIcon(): Int {
        var idIcn: Int
        if (null != deviceObject) {
            idIcn =
                if (deviceObject!!.groupEnabled == 1) R.mipmap.iconpin_normal else R.mipmap.iconpin_restringido
        } else {
            idIcn = R.mipmap.iconpin_restringido
        }
        return idIcn
    }

    /**
     * Removes every "<>" from the name, so "Casa<>1" shows as "Casa1"; a null account leaves both
     * labels empty.
     */
    private fun updateLabels() {
        labelName.setText(
            deviceObject?.nombre?.let { it.replace("<>", "") }
        )
        labelPhone.setText(deviceObject?.telefono)
        updateDetails()
    }

    /**
     * Expects formatTimestamp's "dd/MM/yyyy HH:mm" output. The date parser reads only the leading
     * date and ignores the time after it. A date equal to today gives "<label>: Hoy 14:30". The
     * day before, within the same year, gives "Ayer 14:30". Any other day this year gives a locale
     * day and month such as "05 Mar 14:30". Older dates keep the dd/MM/yyyy form.
     */
    fun formatRelativeDate(fecha: String): String {
        if (fecha.equals("Sin datos"))
            return "";
        val inputFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val monthNDay = SimpleDateFormat("dd MMM", Locale.getDefault())
        val dateSlash = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        val inputDate = inputFormat.parse(fecha) ?: return fecha // Si no se puede parsear, se retorna la fecha original
        val today = Calendar.getInstance()
        val inputCalendar = Calendar.getInstance().apply { time = inputDate }
        // Splitting on the space puts the HH:mm part at index 1, and every branch below appends
        // it.
        val horaGMT = fecha.split(" ")
        return when {
            inputCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    inputCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) ->
                "${getString(R.string.view_textview_reportnombre3Last)}: Hoy ${horaGMT.get(1)}"

            inputCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                    inputCalendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR) - 1 ->
                "${getString(R.string.view_textview_reportnombre3Last)}: Ayer ${horaGMT.get(1)}"

            inputCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) ->
                "${getString(R.string.view_textview_reportnombre3Last)}: ${monthNDay.format(inputDate)} ${horaGMT.get(1)}"
            else -> "${getString(R.string.view_textview_reportnombre3Last)}: ${dateSlash.format(inputDate)} ${horaGMT.get(1)}"
        }
    }

    /**
     * Re-arms the pop-on-pause flag after returning from a child screen and scrolls back to the
     * top. The delayed relayout runs in lifecycleScope, so it is cancelled if the fragment is
     * destroyed within that second.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: ")
        refreshOnResume = true
        svParent.smoothScrollTo(0, 0)
        lifecycleScope.launch {
            delay(1000)
            svParent.requestLayout()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView: ")
        return inflater.inflate(R.layout.group_member_activity, container, false)
    }

    /**
     * When arguments exist, DEVICE_OBJECT and URL are required, and the !! throws if either is
     * missing. These fields must be set before bindViews, because the labels and the picture read
     * them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        if (args != null) {
            typeObject = args.getInt("TYPE_OBJECT", 2)
            deviceObject = args.getParcelable<Account>("DEVICE_OBJECT")!!
            url = args.getString("URL")!!
        }
        if (typeObject != 1) {
            deviceObject?.let { account ->
                imei = account.imei ?: ""
                userName = account.nombre ?: ""
                accountId = account.cuentaId ?: ""
                // userCode keeps its previous value when usuiId is null.
                if (account.usuiId != null) {
                    userCode = account.usuiId ?: ""
                }
                memberId = account.id ?: ""
                memberName = account.nombre ?: ""
                pushToken = account.pushToken
            }
        }
        bindViews(view)
    }

    /**
     * Once this pop starts, isRemoving becomes true, so the onPause that follows does not pop a
     * second time.
     */
    private fun closeFragment(listener: View) {
        parentFragmentManager.popBackStack()
    }

    private fun openEditar(listener: View) {
        refreshOnResume = false
        // The flag is cleared before navigating, so the onPause that follows leaving for the child
        // screen keeps this screen on the back stack.
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager, createEditFragment())
    }

    private fun openEventos(listener: View) {
        refreshOnResume = false
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager, createEventsFragment())
    }

    private fun createEditFragment(): Fragment = EditFragmentFactory.newInstance(deviceObject, url)

    /**
     * Option 1 opens the controls view of TrackingSettingsFragment, and openSeguimiento passes 2
     * under the same OPCION key.
     */
    private fun openControles(listener: View) {
        refreshOnResume = false
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager,
            createOptionFragment(1)
        )
    }

    private fun openSeguimiento(listener: View) {
        refreshOnResume = false
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager,
            createOptionFragment(2)
        )
    }

    /**
     * Builds the shared settings screen for both the controls and tracking buttons; only the
     * OPCION value differs between them.
     */
    private fun createOptionFragment(option: Int) = TrackingSettingsFragment().apply {
        val args = Bundle()
        args.putString(TrackingSettingsFragment.MEMBER_ID_KEY, memberId)
        args.putString("IMEI", imei)
        args.putString("PUSH_TOKEN", pushToken)
        args.putInt("OPCION", option)
        this.arguments = args
    }

    /**
     * Registers this fragment as the history screen's location listener, so onMapTouchStart and
     * onMapTouchEnd below receive its map touches.
     */
    private fun createHistoryFragment(): Fragment = LocationFragment().apply {
        val args = Bundle()
        args.putInt("TYPE_OBJECT", typeObject)
        args.putParcelable("SMARTPANIC_OBJECT", deviceObject)
        args.putString("IMEI", imei)
        args.putString("PUSH_TOKEN", pushToken)
        this.arguments = args
        setUiLocationListener(this@GroupMemberFragment)
    }

    private fun openHistorico(listener: View) {
        refreshOnResume = false
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager, createHistoryFragment())
    }

    private fun openGeocerca(listener: View) {
        refreshOnResume = false
        ModuleHostFragment.navigator.replaceAndAddToBackStack(parentFragmentManager, createGeofenceFragment())
    }

    /**
     * Unless a child screen was opened (every open* clears the flag first) or this screen is
     * already being removed, leaving this screen pops it off the back stack. onResume sets the
     * flag again on return.
     */
    override fun onPause() {
        super.onPause()
        // Without the isRemoving check, a pop already under way would be followed by a second one
        // that also removes the screen below.
        if (refreshOnResume && !isRemoving) {
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * While a finger is on the map, the parent scroll view is told not to intercept touches, so
     * drags move the map instead of scrolling the page.
     */
    override fun onMapTouchStart() = svParent.requestDisallowInterceptTouchEvent(true)

    /**
     * Hands touch interception back to the scroll view once the map touch ends.
     */
    override fun onMapTouchEnd() = svParent.requestDisallowInterceptTouchEvent(false)

}
