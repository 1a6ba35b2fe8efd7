/*
 * Shows one group member's panel, with their name, phone, a picture loaded through Picasso, and
 * buttons that open the edit, detail, controls and item screens. onViewCreated reads the fragment
 * arguments and copies the member's fields into local strings, and only then binds the views and
 * wires the clicks, because binding reads item and url. onResume puts a LocationFragment into
 * flContent under the tag "ubicacionFragment", and the close button later finds it by that tag.
 * The location fragment gets this fragment as its MemberPanelListener and calls back to switch
 * ScrollView touch interception and to hide the position info.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.renvatro.android.PanicAssistant.R
import com.renvatro.android.smartpanicsNG.domain.SmartPanicObject
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import de.MemberPanelListener
import ee.ItemFragment
import fe.LocationFragment
import he.EditFragment
import ie.ControlsFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import le.DetailFragment
import of.ViewAnimations
import rc.GroupFragment

class GroupMemberActivity : Fragment(), MemberPanelListener {
    /**
     * Comes from the "TYPE_OBJECT" argument, defaulting to 2, and is passed on to the
     * LocationFragment; a value of 1 skips copying the member fields, so the strings below stay
     * empty.
     */
    private var typeObject: Int = 0
    /**
     * The member read from "DEVICE_OBJECT"; it supplies the labels and the group flag, and it is
     * handed to the item, edit and location fragments.
     */
    private var item: SmartPanicObject? = null
    private lateinit var closeButton: ImageView
    private lateinit var adminIcon: ImageView
    private lateinit var groupIcon: ImageView
    private lateinit var labelName: TextView
    private lateinit var labelPhone: TextView
    private lateinit var contentFrame: FrameLayout
    private lateinit var editButton: LinearLayout
    private lateinit var eventsButton: LinearLayout
    private lateinit var controlsButton: LinearLayout
    private lateinit var geofenceButton: LinearLayout
    private lateinit var phoneLayout: LinearLayout
    /**
     * Its visibility serves as the panel's expanded or collapsed state, which both the close
     * button and onPause check.
     */
    private var contentLayout: LinearLayout? = null
    private var positionInfoLayout: LinearLayout? = null
    private lateinit var scrollView: ScrollView
    /**
     * These strings start empty, are filled in onViewCreated and are copied into the child
     * fragments' argument bundles.
     */
    private var imei: String = ""
    private var userName: String = ""
    private var accountId: String = ""
    private var userCode: String = ""
    private var memberId: String = ""
    private var memberName: String = ""
    private var pushToken: String = ""
    private var url: String = ""

    companion object

    private fun setupClickListeners() {
        closeButton.setOnClickListener {
            // Expands the member panel if it is collapsed, otherwise goes back
            if(!contentLayout?.isShown!!) {
                contentLayout!!.visibility = View.VISIBLE
                phoneLayout.visibility = View.VISIBLE
                groupIcon.visibility = View.VISIBLE
                // Finding the fragment depends on onResume having committed it with this tag; if
                // it is not found, only the visibility changes above take effect.
                val locationFragment =
                    childFragmentManager.findFragmentByTag("ubicacionFragment") as LocationFragment?
                locationFragment?.apply {
                    // Sets the location view back to the last-location label, with the filter bar
                    // hidden and the rbUltimaPos radio button selected again.
                    setMode(1, -1, -1, this@GroupMemberActivity.getString(R.string.last_location_android))
                    showMap()
                    refreshLocation()
                    setFilterVisible(false)
                    loadLocation()
                    view?.findViewById<View>(R.id.iconExpand)?.visibility = View.VISIBLE
                    view?.findViewById<View>(R.id.fra_mov_lay_bar_filter)?.visibility = View.GONE
                    view?.findViewById<RadioGroup>(R.id.rgFiltro)?.check(R.id.rbUltimaPos)
                }
            } else {
                // The panel is already expanded, so close removes this fragment from the parent's
                // back stack.
                parentFragmentManager.popBackStack()
            }
        }

        editButton.setOnClickListener {
            // Each button opens its screen through GroupFragment.show on the parent manager, so
            // the new screen is a sibling of this fragment and not one of its children.
            GroupFragment.show(parentFragmentManager, createEditFragment())
        }

        eventsButton.setOnClickListener {
            GroupFragment.show(parentFragmentManager,createDetailFragment())
        }

        controlsButton.setOnClickListener {
            GroupFragment.show(parentFragmentManager, createControlsFragment())
        }

        geofenceButton.setOnClickListener {
            GroupFragment.show(parentFragmentManager, createItemFragment())
        }
    }

    /**
     * Some keys are plain literals and others are DetailFragment constants; "ID_USUARIO" receives
     * userName, and groupEnabled falls back to 0 when item is null.
     */
    private fun createDetailFragment(): Fragment {
        val detailFragment = DetailFragment()
        val arguments = Bundle().apply {
            putString("ID_CUENTA", accountId)
            putString("ID_USUARIO", userName)
            putString("REC_IUSUARIO", userCode)
            putString(DetailFragment.NAME_KEY, item?.nombre)
            putString(DetailFragment.PHONE_KEY, item?.telefono)
            putInt(DetailFragment.GROUP_ENABLED_KEY, item?.groupEnabled ?: 0)
            putString(DetailFragment.URL_KEY, url)
        }
        detailFragment.arguments = arguments
        return detailFragment
    }

    private fun createItemFragment(): Fragment {
        return ItemFragment.newInstance(item)
    }

    private fun createEditFragment(): Fragment {
        return EditFragment.newInstance(item, url)
    }

    private fun createControlsFragment(): Fragment {
        val controlsFragment = ControlsFragment()
        val arguments = Bundle().apply {
            putString(ControlsFragment.MEMBER_ID_KEY, memberId)
            putString("IMEI", imei)
            putString("PUSH_TOKEN", pushToken)
        }
        controlsFragment.arguments = arguments
        return controlsFragment
    }

    /**
     * Builds a new instance on every call and registers this fragment as its listener, so the
     * scroll and position callbacks return here.
     */
    private fun createLocationFragment(): Fragment {
        var locationFragment: LocationFragment = LocationFragment()
        val arguments = Bundle().apply {
            putInt("TYPE_OBJECT", typeObject)
            putParcelable("SMARTPANIC_OBJECT", item)
            putString("IMEI", imei)
            putString("PUSH_TOKEN", pushToken)
        }
        locationFragment.arguments = arguments
        locationFragment.setListener(this)
        return locationFragment
    }

    /**
     * Gives checkIcon only when groupEnabled equals 1; for example, a groupEnabled of 0 or a null
     * item gives warningIcon. Picasso uses this as its error image.
     */
    private fun getIconResId(): Int {
        val warningIcon = 2131231220
        val checkIcon = 2131231219
        return if(item?.groupEnabled == 1) checkIcon else warningIcon
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the "TYPE_OBJECT" key is missing, the default of 2 applies, so the member fields are
        // still copied below.
        arguments?.let { args ->
            typeObject = args.getInt("TYPE_OBJECT", 2)
            item = args.getParcelable("DEVICE_OBJECT")!!
            url = args.getString("URL")!!
        }
        if(typeObject != 1) {
            item?.let {
                imei = it.imei ?: ""
                userName = it.nombre
                accountId = it.cuentaId
                // userCode is overwritten only when usuiCodigo is non-null, and otherwise it stays
                // empty.
                if(it.usuiCodigo != null) userCode = item!!.usuiCodigo
                memberId = it.id
                memberName = it.nombre
                pushToken = it.pushToken
            }
        }
        // Must run after the arguments are read, because bindViews uses item and url.
        bindViews(view)
    }

    @SuppressLint("HandlerLeak")
    protected fun bindViews(view: View) {
        labelName = view.findViewById(R.id.labelName)
        labelPhone = view.findViewById(R.id.labelPhone)
        groupIcon = view.findViewById(R.id.ivGroup)
        adminIcon = view.findViewById(R.id.ivAdmin)
        closeButton = view.findViewById(R.id.btnCerrar)
        contentFrame = view.findViewById(R.id.flContent)
        editButton = view.findViewById(R.id.btnEditar)
        eventsButton = view.findViewById(R.id.btnEventos)
        controlsButton = view.findViewById(R.id.btnControles)
        geofenceButton = view.findViewById(R.id.btnGeocerca)
        phoneLayout = view.findViewById(R.id.llTelefonoMiembro)
        contentLayout = view.findViewById(R.id.llContenido)
        positionInfoLayout = view.findViewById(R.id.llPositionInfo)
        scrollView = view.findViewById(R.id.svParent)
        // Every "<>" is removed from the name, so "Team<>A" is shown as "TeamA".
        labelName.text = item?.nombre?.replace("<>", "")
        labelPhone.text = item?.telefono
        // The admin icon is replaced only when groupEnabled is not 1, and the layout's image stays
        // otherwise.
        if(item?.groupEnabled != 1) adminIcon.setImageResource(2131231175)
        // Both the network cache and the memory cache are bypassed, so the picture is fetched
        // again on each bind; when loading fails, the group icon chosen by getIconResId is shown
        // instead.
        Picasso
            .with(requireContext())
            .load(url)
            .error(getIconResId())
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .into(groupIcon)
        // Runs last, after every lateinit view has been assigned, because the click handlers use
        // those views.
        setupClickListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.group_member_activity, container, false)
    }

    override fun onPause() {
        super.onPause()
        // When the panel content is showing, this fragment casts its parent to GroupFragment and
        // makes the parent's llButtons row visible again.
        if(contentLayout?.isShown == true) {
            val groupFragment = this.parentFragment as GroupFragment
            groupFragment.view?.findViewById<View>(R.id.llButtons)?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Each resume scrolls back to the top and replaces the location fragment with a fresh one
        // built from the current fields.
        scrollView.smoothScrollTo(0, 0)
        childFragmentManager
            .beginTransaction()
            .replace(
                R.id.flContent,
                createLocationFragment(),
                "ubicacionFragment"
            )
            .commit()
        // Re-layout the scroll view once the location fragment has been shown
        lifecycleScope.launch {
            // The one-second wait runs in lifecycleScope, so it is cancelled if the fragment is
            // destroyed before it ends.
            delay(1000)
            scrollView.requestLayout()
        }
    }

    override fun hidePositionInfo() {
        // Animates the position info away when the location fragment asks, and does nothing if
        // that layout was not found.
        positionInfoLayout?.let { ViewAnimations.hide(it) }
    }

    override fun onScrollAllowed() {
        // Lets the ScrollView and its parents intercept touches again, so vertical scrolling comes
        // back.
        scrollView.requestDisallowInterceptTouchEvent(false)
    }

    override fun onScrollBlocked() {
        // Stops the ScrollView and its parents from intercepting touches, so gestures reach the
        // embedded location view.
        scrollView.requestDisallowInterceptTouchEvent(true)
    }
}
