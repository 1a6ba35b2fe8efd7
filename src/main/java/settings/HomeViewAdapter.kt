/*
 * Builds the home screen's swipeable tabs. At construction it builds tab options from the
 * application config and app preferences, filters them, and derives parallel arrays of titles,
 * icons and enabled flags that share one index order. The pager asks getItem for each page, which
 * picks a fragment by the tab's icon id or, in app mode 1, by position alone. Each picker uses a
 * WebViewFragment when the login response names one. createTabView draws each tab header, loading
 * a remote icon with Picasso when the tab has a URL, and setPrimaryItem tracks the page being
 * viewed.
 */
package settings

import accountlist.AccountsFragment
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.camera.CamerasFragment
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.TabOption
import com.renvatro.android.smartpanicsNG.features.environment.EnvironmentFragment
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.groupmap.ModuleHostFragment
import inbox.InboxFragment
import notabs.NoTabsFragment
import app.panic.alerts.PanicAlertFragment
import preferences.AppPreferences
import services.ServicesFragment
import app.location.DrawableUtils
import app.vehicles.map.VehiclesMapFragment
import ui.webview.WebViewFragment
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The behavior flag 1 given to FragmentStatePagerAdapter is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
 * so only the primary page's fragment reaches the resumed state. The context is later cast to
 * Activity when hiding the keyboard, so it must be an Activity.
 */
class HomeViewAdapter(fm: FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm, 1) {
    private var tabCount: Int = 0
    /**
     * Last fragment returned by any of the get...Fragment pickers. It is the strong reference that
     * holds a newly created fragment between wrapping it in a WeakReference and returning it.
     */
    private var currentFragment: Fragment? = null

    private lateinit var tabTitles: Array<String>
    private lateinit var tabIcons: Array<Int>
    private lateinit var icons: ArrayList<Int>
    private lateinit var mainTabOptions: ArrayList<TabOption>

    private var primaryFragment: Fragment? = null

    /**
     * Weak references to the most recently created native fragment of each kind. They do not keep
     * that fragment alive once the pager drops it.
     */
    private var homeFragmentRef: WeakReference<PanicAlertFragment>? = null
    private var alarmFragmentRef: WeakReference<AccountsFragment>? = null
    private var remoteFragmentRef: WeakReference<VehiclesMapFragment>? = null
    private var sensorFragmentRef: WeakReference<ModuleHostFragment>? = null
    private var deviceFragmentRef: WeakReference<ServicesFragment>? = null
    private var contactsFragmentRef: WeakReference<InboxFragment>? = null
    private var mapFragmentRef: WeakReference<CamerasFragment>? = null
    private var environmentFragmentRef: WeakReference<EnvironmentFragment>? = null
    private var settingsFragmentRef: WeakReference<WebViewFragment>? = null
    /**
     * Holds one flag per entry of mainTabOptions, in the same order, plus a trailing true when the
     * placeholder tab is added.
     */
    private val enabledStates = ArrayList<Boolean>()

    /**
     * Runs after the property initializers above, so enabledStates already exists when initTabs
     * fills it. Every lateinit field is assigned here before any other method can read it.
     */
    init {
        initTabs()
    }

    /**
     * Returns null for any position outside 0 until count instead of letting instantiateItem fail.
     */
    fun getFragmentAt(viewPager: CustomSwipeViewPager, position: Int): Fragment? {
        if (position < 0 || position >= count) return null
        // instantiateItem returns the fragment the pager already holds for this position or builds
        // one through getItem. The safe cast yields null for a non-Fragment.
        val fragment = instantiateItem(viewPager, position) as? Fragment
        return fragment
    }

    /**
     * Indexes enabledStates directly, so a position at or beyond its size throws
     * IndexOutOfBoundsException.
     */
    fun isTabEnabled(position: Int): Boolean = enabledStates[position]
    /**
     * Returns the live list itself, so a caller's changes to it are seen by isTabEnabled.
     */
    fun getEnabledStates(): ArrayList<Boolean> = enabledStates

    /**
     * Returns the first tab whose icon id matches, or -1 when no tab uses that id.
     */
    fun indexOfIcon(resId: Int): Int = icons.indexOf(resId)

    /**
     * Builds the header view for one tab. The placeholder tab has an empty title and gets no icon
     * at all.
     */
    fun createTabView(position: Int): View {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the layout root's parameters are not applied here; the
        // caller attaches the view.
        val customView = inflater.inflate(R.layout.tab_view, null)

        val tabImageView = customView.findViewById<ImageView>(R.id.tabIv)

        if (tabTitles[position] != "") {
            val tabOption = mainTabOptions[position]
            // A tab without a URL uses its bundled drawable; any other tab takes its icon from the
            // network.
            if (tabOption.url.isNullOrEmpty()) {
                val drawable = createTabIcon(tabIcons[position])
                tabImageView.setImageDrawable(drawable)
            } else {
                // onPrepareLoad shows the bundled icon first and onBitmapLoaded replaces it with
                // the downloaded bitmap. onBitmapFailed only logs, which leaves the bundled icon
                // in place.
                val picTarget = object : Target {
                    override fun onBitmapFailed(e: Exception, errorDrawable: Drawable?) {
                        Log.d("HomeViewPagerAdaper", "on bitmap failed")
                    }

                    // Wraps the bitmap the same way createTabIcon wraps a resource, so both kinds
                    // of icon get the faded copy.
                    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                        Log.d("HomeViewPagerAdaper", "on bitmap loaded")
                        val drawable: Drawable = BitmapDrawable(context.resources, bitmap)
                        tabImageView.setImageDrawable(createSelectorDrawable(drawable))
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                        Log.d("HomeViewPagerAdaper", "on prepare load")
                        val drawable = createTabIcon(tabIcons[position])
                        tabImageView.setImageDrawable(drawable)
                    }
                }
                // Picasso keeps only a weak reference to a Target. Storing it in the view's tag
                // keeps the callback reachable for as long as the tab view exists.
                tabImageView.tag = picTarget
                Picasso.get().load(tabOption.url).into(picTarget)
            }
        }
        // Only the first tab starts out selected.
        if (position == 0) customView.isSelected = true

        return customView
    }

    /**
     * In app mode 1, pages are chosen by position alone. Position 0 shows the groups fragment
     * until the application reports events as processed, then the device fragment. Position 1
     * always shows the device fragment, and any other position throws. In every other mode, the
     * tab's icon id decides the page.
     */
    override fun getItem(i: Int): Fragment {
        return if (AppPreferences.getAppMode() != 1) {
            createFragment(i)
        } else {
            when (i) {
                0 -> {
                    if (!RenvaTroApplication.instance.isEventsProcessed) getGroupsFragment() else getDeviceFragment()
                }

                1 -> {
                    getDeviceFragment()
                }

                else -> {
                    throw IllegalArgumentException("Invalid position")
                }
            }
        }
    }

    override fun getCount(): Int = tabCount
    /**
     * Upper-cases with the default locale; titles already upper-cased in initTabs come out
     * unchanged.
     */
    override fun getPageTitle(i: Int): CharSequence = tabTitles[i].uppercase(Locale.getDefault())
    private fun getPrimaryFragment() = primaryFragment

    /**
     * Called to inform the adapter of which item is currently considered to
     * be the "primary", that is the one show to the user as the current page.
     *
     * @param container The containing View from which the page will be removed.
     * @param position  The page position that is being made primary.
     * @param obj       The same object that was returned by [.instantiateItem].
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        // Updates the stored reference only when the pager reports a different object. obj must be
        // a Fragment or null, or the cast throws.
        if (getPrimaryFragment() != obj) {
            primaryFragment = obj as Fragment?
        }

        super.setPrimaryItem(container, position, obj)
    }

    /**
     * Maps the icon id at this position to a fragment, so the icon list decides page content. An
     * id absent from the when throws IllegalArgumentException. The placeholder's warning icon maps
     * to NoTabsFragment.
     */
    private fun createFragment(position: Int): Fragment {
        // Closes the soft keyboard each time a page fragment is built through this path.
        hideKeyboard(context)
        return when (icons[position]) {
            R.drawable.ic_action_warning -> NoTabsFragment.create()
            R.drawable.ic_action_users -> getGroupsFragment()
            R.drawable.ic_url_device -> getDeviceFragment()
            R.drawable.ic_sensors -> getSensorFragment()
            R.drawable.ic_bell -> getAlarmFragment()
            R.drawable.ic_remote_mobile_black_24dp -> getRemoteFragment()
            R.drawable.ic_action_people -> getContactsFragment()
            R.drawable.ic_url_map -> getMapFragment()
            R.drawable.ic_environment -> getEnvironmentFragment()
            else -> throw IllegalArgumentException("Invalid position")
        }
    }

    /**
     * Builds a second instance from the resource's constant state. mutate gives it its own state,
     * so setting alpha 125 (of 255) fades neither the original nor other users of the same
     * resource. Throws if the resource or its constant state is missing.
     */
    private fun createTabIcon(@DrawableRes resId: Int): Drawable {
        val origin: Drawable = ContextCompat.getDrawable(context, resId)!!
        val copy = origin.constantState!!.newDrawable().mutate().apply {
            alpha = 125
        }
        // The faded copy is passed first and the untouched original second.
        return DrawableUtils.stateListOf(copy, origin)
    }

    /**
     * Uses the same pairing as createTabIcon, for a drawable made from a downloaded bitmap.
     */
    private fun createSelectorDrawable(drawable: Drawable): Drawable {
        val copy: Drawable = drawable.constantState!!.newDrawable().mutate()
        copy.alpha = 125
        return DrawableUtils.stateListOf(copy, drawable)
    }

    /**
     * Needs the focused view to get a window token; with nothing focused it returns without doing
     * anything. Throws ClassCastException if context is not an Activity.
     */
    private fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Find the currently focused view, so we can grab the correct window token from it.
        val view = (context as Activity).currentFocus ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Each picker follows one pattern. A non-empty name in the login response's homeConfig yields
     * a WebViewFragment for that name. A null response, config or name, or an empty name, yields
     * the native fragment. Either result is recorded in currentFragment.
     */
    private fun getRemoteFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.remoteName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        // The field holds the new fragment only weakly, so currentFragment takes a strong
        // reference to it before the !! dereference.
        remoteFragmentRef = WeakReference(VehiclesMapFragment())
        currentFragment = remoteFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to CamerasFragment, which the map icon selects in createFragment.
     */
    private fun getMapFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.mapName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        mapFragmentRef = WeakReference(CamerasFragment())
        currentFragment = mapFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Every web tab, whatever its kind, overwrites this same settingsFragmentRef; the caller
     * assigns currentFragment.
     */
    private fun getFragmentByName(fragmentName: String): Fragment {
        settingsFragmentRef = WeakReference(WebViewFragment(fragmentName))
        return settingsFragmentRef!!.get()!!
    }

    /**
     * Options are added in a fixed sequence, then the list is filtered. Enabled flags are then
     * counted and copied, and a placeholder is appended if none is enabled. Only after that are
     * tabCount and the title and icon arrays derived, so all of them share one index order.
     */
    private fun initTabs() {
        // For each option, a visibility value of 0 makes the fourth constructor argument false and
        // 2 makes the fifth false. In app mode 1, the fourth argument is false for the alarm,
        // remote, sensors, map and environment options. The device option's fourth argument is
        // true in app mode 1 or device mode 1.
        mainTabOptions = ArrayList<TabOption>()
        // H_ALARMS_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.h_alarms_title).uppercase(Locale.getDefault()),
                R.drawable.ic_action_users,
                R.drawable.ic_action_warning_white,
                !RenvaTroApplication.mAppConfigData.isRestricted && RenvaTroApplication.mAppConfigData.groupsVisibility != 0,
                RenvaTroApplication.mAppConfigData.groupsVisibility != 2,
                0, RenvaTroApplication.mAppConfigData.tabUrls.groupsUrl
            )
        )
        // H_ALARM_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.h_alarm_title).uppercase(Locale.getDefault()),
                R.drawable.ic_bell,
                R.drawable.ic_alert_bell_white,
                AppPreferences.getAppMode() != 1 && RenvaTroApplication.mAppConfigData.alarmVisibility != 0,
                RenvaTroApplication.mAppConfigData.alarmVisibility != 2,
                1, RenvaTroApplication.mAppConfigData.tabUrls.alarmUrl
            )
        )

        // REMOTE_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.remote_title).uppercase(Locale.getDefault()),
                R.drawable.ic_remote_mobile_black_24dp,
                R.drawable.ic_remote_mobile_white,
                AppPreferences.getAppMode() != 1 && RenvaTroApplication.mAppConfigData.remoteVisibility != 0,
                RenvaTroApplication.mAppConfigData.remoteVisibility != 2,
                6, RenvaTroApplication.mAppConfigData.tabUrls.remoteUrl
            )
        )

        // H_SENSORS_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.h_sensors_title).uppercase(Locale.getDefault()),
                R.drawable.ic_sensors,
                R.drawable.ic_sensor_white,
                AppPreferences.getAppMode() != 1 && RenvaTroApplication.mAppConfigData.sensorVisibility != 0,
                RenvaTroApplication.mAppConfigData.sensorVisibility != 2,
                4, RenvaTroApplication.mAppConfigData.tabUrls.sensorUrl
            )
        )

        // H_DEVICE_TITLE
        mainTabOptions.add(
            TabOption(context.getString(R.string.h_device_title).uppercase(Locale.getDefault()),
                R.drawable.ic_url_device,
                R.drawable.ic_mobile_phone_white,
                (AppPreferences.getAppMode() == 1) || (AppPreferences.getDeviceMode() == 1),
                true,
                8, RenvaTroApplication.mAppConfigData.tabUrls.deviceUrl)
        )

        // H_MAP_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.h_map_title).uppercase(Locale.getDefault()),
                R.drawable.ic_url_map,
                R.drawable.ic_mobile_tracking_white,
                AppPreferences.getAppMode() != 1 && RenvaTroApplication.mAppConfigData.mapVisibility != 0,
                RenvaTroApplication.mAppConfigData.mapVisibility != 2,
                2,
                RenvaTroApplication.mAppConfigData.tabUrls.mapUrl
            )
        )

        // EMVIRONMENT_TITLE
        mainTabOptions.add(
            TabOption(
                context.getString(R.string.environment_title).uppercase(Locale.getDefault()),
                R.drawable.ic_environment,
                R.drawable.ic_layers_white,
                AppPreferences.getAppMode() != 1 && RenvaTroApplication.mAppConfigData.environmentVisibility != 0,
                RenvaTroApplication.mAppConfigData.environmentVisibility != 2,
                13,
                RenvaTroApplication.mAppConfigData.tabUrls.environmentUrl
            )
        )

        // filterTabs's result replaces the list, so only the options it returns, in its order,
        // become tabs.
        mainTabOptions = RenvaTroApplication.mAppConfigData.filterTabs(mainTabOptions)

        // Counted on the filtered list, so the placeholder decision depends only on options that
        // survived filterTabs.
        var tabEnabledAmount = 0
        mainTabOptions.forEach {
            if (it.isEnabled) tabEnabledAmount++
        }
        mainTabOptions.forEach {
            enabledStates.add(it.isEnabled)
        }
        // No tab enabled: show a single blank placeholder tab
        if (tabEnabledAmount == 0) {
            // The placeholder's empty title makes createTabView draw no icon, and its warning icon
            // makes createFragment return NoTabsFragment.
            mainTabOptions.add(TabOption("", R.drawable.ic_action_warning,
                R.drawable.ic_action_warning, true, true, -1, null)
            )
            enabledStates.add(true)
        }

        // Example: filterTabs returns three options and one is enabled, so no placeholder is
        // added. tabCount is 3 and enabledStates has three entries.
        tabCount = mainTabOptions.size
        tabTitles = TabOption.getTitlesArray(mainTabOptions)
        tabIcons = TabOption.getIconArray(mainTabOptions)
        icons = TabOption.getIconArrayList(mainTabOptions)
        Log.i("HomeViewAdapter", tabTitles.contentToString())
        Log.i("HomeViewAdapter", tabIcons.contentToString())
    }

    /**
     * Falls back to PanicAlertFragment. It is reached from createFragment by the users icon and,
     * in app mode 1, from getItem position 0 before events are processed.
     */
    private fun getGroupsFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.groupsName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        homeFragmentRef = WeakReference(PanicAlertFragment())
        currentFragment = homeFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to ServicesFragment. It is also the app mode 1 page for position 1, and for
     * position 0 once events are processed.
     */
    private fun getDeviceFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.deviceName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        deviceFragmentRef = WeakReference(ServicesFragment())
        currentFragment = deviceFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to AccountsFragment, which the bell icon selects.
     */
    private fun getAlarmFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.alarmName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        alarmFragmentRef = WeakReference(AccountsFragment())
        currentFragment = alarmFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to EnvironmentFragment, which the environment icon selects.
     */
    private fun getEnvironmentFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.environmentName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        environmentFragmentRef = WeakReference(EnvironmentFragment())
        currentFragment = environmentFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to ModuleHostFragment, which the sensors icon selects.
     */
    private fun getSensorFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.sensorName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        sensorFragmentRef = WeakReference(ModuleHostFragment())
        currentFragment = sensorFragmentRef!!.get()

        return currentFragment!!
    }

    /**
     * Falls back to InboxFragment, which the people icon selects.
     */
    private fun getContactsFragment(): Fragment {
        RenvaTroApplication.getLoginResponse()?.homeConfig?.contactsName?.let {
            if (it.isNotEmpty()) {
                currentFragment = getFragmentByName(it)
                return currentFragment!!
            }
        }
        contactsFragmentRef = WeakReference(InboxFragment())
        currentFragment = contactsFragmentRef!!.get()

        return currentFragment!!
    }
}
