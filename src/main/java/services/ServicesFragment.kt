/*
 * Builds a seven-row list for the device tab from the Application's server data, the device id,
 * permission checks and the tracking mode. The list is rebuilt on resume, on pull-to-refresh and
 * when the tab changes. The companion keeps a weak reference to the newest fragment, so the static
 * onTabChanged can refresh it without keeping it alive. Row clicks map fixed positions to settings
 * screens, so the row order in showStates and the positions in the click handler must change
 * together.
 */
package services

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import permissions.DeviceInfo
import permissions.PermissionUtil
import trackingprefs.TrackingPrefs
import java.lang.ref.WeakReference

/**
 * The device tab: this phone (name, phone number, device id) and the state of what the alarms and
 * tracking need from it (location, background location, notifications, battery optimisation,
 * tracking). Tapping a state opens its settings; the list is read again on every resume.
 */
class ServicesFragment : Fragment() {
    private lateinit var list: ListView
    private lateinit var refresh: SwipeRefreshLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_home_list, container, false)
        view.findViewById<TextView>(R.id.homeListTitle).setText(R.string.home_device_title)
        list = view.findViewById(R.id.homeListView)
        refresh = view.findViewById(R.id.homeListRefresh)
        refresh.setOnRefreshListener { showStates() }
        list.setOnItemClickListener { _, _, position, _ ->
            // Rows 3 to 6 are the states, in the order of showStates.
            when (position) {
                // Rows 3 and 4 share one target; rows 0 to 2 (name, phone, device id) do nothing
                // on tap.
                3, 4 -> PermissionUtil.openAppDetailsSettings(requireActivity())
                5 -> PermissionUtil.openNotificationSettings(requireActivity(), null)
                6 -> PermissionUtil.openBatteryOptimizationSettings(requireContext())
            }
        }
        // This is set on every view creation, so the newest fragment replaces any earlier one.
        current = WeakReference(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        showStates()
    }

    private fun showStates() {
        // Returns when detached, because getString and the adapter need a context.
        val context = context ?: return
        val server = RenvaTroApplication.mAppServerData
        val rows =
            listOf(
                server.name ?: "",
                server.phone ?: "",
                DeviceInfo.getDeviceId(context),
                row(R.string.home_device_location, PermissionUtil.hasLocationPermission(context)),
                row(R.string.home_device_background_location, PermissionUtil.hasBackgroundLocationPermission(context)),
                row(R.string.home_device_notifications, PermissionUtil.getNotificationPermissionStatus(context) == 0),
                row(R.string.home_device_battery, PermissionUtil.isBatteryOptimizationEnabled(context)),
                // Tracking runs only in mode 2 (see RenvaTroApplication.updateTrackingService).
                row(R.string.home_device_tracking, TrackingPrefs.mode() == 2),
            )
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows)
        // Stops the pull-to-refresh spinner; on resume it just stays off.
        refresh.isRefreshing = false
    }

    /**
     * Returns the label text, then ": ", then the enabled or disabled text.
     */
    private fun row(
        label: Int,
        enabled: Boolean,
    ): String = getString(label) + ": " + getString(if (enabled) R.string.home_enabled else R.string.home_disabled)

    companion object {
        private var current: WeakReference<ServicesFragment>? = null

        /** Leaving the tab reads the states again, so they are current when it is shown next. */
        @JvmStatic
        fun onTabChanged() {
            val fragment = current?.get()
            // A fragment without a view is skipped, so the list is not filled while its layout is
            // gone.
            if (fragment != null && fragment.view != null) {
                fragment.showStates()
            }
        }
    }
}
