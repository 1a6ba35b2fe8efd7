/*
 * Runs the app's home screen. It hosts a tab pager, a side menu and a frame (flFunciones) where
 * function screens replace the pager. It takes alarms from the alarm tab, home-screen widget
 * broadcasts, hardware-button intents and push intents, and passes each one through an optional
 * PIN gate and a countdown dialog before opening MapAlarmsActivity or queueing the alarm while
 * offline. After login it loads modules, mails and geofences one at a time, each load's callback
 * starting the next. It also handles license acceptance, the profile photo upload, tracking and
 * Bluetooth indicators, and banners. initialize must run before anything that reads sessionState,
 * and bindViews must run after setContentView, because most fields are lateinit or dereferenced
 * with !!.
 */
package com.renvatro.android.smartpanicsNG.features.home

import adapters.BannerAdapter
import app.panic.alerts.AlarmModel as AlarmaModel
import app.panic.alerts.PanicAlertFragment as AlarmasFragment
import app.webview.WebViewFragment as AlarmDetailFragment
import alarmprefs.AlarmPrefs as LastAlarm
import android.Manifest
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import credentials.BasicCredentials as Credentials
import banners.BannerResponse as BannerDto
import banners.BannerMapper
import base.BaseActivity
import ble.BluetoothLeHelper
import buttons.ButtonPrefs
import app.camera.CamerasFragment as CamarasFragment
import rooms.RoomListFragment as ChatFragment
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.renvatro.android.smartpanicsNG.R
import com.renvatro.android.smartpanicsNG.application.BluetoothStatusDetector
import com.renvatro.android.smartpanicsNG.application.ConnectivityState
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication
import com.renvatro.android.smartpanicsNG.domain.RenvatroAdBanner as Banner
import com.renvatro.android.smartpanicsNG.domain.MainFunction
import com.renvatro.android.smartpanicsNG.domain.Account as SmartPanicAccount
import com.renvatro.android.smartpanicsNG.domain.UserImage
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.EventosEstoyAquiFragment
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity
import com.renvatro.android.smartpanicsNG.features.btbutton.BtButtonHomeFragment
import com.renvatro.android.smartpanicsNG.features.btbutton.BtButtonTypeFragment as BtButtonListFragment
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService
import com.renvatro.android.smartpanicsNG.features.btbutton.service.KbeaconButtonService
import com.renvatro.android.smartpanicsNG.features.connection.ServerFragment
import com.renvatro.android.smartpanicsNG.features.environment.EnvironmentFragment
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceFragment
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment
import com.renvatro.android.smartpanicsNG.features.settings.SuggestClientFragment
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsFragment
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestFragment
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager
import com.renvatro.android.smartpanicsNG.receiver.BTAlarmReceiver
import com.renvatro.android.smartpanicsNG.receiver.LocationProviderIntentReceiver
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import app.accounts2.AccountsFragment as CommandsFragment
import packets.PacketSender
import packets.AlarmRequest
import packets.AlarmPacket
import transport.UploadRequest
import transport.ImageUploadRequest
import accountlist.AccountsFragment as CuentasFragment
import app.binding.ActivityHomeBinding
import services.ServicesFragment as DevicesFragment
import app.alarm.widgets.AlarmCountdownDialog
import dialogs.BackgroundLocationDialog
import app.alarm.widgets.ConfirmDialog
import app.alarm.widgets.ResultCallback
import app.alarm.widgets.OnMyWayDialog
import dialogs.PhotoSourceDialog
import eventlog.EventLog
import app.photo.PhotoFragment as TitleFormatter
import app.groupmap.ModuleHostFragment as GrupoFragment
import helpers.AlarmActionListener
import permissions.AccessGate
import permissions.AlarmConstants
import permissions.DeviceInfo
import helpers.ImageResizer
import helpers.PermissionHelper
import permissions.ReceiverRegistrar
import permissions.ServerUrls
import app.tasks.DataFetchTask as HomeUseCase
import settings.EmptySettings as ConfigurationChangeEvent
import settings.HomeViewAdapter as HomePagerAdapter
import homepager.PlanState
import http.ResponseCallback
import http.HttpRequest
import http.GeofencePostRequest
import app.location.ImageUrls
import inbox.InboxFragment
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import license.LicensePrefs
import app.tasks.ConfigTask as AccountStateUseCase
import app.tasks.BannerTask as BannersUseCase
import app.tasks.GeofenceTask as GeofencesLoader
import app.tasks.TaskListener as LoadListener
import app.tasks.SettingTask as MailsLoader
import app.tasks.ModulesTask as ModulesLoader
import loginmodel.FunctionName
import login.LoginResponse
import app.vehicles.map.VehiclesMapFragment as MovilesFragment
import notifications.NotificationCenterFragment
import app.destination.DestinationTimeDialog as OnMyWayStartDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import packets.Packet
import packets.PacketListener
import pending.PendingAlarm
import network.RequestMode
import usecase.LoginUseCase
import confirmdialog.TrackingSettingsFragment as SettingsDetailFragment
import app.fragments.LanguageFragment as SettingsOptionsFragment
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment as SettingsScreenFragment
import app.webview.WebViewFragment as SurveyFragment
import trackingprefs.TrackingPrefs
import ui.viewextensions.autoScroll
import ui.viewextensions.gone
import ui.viewextensions.setImageFromRes
import ui.viewextensions.visible
import ui.webview.WebViewFragment as BannerWebFragment

/**
 * Acts as its own LocationListener, alarm-action listener, alarm-tab listener and LoadListener.
 * The LoadListener callbacks onSuccess and onFailure drive the module-loading chain through
 * loadNextModule. The companion object keeps a weak reference to the live instance so static
 * helpers can reach its views.
 */
class HomeActivity :
    BaseActivity(),
    LocationListener,
    AlarmActionListener,
    AlarmasFragment.Listener,
    LoadListener {
    /**
     * Assigned in initialize from the system service. Only onLocationChanged reads it, to remove
     * this activity's location updates.
     */
    private var locationManager: LocationManager? = null
    /**
     * Assigned in registerWidgetReceiver during onCreate and unregistered in onDestroy, so both
     * must run for the activity to tear down without an uninitialized lateinit access.
     */
    private lateinit var widgetAlarmReceiver: BroadcastReceiver
    /**
     * Assigned in registerOnMyWayReceiver during onCreate and unregistered in onDestroy, like the
     * widget receiver.
     */
    private lateinit var onMyWayReceiver: BroadcastReceiver
    /**
     * Holds the shared LocationProviderIntentReceiver instance registered for provider-change
     * broadcasts in registerGpsReceiver.
     */
    private lateinit var stateGPS: BroadcastReceiver
    /**
     * Created in initialize and disposed in onDestroy. The null check there covers a teardown that
     * happens before initialize ran.
     */
    private var subscriptionManager: HomeUseCase? = null
    /**
     * Non-null only while the On-my-way progress dialog is open. onMyWayReceiver creates it on
     * demand and sets it back to null when a broadcast carries an empty time.
     */
    private var onMyWayDialog: OnMyWayDialog? = null
    /**
     * Written to the saved-state bundle in onSaveInstanceState and read back in restoreState, so
     * the value survives activity recreation.
     */
    private var selectedNavigationGroupPosition = 0
    /**
     * Set to true only when restoreState finds a saved bundle, which tells a recreated activity
     * apart from a fresh launch.
     */
    private var restoredState = false
    /**
     * Read once in initialize from the default shared preferences, with false as the default when
     * the key is absent.
     */
    private var navigationDrawerLearned = false
    /**
     * Copied from TrackingPrefs in updateTrackingViews. It picks one of three distance icons, with
     * thresholds at 500 and 1500.
     */
    private var trackingDistance = 0
    /**
     * Copied from TrackingPrefs in updateTrackingViews. Only the value 2 makes the tracking icons
     * visible.
     */
    private var trackingMode = 0
    /**
     * Mirrors TrackingPrefs.isHidden. The hide-mode switch flips it and writes it back, then
     * updateHideModeViews redraws the switch and the icon.
     */
    private var hideModeEnabled = false
    /**
     * Decides whether triggerAlarm shows a cancellable countdown first. bindViews sets it to true
     * and handleButtonIntent sets it to false for hardware-button alarms, so an alarm from a
     * button goes out at once.
     */
    private var countdownEnabled = false
    /**
     * Set to true in initialize and cleared at the end of the first onResume, which lets that
     * first resume force refreshLogin whatever the elapsed time.
     */
    private var tabSequence = false
    /**
     * True between initialize and onDestroy.
     */
    private var isRunning = false

    // Order in which the modules are loaded
    private val tabOrder = intArrayOf(1, 2, 3, 5)
    /**
     * Position in tabOrder of the module being loaded. refreshLogin starts at tabOrder[0] without
     * changing this index, and every onSuccess or onFailure advances it through loadNextModule.
     * Example: a fresh activity loads 1, then 2, then 3, then calls loadModule(5); loadModule has
     * no branch for 5, so no loader runs, no callback arrives and the chain stops there.
     */
    private var currentTabIndex = 0
    /**
     * Created in initialize. The menu setup, restartIfNeeded and updateBannersVisibility all
     * dereference it with !!, so none of them may run before initialize.
     */
    private var sessionState: PlanState? = null
    /**
     * Connection id that PacketSender returns in initialize for the alarm handler path.
     * sendTermsDeclined sends its packet through it.
     */
    private var alarmConnectionId: Long = 0
    /**
     * onDestroy cancels alarmIntent only when this is non-null. scheduleBluetoothAlarm works with
     * its own local AlarmManager and PendingIntent rather than these fields.
     */
    private var alarmManager: AlarmManager? = null
    private var alarmIntent: PendingIntent? = null
    /**
     * Captured once, when the activity object is constructed.
     */
    private var startTimestamp: String = DeviceInfo.currentTimestamp()
    /**
     * Assigned and initialized in initBluetooth at the end of onCreate.
     */
    private lateinit var bluetoothLeHelper: BluetoothLeHelper
    /**
     * The toolbar title saved just before onAlarmDetail replaces it with the alarm's name.
     */
    private var previousTitle: String? = null
    /**
     * Public so other code can reach the On-my-way start dialog. onMyWayReceiver dismisses it and
     * clears it on the first On-my-way broadcast.
     */
    var countdownDialog: Dialog? = null
    /**
     * Inflated in onCreate before any view field is bound. bindViews copies every view out of it.
     */
    private lateinit var binding: ActivityHomeBinding
    /**
     * Public because notificationReceiver swaps its icon when a badge broadcast arrives.
     */
    lateinit var buttonNavView: ImageView
    private lateinit var mSlidingTabLayout: TabLayout
    private lateinit var pagerAdapter: HomePagerAdapter
    private lateinit var viewPager: CustomSwipeViewPager
    private lateinit var tvTitle: TextView
    private lateinit var ivTracking: ImageView
    private lateinit var ivTrackingDistance: ImageView
    private lateinit var ivBluetooth: ImageView
    /**
     * Public. notificationReceiver swaps this icon together with buttonNavView's.
     */
    lateinit var imgNotifCenter: ImageView
    private lateinit var llNotifCenter: LinearLayout
    private lateinit var llAdditionalMainFunction: LinearLayout
    private lateinit var llServicioTecnico: LinearLayout
    private lateinit var llComandos: LinearLayout
    private lateinit var llConfig: LinearLayout
    private lateinit var tvAdditionalMainFunction: TextView
    private lateinit var ivAdditionalMainFunction: ImageView
    private lateinit var tvServicioTecnico: TextView
    private lateinit var tvComandos: TextView
    private lateinit var llMenuH: LinearLayout
    private lateinit var flFunciones: FrameLayout
    private lateinit var btnCerrar: ImageView
    private lateinit var ivImage: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvTel: TextView
    private lateinit var llTrackOptHide: LinearLayout
    private lateinit var layoutTrackingOptions: LinearLayout
    private lateinit var llProgress: LinearLayout
    private lateinit var btnUpdatePos: CardView
    private lateinit var btnHideMode: SwitchCompat
    private lateinit var tvLicense: TextView
    private lateinit var rlTerms: RelativeLayout
    private lateinit var btnCancel: CardView
    private lateinit var btnOk: CardView
    /**
     * Public so the companion's addFragment can hide the banner strip when a settings-type
     * fragment opens.
     */
    lateinit var vpAdsBanner: ViewPager2
    /**
     * The title to put back when onBackPressed leaves the function frame. It is written when the
     * menu button opens the side menu over the pager, and when a push fragment opens.
     */
    private var savedTitle: String? = null
    /**
     * The last permission dialog shown. onPause dismisses it if it is showing, and
     * checkPermissions dismisses it when nothing is left to ask.
     */
    private var pendingDialog: Dialog? = null
    /**
     * Once the optional-permission dialog is declined or cancelled,
     * shouldRequestOptionalPermission returns false for the rest of this activity instance.
     */
    private var optionalPermissionDeclined = false
    /**
     * The first extra function from sessionState, or null. The side-menu click handler
     * dereferences it with !!.
     */
    private var mainFunction: MainFunction? = null
    /**
     * Set by createOnMyWayPhotoFile and handed to FileProvider in takeOnMyWayPicture as the
     * camera's output target.
     */
    private var photoFile: File? = null
    /**
     * Absolute path of the On-my-way photo. sendOnMyWayImage resizes it and broadcasts it.
     */
    private var photoPath: String? = null
    /**
     * Holds only the timestamp part of the On-my-way photo name, not a path. It is broadcast as
     * SIMPLE_PHOTO_PATH.
     */
    private var simplePhotoPath: String? = null
    /**
     * Filled by loadCurrentUser. The loop assigns a new account for every row it parses and stops
     * at the first row whose imei matches this device, so without a match it holds the last row
     * parsed.
     */
    private var currentUser: SmartPanicAccount? = null
    /**
     * Set by createProfileImageFile. It is read when the profile picture is shown and when it is
     * uploaded.
     */
    private var photoAbsolutePath: String? = null
    /**
     * Name of the profile picture file. linkProfileImage stores it on currentUser as the user's
     * image.
     */
    private var photoFileName: String? = null
    /**
     * Id registered with PacketSender for the profile upload. onDestroy cancels it.
     */
    private var uploadConnectionId: Long = 0
    /**
     * The pending request that links the uploaded image to the user. onDestroy cancels it if one
     * exists.
     */
    private var activeHttpRequest: GeofencePostRequest? = null
    /**
     * Cache of mapped banners. updateBannersVisibility starts a load only while it is empty.
     */
    private var banners: List<Banner> = emptyList()

    /**
     * Registered with the NOTIFICATION_FILTER action in every onResume and unregistered in
     * onDestroy.
     */
    private val notificationReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                intent: Intent,
            ) {
                Log.d(TAG, "notificationReceiver: ")
                // A showBadge extra swaps both notification icons and rebuilds the side menu. Any
                // other broadcast only refreshes the tracking icons.
                if (intent.getBooleanExtra("showBadge", false)) {
                    imgNotifCenter.setImageFromRes(2131231259)
                    buttonNavView.setImageFromRes(2131231567)
                    setupSideMenu()
                } else {
                    updateTrackingViews()
                }

                // The Bluetooth icon is rechecked only when a button type is configured (type not
                // 0) and ButtonPrefs reports a configured button, the same test
                // updateBluetoothIcon uses.
                if (RenvaTroApplication.mAppConfigData.btButtonType != 0 &&
                    ButtonPrefs.isConfigured()
                ) {
                    refreshBluetoothIcon()
                }
            }
        }

    /**
     * Only the first element of sessionState's extra-function list feeds the extra menu entry.
     */
    private fun setupAdditionalMainFunction() {
        val extraFunctions = sessionState!!.extraFunctions()
        // With an empty list the entry is hidden. With a null first element, mainFunction becomes
        // null and the entry keeps whatever visibility it had.
        if (extraFunctions.size > 0) {
            val function = sessionState!!.extraFunctions()[0] as MainFunction?
            mainFunction = function
            if (function != null) {
                llAdditionalMainFunction.visibility = View.VISIBLE
                tvAdditionalMainFunction.text = functionTitle(function.title)
                ivAdditionalMainFunction.setImageResource(function.menuIcon)
                // A disabled function stays visible but looks inactive. Saturation 0 makes the
                // icon grey, imageAlpha 128 of 255 makes it about half transparent, and the text
                // gets a fixed colour. The setupSideMenu click handler then ignores taps on it.
                if (!function.isEnabled) {
                    val matrix = ColorMatrix()
                    matrix.setSaturation(0f)
                    val filter = ColorMatrixColorFilter(matrix)
                    tvAdditionalMainFunction.setTextColor(getColor(2131099726))
                    ivAdditionalMainFunction.colorFilter = filter
                    ivAdditionalMainFunction.imageAlpha = 128
                }
            }
        } else {
            llAdditionalMainFunction.gone()
        }
    }

    /**
     * Wires every side-menu entry. It runs in onCreate and again on each badge broadcast; running
     * it again just replaces the click listeners.
     */
    private fun setupSideMenu() {
        setupSecondaryMenu()
        setupAdditionalMainFunction()
        llAdditionalMainFunction.setOnClickListener {
            // Taps count only while the stored function is enabled. Popping the back stack
            // inclusively first makes the new screen the root of flFunciones, so Back returns to
            // the pager.
            if (mainFunction!!.isEnabled) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragment(supportFragmentManager, createFunctionFragment(mainFunction!!.title))
                showFunctions()
                tvTitle.text = functionTitle(mainFunction!!.title)
                mSlidingTabLayout.getTabAt(0)
                llMenuH.gone()
            }
        }
        // Notification center entry: it clears the back stack, shows NotificationCenterFragment in
        // the function frame and hides the menu.
        llNotifCenter.setOnClickListener {
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            replaceFragment(supportFragmentManager, NotificationCenterFragment())
            showFunctions()
            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952453))
            mSlidingTabLayout.getTabAt(0)
            llMenuH.gone()
        }
        llServicioTecnico.setOnClickListener {
            // State 2 blocks opening. setupSecondaryMenu hides the entry for state 0 and greys its
            // text for anything but 1. Example: state 1 shows a normal entry that opens, state 2 a
            // grey entry that ignores taps, state 3 a grey entry that still opens.
            if (sessionState!!.technicalServiceState() != 2) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragment(supportFragmentManager, RequestServiceFragment())
                showFunctions()
                tvTitle.text = TitleFormatter.capitalizeName(getString(2131951743))
                mSlidingTabLayout.getTabAt(0)
                llMenuH.visibility = View.GONE
            }
        }
        llComandos.setOnClickListener {
            // Same state rules as technical service, using commandsState. The title is copied from
            // tvComandos, which setupSecondaryMenu filled with the server's name or the default.
            if (sessionState!!.commandsState() != 2) {
                supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                replaceFragment(supportFragmentManager, CommandsFragment())
                showFunctions()
                tvTitle.text = tvComandos.text.toString()
                mSlidingTabLayout.getTabAt(0)
                llMenuH.gone()
            }
        }
        // openSettings may show the PIN gate first. The menu closes right away either way.
        llConfig.setOnClickListener {
            openSettings()
            llMenuH.gone()
        }
        // The close button only hides the side menu and leaves the current screen as it is.
        btnCerrar.setOnClickListener { llMenuH.gone() }
    }

    /**
     * Thin wrapper, so every icon refresh goes through the background-location and service checks
     * in checkBluetoothService.
     */
    private fun refreshBluetoothIcon() {
        checkBluetoothService()
    }

    private fun showBluetoothWarningIcon() {
        ivBluetooth.visible()
        ivBluetooth.setImageFromRes(2131231030)
    }

    private fun showBluetoothIcon() {
        ivBluetooth.visible()
        ivBluetooth.setImageFromRes(2131231240)
    }

    /**
     * One step in the permission chain. Accepting requests background location. Declining or
     * cancelling moves on to the optional-permission dialog when that is still wanted.
     */
    private fun showBackgroundLocationDialog() {
        val dialog =
            BackgroundLocationDialog.create(this) { granted: Boolean ->
                if (granted) {
                    PermissionHelper.requestBackgroundLocationPermission(this)
                } else if (shouldRequestOptionalPermission()) {
                    showOptionalPermissionDialog()
                }
            }
        dialog.setOnCancelListener {
            if (shouldRequestOptionalPermission()) showOptionalPermissionDialog()
        }
        dialog.show()
        // Stored so that onPause or a later checkPermissions can dismiss it.
        pendingDialog = dialog
    }

    /**
     * Pre-increments the index, so the first call after refreshLogin's tabOrder[0] load goes to
     * tabOrder[1]. Past the end of the array it does nothing.
     */
    private fun loadNextModule() {
        currentTabIndex++
        if (currentTabIndex < tabOrder.size) {
            loadModule(tabOrder[currentTabIndex])
        }
    }

    /**
     * Builds the config task that works on the IO scheduler and delivers on the main thread. It
     * takes the key and value from the given StateKey and the stored name and phone as
     * credentials. Results go to a new AccountStateObserver.
     */
    private fun requestAccountState(requestModel: StateKey) {
        val observer = AccountStateObserver(requestModel)
        val useCase =
            AccountStateUseCase(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
                requestModel.key(),
                requestModel.value(),
            )
        useCase.setRequest(
            Credentials(
                RenvaTroApplication.mAppServerData.name,
                RenvaTroApplication.mAppServerData.phone,
            ),
        )
        useCase.execute(observer)
    }

    /**
     * Starts auto-scrolling every 5000 ms in lifecycleScope, so the scrolling stops with the
     * activity's lifecycle.
     */
    private fun showBanners(list: List<Banner>) {
        vpAdsBanner.visible()
        vpAdsBanner.autoScroll(lifecycleScope, 5000L)
        val adapter =
            BannerAdapter(list) { item: Banner ->
                Log.d(TAG, "loadRenvatroBanner url: " + item.url)
                val newFragment = BannerWebFragment(item.url)
                replaceFragment(supportFragmentManager, newFragment)
                showFunctions()
                vpAdsBanner.gone()
            }
        vpAdsBanner.adapter = adapter
    }

    /**
     * Does not clear the back stack itself. openSettings pops it first; the notification path in
     * onNewIntent does not.
     */
    private fun openSettingsFragment(fragment: Fragment) {
        replaceFragment(supportFragmentManager, fragment)
        showFunctions()
        tvTitle.text = TitleFormatter.capitalizeName(getString(2131952691))
        mSlidingTabLayout.getTabAt(0)
    }

    /**
     * Confirming and cancelling both request the missing permissions, so dismissing the dialog
     * does not skip the request.
     */
    private fun showPermissionsDialog() {
        val dialog =
            ConfirmDialog.show(this, null, resources.getString(2131952524), false, resources.getString(2131951643)) { _ ->
                PermissionHelper.requestMissingPermissions(this, null)
            }
        dialog.setOnCancelListener { PermissionHelper.requestMissingPermissions(this, null) }
        dialog.show()
        pendingDialog = dialog
    }

    /**
     * Runs in every onResume. While a panic alarm is pending it reopens the alarm map with the SOS
     * code, the SOS cancel code and the alarm name SOS.
     */
    private fun openPendingPanicMap() {
        if (PendingAlarm.hasPendingPanic()) {
            val intent =
                Intent(
                    RenvaTroApplication.instance,
                    MapAlarmsActivity::class.java,
                )
            intent.putExtra("code", RenvaTroApplication.mAppConfigData.sosAlarmCode)
            intent.putExtra("cancelCode", RenvaTroApplication.mAppConfigData.sosCancelAlarmCode)
            intent.putExtra("alarm", "SOS")
            // NEW_TASK is set because the intent is built with the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
            startActivity(intent)
        }
    }

    /**
     * Handles the launch intent's alarm extras only on a fresh creation. A recreation that has a
     * bundle restores the menu position instead, so the same alarm request is not handled twice.
     */
    private fun restoreState(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            handleAlarmIntent(intent)
        } else {
            selectedNavigationGroupPosition =
                savedInstanceState.getInt("selected_navigation_drawer_group_position")
            restoredState = true
        }
    }

    /**
     * Four outcomes. Service blocked with no background-location need: normal icon. Blocked with
     * the need: warning icon. Not blocked with no need: start the button service and show the
     * normal icon. Not blocked with the need: warning icon. Every path that does not return
     * reaches the warning icon.
     */
    private fun checkBluetoothService() {
        Log.d(TAG, "checkBluetoothService")
        if (RenvaTroApplication.instance.btButtonServiceBlocked) {
            ivBluetooth.setImageFromRes(2131231240)
            Log.d(TAG, "isBluetoothServiceRunning: true")
            if (!needsBackgroundLocation()) {
                showBluetoothIcon()
                return
            }
        } else {
            if (!needsBackgroundLocation() && !RenvaTroApplication.instance.btButtonServiceBlocked) {
                Log.d(TAG, "isBluetoothServiceRunning: middle")
                startButtonService()
                showBluetoothIcon()
                return
            }
            Log.d(TAG, "isBluetoothServiceRunning: false")
        }
        showBluetoothWarningIcon()
    }

    /**
     * Saves the current title before a push screen replaces the pager, so onBackPressed can
     * restore it when the back stack is empty.
     */
    private fun openPushFragment(fragment: Fragment) {
        savedTitle = tvTitle.text.toString()
        replaceFragment(supportFragmentManager, fragment)
        showFunctions()
        tvTitle.text = TitleFormatter.capitalizeName(getString(2131952453))
        mSlidingTabLayout.getTabAt(0)
    }

    /**
     * Hides the icon entirely when no button type is set or no button is configured. Otherwise it
     * runs the full check.
     */
    private fun updateBluetoothIcon() {
        if (RenvaTroApplication.mAppConfigData.btButtonType != 0 && ButtonPrefs.isConfigured()) {
            refreshBluetoothIcon()
        } else {
            ivBluetooth.gone()
        }
    }

    /**
     * Option 0 picks from the gallery, option 1 takes a camera picture, and any other value does
     * nothing.
     */
    private fun showPhotoSourceDialog() {
        PhotoSourceDialog(this) { o ->
            val option = o as Int
            if (option != 0) {
                if (option == 1) {
                    takeProfilePicture()
                }
            } else {
                pickImageFromGallery()
            }
        }.show()
    }

    /**
     * Only intents marked EXTRA_FROM_BUTTON trigger an alarm, of the type stored in ButtonPrefs.
     * This must run after bindViews in onCreate, because bindViews sets countdownEnabled back to
     * true.
     */
    private fun handleButtonIntent() {
        try {
            if (intent.extras != null) {
                val extras = intent.extras!!
                if (extras.getBoolean("EXTRA_FROM_BUTTON", false)) {
                    // Skips the countdown for the rest of this activity instance, not only for
                    // this alarm.
                    countdownEnabled = false
                    if (ButtonPrefs.alarmType() == AlarmConstants.ALARM_SOS) {
                        onPanicAlarm()
                    } else if (ButtonPrefs.alarmType() == AlarmConstants.ALARM_FIRE) {
                        onFireAlarm()
                    } else if (ButtonPrefs.alarmType() == AlarmConstants.ALARM_ASSISTANCE) {
                        onAssistanceAlarm()
                    }
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The timestamp uses the fixed pattern yyyyMMddHHmmss in Locale.US, so characters 0 to 8 are
     * the date part and 8 to 14 the time part. Both go to the event log before the activity
     * finishes.
     */
    private fun stopApplication() {
        val date =
            SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(Date())
        val eventLog = EventLog()
        eventLog.log(
            "Application stop",
            date.substring(0, 8),
            date.substring(8, 14),
            "",
            "",
            "",
        )
        finish()
    }

    /**
     * A null alarm is ignored. The name is stored as the current alarm and the map is opened with
     * that alarm's code and cancel code, both looked up by name.
     */
    private fun openAlarmMap(o: Any?) {
        if (o != null) {
            val alarm = o as String
            LastAlarm.setCurrentAlarm(alarm)
            val intent = Intent(this, MapAlarmsActivity::class.java)
            intent.putExtra("code", RenvaTroApplication.getAlarmCode(alarm))
            intent.putExtra("cancelCode", RenvaTroApplication.getCancelCode(alarm))
            intent.putExtra("alarm", alarm)
            startActivity(intent)
        }
    }

    /**
     * Anchors a long snackbar on the content root, with one action button.
     */
    private fun showSnackbar(
        rationale: Int,
        action: Int,
        listener: View.OnClickListener,
    ) {
        Snackbar
            .make(findViewById<View>(android.R.id.content), resources.getString(rationale), Snackbar.LENGTH_LONG)
            .setAction(getString(action), listener)
            .show()
    }

    /**
     * Runs in onCreate before setContentView. It offers the system location settings only when the
     * GPS provider is off.
     */
    private fun checkGpsEnabled() {
        if (!isGpsEnabled()) {
            ConfirmDialog(this, null, getString(2131952323), true, getString(2131951901)) { o ->
                if (o as Boolean) {
                    startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
                }
            }.show()
        }
    }

    /**
     * Offline path of triggerAlarm. The application sends the alarm over a connection registered
     * fresh on each call, with the next packet id. A null alarm is ignored.
     */
    private fun queueOfflineAlarm(o: Any?) {
        if (o != null) {
            val alarm = o as String
            LastAlarm.setCurrentAlarm(alarm)
            RenvaTroApplication.instance.sendAlarm(
                alarm,
                RenvaTroApplication.getAlarmCode(alarm),
                RenvaTroApplication.getCancelCode(alarm),
                PacketSender.getInstance().register(
                    AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)),
                ),
                RenvaTroApplication.instance.nextPacketId(),
            )
        }
    }

    /**
     * The action opens the system app-details screen for a fixed package name, where the user can
     * grant the storage permission that was refused.
     */
    private fun showPermissionSnackbar() {
        showSnackbar(2131952509, 2131952691) {
            val intent = Intent()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", "com.renvatro.android.PanicAssistant", null)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * The terms overlay appears only when the accepted hash in LicensePrefs differs from the
     * configured license hash. A match just records the check time. The accept button in
     * setupTermsButtons stores the new hash.
     */
    private fun checkLicense(agreement: String) {
        Log.d(TAG, "Controlando licencia")
        val acceptedHash = LicensePrefs.acceptedHash()
        if (acceptedHash != RenvaTroApplication.mAppConfigData.licenseHash) {
            Log.d(TAG, "Licencia cambi\u00f3, aceptar nueva")
            // The text and visibility changes are posted to the UI thread.
            runOnUiThread {
                tvLicense.text = agreement
                rlTerms.visible()
            }
        } else {
            RenvaTroApplication.mAppGlobalData.setLicenseCheckTime(System.currentTimeMillis())
        }
    }

    /**
     * Opposite of showFunctions: the pager becomes visible and the function frame is hidden.
     */
    private fun showViewPager() {
        Log.d(TAG, "showViewPager: ")
        viewPager.visible()
        flFunciones.gone()
    }

    /**
     * Button type 1 starts two services, FlicButtonService directly and then Flic2ButtonService
     * through the shared call. Types 3 and 4 pass START_SCAN, type 2 passes no action, and any
     * other type returns without starting anything.
     */
    private fun startButtonService() {
        val app = RenvaTroApplication.instance
        val action: String?
        val service: Class<*>
        when (RenvaTroApplication.mAppConfigData.btButtonType) {
            1 -> {
                app.startBluetoothService(FlicButtonService::class.java, null)
                service = Flic2ButtonService::class.java
                action = null
            }
            2 -> {
                service = ValrtService::class.java
                action = null
            }
            3 -> {
                service = GarnetButtonService::class.java
                action = "START_SCAN"
            }
            4 -> {
                service = KbeaconButtonService::class.java
                action = "START_SCAN"
            }
            else -> return
        }
        RenvaTroApplication.instance.startBluetoothService(service, action)
    }

    /**
     * Asks in a fixed order, one dialog per resume: first missing required permissions, then
     * background location, then the optional permission. When nothing is left it closes any dialog
     * still open.
     */
    private fun checkPermissions() {
        if (PermissionHelper.missingPermissionCount(this) != 0) {
            showPermissionsDialog()
        } else if (needsBackgroundLocation()) {
            showBackgroundLocationDialog()
        } else if (shouldRequestOptionalPermission()) {
            showOptionalPermissionDialog()
        } else {
            pendingDialog?.dismiss()
        }
    }

    /**
     * Looks up the commands entry's display name among the account's main functions. If
     * FuncMisCommandos is absent, indexOf gives -1, the index access throws, and the catch falls
     * back to the default string. A blank name after trimming also falls back to the default.
     */
    private fun setupSecondaryMenu() {
        val commandsName: String =
            if (RenvaTroApplication.getLoginResponse()!!.account().mainFunctions() != null) {
                try {
                    if (RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()[
                            RenvaTroApplication
                                .getLoginResponse()!!
                                .account()
                                .mainFunctions()
                                .indexOf(FunctionName("FuncMisComandos")),
                        ].nombre
                            .trim { it <= ' ' }
                            .isNotEmpty()
                    ) {
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()[
                            RenvaTroApplication
                                .getLoginResponse()!!
                                .account()
                                .mainFunctions()
                                .indexOf(FunctionName("FuncMisComandos")),
                        ].nombre
                    } else {
                        getString(2131952394)
                    }
                } catch (e: Exception) {
                    getString(2131952394)
                }
            } else {
                getString(2131952394)
            }
        tvComandos.text = TitleFormatter.capitalizeName(commandsName)
        // State 0 hides an entry, and any other state shows it. Lines further down grey the text
        // for any state other than 1.
        llServicioTecnico.visibility =
            if (sessionState!!.technicalServiceState() != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
        llComandos.visibility =
            if (sessionState!!.commandsState() == 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        if (sessionState!!.technicalServiceState() != 1) {
            tvServicioTecnico.setTextColor(getColor(2131099726))
        }
        if (sessionState!!.commandsState() != 1) {
            tvComandos.setTextColor(getColor(2131099726))
        }
    }

    /**
     * Below API 33 the app must first hold READ_EXTERNAL_STORAGE. Request code 1987 comes back in
     * onRequestPermissionsResult, which calls this method again after a grant. The picker result
     * arrives in onActivityResult under 1889.
     */
    private fun pickImageFromGallery() {
        if (Build.VERSION.SDK_INT < 33 &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                1987,
            )
        } else {
            startActivityForResult(
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                1889,
            )
        }
    }

    /**
     * Takes the last six characters of the trimmed phone. A phone shorter than six characters
     * makes substring throw, and a null phone makes both values null.
     */
    private fun handleLoginResponse(loginResponse: LoginResponse) {
        val cellPhoneNumber = RenvaTroApplication.mAppServerData.phone?.trim { it <= ' ' }
        val cellPhone = cellPhoneNumber?.substring(cellPhoneNumber.length - 6)
        val userServerNumber = RenvaTroApplication.mAppConfigData.accountPhone
        // A response without a user wipes the session and app data. The OK button then sends the
        // NAK broadcast, and the dialog is not cancelable so the user must press it.
        if (loginResponse.user() == null) {
            EventLog().error(resources.getString(2131952426))
            Toast.makeText(this, resources.getString(2131952426), Toast.LENGTH_LONG).show()
            clearSession()
            RenvaTroApplication.instance.clearApplicationData()
            val builder = AlertDialog.Builder(this)
            builder.setMessage(2131952403)
            builder.setCancelable(false).setPositiveButton(2131951643) { _, _ ->
                sendBroadcast(Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"))
            }
            try {
                val alert = builder.create()
                alert.setCanceledOnTouchOutside(false)
                alert.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Throws IllegalStateException when the stored phone was null.
            checkNotNull(cellPhone)
            // Continues only if those last six characters hold no colon and the full number does
            // not contain the text "null". Otherwise it shows the connection-error toast.
            if (!cellPhone.contains(":") && !cellPhoneNumber!!.contains("null")) {
                val app = RenvaTroApplication.instance
                app.setLoginResponse(loginResponse, false)
                app.downloadImages(null)
                app.updateTrackingService()
                val agreement = loginResponse.account().agreement()
                EventLog().setUser(RenvaTroApplication.mAppConfigData.accountId)
                // These loaders get a null listener, so unlike loadModule they do not call
                // onSuccess or onFailure and do not advance the chain.
                MailsLoader().execute(null)
                ModulesLoader().execute(null)
                GeofencesLoader().execute(null)
                restartIfNeeded()
                checkLicense(agreement!!)
                // The first pair holds the phone number and account phone; the second holds the
                // server host and port, used as the state request key.
                val userId = StateKey(cellPhoneNumber, userServerNumber)
                val newId =
                    StateKey(
                        RenvaTroApplication.mAppServerData.ip!!,
                        RenvaTroApplication.mAppServerData.port.toString(),
                    )
                compareStates(userId, newId)
            } else {
                Toast.makeText(this, resources.getString(2131952273), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Registers an upload endpoint for the account and then sends the JPEG at the given path.
     * prepare must be called before send. Success links the image to the user record, failure
     * clears the preview, and SMS fallback queues the messages on the app's SMS queue.
     */
    private fun uploadImage(path: String) {
        val accountNumber = RenvaTroApplication.mAppConfigData.accountId
        uploadConnectionId =
            PacketSender.getInstance().register(
                UploadRequest("/rest/upload/new?search=renvatroMiscFile", accountNumber),
            )
        val uploader: Packet =
            ImageUploadRequest(
                object : PacketListener {
                    override fun onSmsFallback(
                        smsMessages: List<String>,
                        smsNumber: String,
                    ) {
                        RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                    }

                    override fun onSuccess(
                        packetId: String,
                        time: Long,
                        response: String,
                    ) {
                        linkProfileImage()
                    }

                    override fun onFailure(
                        packetId: String,
                        time: Long,
                    ) {
                        ivImage.setImageBitmap(null)
                        Toast.makeText(this@HomeActivity, 2131952022, Toast.LENGTH_SHORT).show()
                    }
                },
                path,
                "image/jpeg",
            )
        Log.d("Photo", path)
        uploader.prepare()
        PacketSender.getInstance().send(uploader, uploadConnectionId)
    }

    private fun compareStates(
        userId: StateKey,
        newId: StateKey,
    ) {
        // Nothing is requested when both keys print the same text.
        if (userId.toString() == newId.toString()) {
            return
        }
        // The request goes to the server in use (host and port); the phone pair is no address.
        requestAccountState(newId)
    }

    /**
     * Clears the back stack first so settings becomes the root screen in the function frame.
     */
    private fun openSettings() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        // The PIN gate applies only when the pin flag is the string "true", the configuration
        // count is exactly 1 and the device reports a secure lock screen. onDenied does nothing,
        // so settings stay closed after a failed check.
        if (RenvaTroApplication.mAppGlobalData.pin != null &&
            RenvaTroApplication.mAppGlobalData.pin == "true" &&
            RenvaTroApplication.instance.configurationCount == 1 &&
            SeguridadFragment.isDeviceSecure(this)
        ) {
            AccessGate.check(
                this,
                object : AccessGate.AccessCallback {
                    override fun onDenied() {
                    }

                    override fun onGranted() {
                        openSettingsFragment(SettingsFragment())
                    }
                },
            )
        } else {
            openSettingsFragment(SettingsFragment())
        }
    }

    /**
     * A resource value of exactly "not_set" turns the warning off. onTabSelected calls this for
     * tab 0 and catches BadTokenException in case the window cannot host a dialog yet.
     */
    private fun showVersionWarning() {
        val message: String = getString(2131952748)
        if (!message.contentEquals("not_set")) {
            val builder = AlertDialog.Builder(this)
            builder.setMessage(message)
            builder.setCancelable(false).setPositiveButton(
                resources.getString(2131951643),
            ) { dialog, _ ->
                dialog.dismiss()
            }
            builder.create().show()
        }
    }

    /**
     * Registers the shared receiver for provider-change broadcasts through ReceiverRegistrar, with
     * the last flag true where the other receivers pass false.
     */
    private fun registerGpsReceiver() {
        stateGPS = LocationProviderIntentReceiver.getInstance()
        ReceiverRegistrar.register(
            this,
            stateGPS,
            IntentFilter("android.location.PROVIDERS_CHANGED"),
            true,
        )
    }

    /**
     * The first On-my-way broadcast replaces the start countdown dialog with the progress dialog.
     * Later broadcasts update the time shown and the pending-send state, or forward image updates.
     */
    private fun registerOnMyWayReceiver() {
        onMyWayReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent,
                ) {
                    try {
                        if (intent.action == "com.renvatro.android.PanicAssistant.ON_MY_WAY_ALARM_BROADCAST") {
                            if (countdownDialog != null) {
                                try {
                                    countdownDialog!!.dismiss()
                                    countdownDialog = null
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            if (onMyWayDialog == null) {
                                showOnMyWayDialog()
                            }
                            val time = intent.getStringExtra("ON_MY_WAY_ALARM_TIME")
                            val trackingDestination =
                                intent.getBooleanExtra("ON_MY_WAY_TRACKING_DESTINATION", false)
                            // An empty time ends the trip: it clears isAlarmRunning and drops the
                            // dialog. A missing extra yields null, not an empty string, so it
                            // takes the update branch instead.
                            if (time == "") {
                                Log.d(TAG, "dismissing timer: ")
                                RenvaTroApplication.instance.isAlarmRunning = false
                                onMyWayDialog?.dismiss()
                                onMyWayDialog = null
                            } else {
                                onMyWayDialog?.setMessage(time)
                                onMyWayDialog?.setSendPending(trackingDestination)
                            }
                        } else if (intent.action == "ON_MY_WAY_IMAGE_BROADCAST") {
                            onMyWayDialog?.onImageUpdate(intent)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.renvatro.android.PanicAssistant.ON_MY_WAY_ALARM_BROADCAST")
        intentFilter.addAction("ON_MY_WAY_IMAGE_BROADCAST")
        ReceiverRegistrar.register(
            this,
            onMyWayReceiver,
            intentFilter,
            false,
        )
    }

    /**
     * Forwards each widget broadcast to handleAlarmIntent, the same path the launch intent takes.
     */
    private fun registerWidgetReceiver() {
        widgetAlarmReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context,
                    intent: Intent,
                ) {
                    handleAlarmIntent(intent)
                }
            }

        val intentFilter = IntentFilter()
        intentFilter.addAction("com.renvatro.android.PanicAssistant.WIDGET_ALARM_BROADCAST")
        ReceiverRegistrar.register(
            this,
            widgetAlarmReceiver,
            intentFilter,
            false,
        )
    }

    /**
     * Builds the On-my-way photo name from the device id and a yyyyMMdd_HHmmss timestamp, for
     * example <deviceId>_<date>_<time>.jpg under SmartPanics. mkdir creates only that last folder.
     */
    private fun createOnMyWayPhotoFile() {
        val photosPath = File("${applicationContext.getExternalFilesDir(null)}/SmartPanics/")
        if (!photosPath.exists()) {
            photosPath.mkdir()
        }

        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale("en_US")).format(Date())
        val prefix = DeviceInfo.getDeviceId(this) + "_"
        val file = File(photosPath, prefix + timeStamp + ".jpg")
        photoFile = file
        photoPath = file.absolutePath
        simplePhotoPath = timeStamp
    }

    /**
     * Wipes app data and the stored license hash, then sends the NAK broadcast.
     */
    private fun declineTerms() {
        RenvaTroApplication.instance.clearApplicationData()
        LicensePrefs.clear()
        sendBroadcast(Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"))
    }

    /**
     * Reports the refused terms to the alarm handler and shows progress until it answers. Success
     * and failure both lead to declineTerms, so the user is signed out whether or not the report
     * arrives.
     */
    private fun sendTermsDeclined() {
        val clientNumber = RenvaTroApplication.instance.nextPacketId()
        llProgress.visible()
        val panicPacketRunnable =
            AlarmPacket(
                object : PacketListener {
                    override fun onSmsFallback(
                        smsMessages: List<String>,
                        smsNumber: String,
                    ) {
                        RenvaTroApplication.instance.smsQueue.enqueue(smsMessages, smsNumber, true)
                    }

                    override fun onSuccess(
                        packetId: String,
                        time: Long,
                        response: String,
                    ) {
                        llProgress.gone()
                        declineTerms()
                    }

                    override fun onFailure(
                        packetId: String,
                        time: Long,
                    ) {
                        llProgress.gone()
                        declineTerms()
                    }
                },
                Date().time,
                "TERMS DECLINED",
                clientNumber,
                0,
                "CLNA",
                DeviceInfo.getDeviceId(this),
                "0",
                "0",
                "0",
                "NULL",
                Math.round(DeviceInfo.getBatteryLevel(this)),
                0,
                "",
                "",
                "",
                "",
                "",
                ", sV",
            )
        // Relies on alarmConnectionId, which initialize registered in onCreate.
        PacketSender.getInstance().send(panicPacketRunnable, alarmConnectionId)
    }

    /**
     * Resizes the photo file at its own path to PHOTO_SIZE on both sides, then broadcasts the path
     * and the timestamp name to the On-my-way service action with the SEND_IMAGE event.
     */
    private fun sendOnMyWayImage() {
        val resizer = ImageResizer(photoPath)
        resizer.resize(AlarmConstants.PHOTO_SIZE, AlarmConstants.PHOTO_SIZE)
        val startIntent = Intent("com.renvatro.android.PanicAssistant.service.impl.OnMyWayService")
        startIntent.putExtra("EVENT", "SEND_IMAGE")
        startIntent.putExtra("PHOTO_PATH", photoPath)
        startIntent.putExtra("SIMPLE_PHOTO_PATH", simplePhotoPath)
        sendBroadcast(startIntent)
    }

    /**
     * Fires BTAlarmReceiver 1 s from now and then every 15*60*1000 = 900000 ms, waking the device.
     * The PendingIntent has the same request code and intent on every call, so each onCreate
     * replaces the earlier schedule instead of adding another.
     */
    private fun scheduleBluetoothAlarm() {
        val mAlarmManager =
            getSystemService(ALARM_SERVICE) as AlarmManager
        val mAlarmPendingIntent =
            PendingIntent.getBroadcast(
                this,
                0,
                Intent(this, BTAlarmReceiver::class.java),
                PendingIntent.FLAG_IMMUTABLE,
            )
        mAlarmManager.setRepeating(
            AlarmManager.RTC_WAKEUP,
            System.currentTimeMillis() + 1000,
            15 * 60 * 1000L,
            mAlarmPendingIntent,
        )
    }

    /**
     * Queues one run of SendMyLocationService that WorkManager holds until a network connection is
     * available.
     */
    private fun enqueueLocationWork() {
        val constraints =
            Constraints
                .Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
        val request =
            OneTimeWorkRequest
                .Builder(SendMyLocationService::class.java)
                .setConstraints(constraints)
        WorkManager.getInstance(this).enqueue(request.build())
    }

    /**
     * Sets the switch and the tracking icon to match hideModeEnabled. Two fixed icons stand for
     * the on and off states.
     */
    private fun updateHideModeViews() {
        getString(2131951657)
        val icon: Int
        if (hideModeEnabled) {
            getString(2131951944)
            btnHideMode.isChecked = true
            icon = 2131231520
        } else {
            btnHideMode.isChecked = false
            icon = 2131231518
        }
        ivTracking.setImageResource(icon)
    }

    /**
     * Queries the account search endpoint, limit 1000, filtered by group id and account id.
     * Example: group 7 and account 42 give the filter
     * [{"property":"GrupoId","value":7},{"property":"CuentaId","value":42}], URL-encoded, followed
     * by the query suffix.
     */
    private fun loadCurrentUser() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val permission = RenvaTroApplication.mAppServerData.ip + ":" + port
        val url =
            (
                permission +
                    "/rest/search/smartpaniccuenta?limit=1000&filter=" +
                    Uri.encode(
                        "[{\"property\":\"GrupoId\",\"value\":" +
                            RenvaTroApplication.mAppConfigData.grupoId +
                            "},{\"property\":\"CuentaId\",\"value\":" +
                            RenvaTroApplication.mAppConfigData.accountId +
                            "}]",
                    )
            ) +
                ServerUrls.getQuerySuffix(false)
        HttpRequest(
            url,
            object : ResponseCallback {
                override fun onResponse(
                    success: Boolean,
                    response: String,
                ) {
                    var userImage: UserImage? = null
                    if (success) {
                        try {
                            val rows = JSONObject(response).getJSONArray("rows")
                            val amount = rows.length()
                            // Picks the first parsed row whose imei equals this device's
                            // identifier. Parse errors are swallowed and leave userImage null, so
                            // no picture is loaded.
                            for (i in 0 until amount) {
                                currentUser = SmartPanicAccount()
                                val jsonObj = rows.getJSONObject(i)
                                if (currentUser!!.parseJson(jsonObj)) {
                                    if (currentUser!!.imei == RenvaTroApplication.instance.getDeviceIdentifier()) {
                                        userImage = UserImage(currentUser)
                                        break
                                    }
                                }
                            }
                        } catch (ex: Exception) {
                        }

                        if (userImage != null) {
                            try {
                                // Stores the user's usui id globally only when a matching row was
                                // found.
                                RenvaTroApplication.mAppGlobalData.setUsuiId(currentUser!!.usuiId!!)
                            } catch (ex: Exception) {
                            }
                        }
                    }

                    if (userImage != null) {
                        // The server picture skips both Picasso caches, so a newly uploaded image
                        // under the same name is fetched again rather than served stale.
                        Picasso
                            .get()
                            .load(ImageUrls.instance.buildGalleryUrl(userImage.imageName))
                            .placeholder(2131231482)
                            .error(2131231482)
                            .networkPolicy(NetworkPolicy.NO_CACHE)
                            .memoryPolicy(MemoryPolicy.NO_CACHE)
                            .into(ivImage)
                    }
                }
            },
            RequestMode.HYBRID,
        ).execute()
    }

    /**
     * Maps an uppercase function title to its fragment. Callers must pass one of the seven titles:
     * for any other value the lateinit stays unset and reading it throws.
     */
    private fun createFunctionFragment(path: String): Fragment {
        lateinit var fragment: Fragment
        if (path == getString(2131952385).uppercase(Locale.getDefault())) {
            fragment = AlarmasFragment()
        } else if (path == getString(2131952792).uppercase(Locale.getDefault())) {
            fragment = DevicesFragment()
        } else if (path == getString(2131952400).uppercase(Locale.getDefault())) {
            fragment = MovilesFragment()
        } else if (path == getString(2131952155).uppercase(Locale.getDefault())) {
            fragment = GrupoFragment()
        } else if (path == getString(2131951654).uppercase(Locale.getDefault())) {
            fragment = CuentasFragment()
        } else if (path == getString(2131952799).uppercase(Locale.getDefault())) {
            fragment = CamarasFragment()
        } else if (path == getString(2131952384).uppercase(Locale.getDefault())) {
            fragment = EnvironmentFragment()
        }
        return fragment
    }

    /**
     * Shrinks the stored file to 300x300 in place, then loads it while skipping Picasso's caches,
     * because profile pictures can reuse one file name.
     */
    private fun showProfileImage() {
        ivImage.setImageBitmap(null)
        ImageResizer(photoAbsolutePath).resize(300, 300)
        val imgFile = File(photoAbsolutePath!!)
        Picasso
            .get()
            .load(imgFile)
            .placeholder(2131231482)
            .error(2131231482)
            .networkPolicy(NetworkPolicy.NO_CACHE)
            .memoryPolicy(MemoryPolicy.NO_CACHE)
            .into(ivImage)
    }

    /**
     * Needs currentUser, because profileImageName dereferences it. Each call also overwrites
     * photoFileName and photoAbsolutePath, which the upload and link steps read later.
     */
    private fun createProfileImageFile(): File {
        val photosPath =
            File(
                RenvaTroApplication.instance.getExternalFilesDir(null).toString() +
                    "/SmartPanics/",
            )
        if (!photosPath.exists()) {
            photosPath.mkdir()
        }
        photoFileName = profileImageName()
        val imageFile = File(photosPath, photoFileName)
        photoAbsolutePath = imageFile.absolutePath
        return imageFile
    }

    /**
     * Accept stores the current license hash and check time and hides the overlay. Cancel asks for
     * confirmation before reporting the refusal through sendTermsDeclined.
     */
    private fun setupTermsButtons() {
        btnOk.setOnClickListener {
            LicensePrefs.saveAcceptedHash(RenvaTroApplication.mAppConfigData.licenseHash)
            RenvaTroApplication.mAppGlobalData.setLicenseCheckTime(System.currentTimeMillis())
            rlTerms.gone()
        }
        btnCancel.setOnClickListener {
            runOnUiThread {
                ConfirmDialog(this, null, getString(2131951687), true, getString(2131952813)) { o ->
                    if (o as Boolean) {
                        sendTermsDeclined()
                    }
                }.show()
            }
        }
    }

    /**
     * Uses account and user ids when both are non-empty, for example "12" and "34" give 12_34.jpg,
     * so the picture keeps a stable name. Otherwise it uses a random UUID name.
     */
    private fun profileImageName(): String {
        val usuiIdCuenta: CharSequence? = currentUser!!.usuiIdCuenta
        if (usuiIdCuenta != null && usuiIdCuenta.length != 0) {
            val usuiId: CharSequence? = currentUser!!.usuiId
            if (usuiId != null && usuiId.length != 0) {
                return currentUser!!.usuiIdCuenta + "_" + currentUser!!.usuiId + ".jpg"
            }
        }
        return UUID.randomUUID().toString() + ".jpg"
    }

    /**
     * Reads the legacy DATA column of the first row. A null uri or a null cursor throws, and the
     * cursor is closed by use.
     */
    private fun getPathFromUri(uri: Uri?): String {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri!!, projection, null, null, null)
        cursor!!.use { c ->
            val columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            c.moveToFirst()
            return c.getString(columnIndex)
        }
    }

    /**
     * Errors and completion are ignored. An empty result leaves the cache empty, so the next
     * updateBannersVisibility call tries the load again.
     */
    private fun loadBanners() {
        val subs =
            object : io.reactivex.observers.DisposableObserver<List<BannerDto>>() {
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

                override fun onNext(items: List<BannerDto>) {
                    if (items.isNotEmpty()) {
                        banners = items.map { BannerMapper.toDomain(it) }
                        showBanners(banners)
                    }
                }
            }

        BannersUseCase(
            io.reactivex.schedulers.Schedulers.io(),
            io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
        ).execute(subs)
    }

    /**
     * Returns the server's display name for a known function title, falling back to the localized
     * default. Group uses a different default string from the one it matches on. An unknown path
     * returns an empty string.
     */
    private fun functionTitle(path: String): String {
        if (path == getString(2131952385).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMisAlarmas")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131952385))
            } catch (e: Exception) {
                Log.w("AlarmasFragment", "No tiene funciones principales, no puedo setear el nombre.")
            }
            return TitleFormatter.capitalizeName(getString(2131952385))
        } else if (path == getString(2131952792).uppercase(Locale.getDefault())) {
            // The devices title comes from the login's home configuration when it is present and
            // non-empty.
            if (!RenvaTroApplication.getLoginResponse()?.homeConfig?.deviceName.isNullOrEmpty()) {
                return RenvaTroApplication.getLoginResponse()!!.homeConfig!!.deviceName
            }
            return TitleFormatter.capitalizeName(getString(2131952792))
        } else if (path == getString(2131952400).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMisMoviles")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131952400))
            } catch (npe: NullPointerException) {
                Log.w("MovilesFragment", "No tiene funciones principales, no puedo setear el nombre.")
            }
            return TitleFormatter.capitalizeName(getString(2131952400))
        } else if (path == getString(2131952155).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMiGrupo")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131952396))
            } catch (npe: NullPointerException) {
                Log.w("GrupoFragment", "No tiene funciones principales, no puedo setear el nombre.")
                return TitleFormatter.capitalizeName(getString(2131952396))
            }
        } else if (path == getString(2131951654).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMisCuentas")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131951654))
            } catch (npe: NullPointerException) {
                Log.w("CuentasFragment", "No tiene funciones principales, no puedo setear el nombre.")
            }
            return TitleFormatter.capitalizeName(getString(2131951654))
        } else if (path == getString(2131952799).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMisCamaras")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131952799))
            } catch (npe: NullPointerException) {
                Log.w("CamarasFragment", "No tiene funciones principales, no puedo setear el nombre.")
            }
            return TitleFormatter.capitalizeName(getString(2131952799))
        } else if (path == getString(2131952384).uppercase(Locale.getDefault())) {
            try {
                val moduleName = FunctionName("FuncMiEntorno")
                val nameFunc =
                    RenvaTroApplication
                        .getLoginResponse()!!
                        .account()
                        .mainFunctions()[
                        RenvaTroApplication
                            .getLoginResponse()!!
                            .account()
                            .mainFunctions()
                            .indexOf(moduleName),
                    ].nombre
                if (nameFunc.isNotEmpty()) {
                    return nameFunc
                }
                return TitleFormatter.capitalizeName(getString(2131952384))
            } catch (npe: NullPointerException) {
                Log.w("MiEntornoFragment", "No tiene funciones principales, no puedo setear el nombre.")
            }
            return TitleFormatter.capitalizeName(getString(2131952384))
        }
        return ""
    }

    /**
     * Links the tabs to the pager and sets the title on every select or reselect. Reselecting the
     * current tab also returns from the function frame to the pager.
     */
    private fun setupViewPager() {
        pagerAdapter = HomePagerAdapter(supportFragmentManager, this)
        viewPager.setListTabsEnabled(pagerAdapter.getEnabledStates())
        viewPager.adapter = pagerAdapter
        mSlidingTabLayout.setupWithViewPager(viewPager)

        mSlidingTabLayout.addOnTabSelectedListener(
            object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Reselecting closes the menu and the function frame and clears the back
                    // stack, which gives a quick way back to the tab's own page.
                    if (llMenuH.isShown || flFunciones.isShown) {
                        llMenuH.visibility = View.GONE
                        flFunciones.visibility = View.GONE
                        viewPager.visibility = View.VISIBLE
                    }
                    refreshBanners()
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                    val selected = pagerAdapter.getPageTitle(tab.position)
                    if (selected == getString(2131952385).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMisAlarmas")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952385))
                            return
                        } catch (e: Exception) {
                            Log.w("AlarmasFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952385))
                        }
                    } else if (selected == getString(2131952792).uppercase(Locale.getDefault())) {
                        if (!RenvaTroApplication.getLoginResponse()?.homeConfig?.deviceName.isNullOrEmpty()) {
                            tvTitle.text = RenvaTroApplication.getLoginResponse()!!.homeConfig!!.deviceName
                            return
                        }
                        tvTitle.text = TitleFormatter.capitalizeName(getString(2131952792))
                    } else if (selected == getString(2131952400).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMisMoviles")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952400))
                            return
                        } catch (npe: NullPointerException) {
                            Log.w("MovilesFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952400))
                        }
                    } else if (selected == getString(2131952155).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMiGrupo")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952396))
                            return
                        } catch (npe: NullPointerException) {
                            Log.w("GrupoFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952396))
                            return
                        }
                    } else if (selected == getString(2131951654).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMisCuentas")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131951654))
                            return
                        } catch (npe: NullPointerException) {
                            Log.w("CuentasFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131951654))
                        }
                    } else if (selected == getString(2131952799).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMisCamaras")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952799))
                            return
                        } catch (npe: NullPointerException) {
                            Log.w("CamarasFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952799))
                        }
                    } else if (selected == getString(2131952384).uppercase(Locale.getDefault())) {
                        try {
                            val moduleName = FunctionName("FuncMiEntorno")
                            val name =
                                RenvaTroApplication
                                    .getLoginResponse()!!
                                    .account()
                                    .mainFunctions()[
                                    RenvaTroApplication
                                        .getLoginResponse()!!
                                        .account()
                                        .mainFunctions()
                                        .indexOf(moduleName),
                                ].nombre
                            if (name.isNotEmpty()) {
                                tvTitle.text = name
                                return
                            }
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952384))
                            return
                        } catch (npe: NullPointerException) {
                            Log.w("MiEntornoFragment", "No tiene funciones principales, no puedo setear el nombre.")
                            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952384))
                        }
                    }
                }

                // Tab 0 also shows the version warning unless the activity is finishing.
                override fun onTabSelected(tab: TabLayout.Tab) {
                    if (tab.position == 0 && !isFinishing) {
                        try {
                            showVersionWarning()
                        } catch (e: WindowManager.BadTokenException) {
                            e.printStackTrace()
                        }
                    }
                    if (llMenuH.isShown || flFunciones.isShown) {
                        llMenuH.visibility = View.GONE
                        showViewPager()
                    }
                    if (supportFragmentManager.backStackEntryCount > 0) {
                        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                    val selected = pagerAdapter.getPageTitle(tab.position)
                    val title = functionTitle(selected.toString())
                    tvTitle.text = title
                    updateBannersVisibility()
                }

                // Leaving the devices tab notifies DevicesFragment through its static
                // onTabChanged.
                override fun onTabUnselected(tab: TabLayout.Tab) {
                    val selected = pagerAdapter.getPageTitle(tab.position)
                    if (getString(2131952792).uppercase(Locale.getDefault()) == selected) {
                        DevicesFragment.onTabChanged()
                    }
                }
            },
        )

        // The TabLayout's first child is the strip that holds the tab views. Each tab is enabled
        // or disabled by the adapter, the first enabled one is selected, and tabs with an empty
        // title are hidden.
        val tabStrip = mSlidingTabLayout.getChildAt(0) as LinearLayout
        var selectFirst = false
        for (i in 0 until mSlidingTabLayout.tabCount) {
            val tab = mSlidingTabLayout.getTabAt(i)
            tab?.setCustomView(pagerAdapter.createTabView(i))
            tabStrip.getChildAt(i).isClickable = pagerAdapter.isTabEnabled(i)
            tabStrip.getChildAt(i).isEnabled = pagerAdapter.isTabEnabled(i)
            if (pagerAdapter.isTabEnabled(i) && !selectFirst) {
                tab!!.select()
                selectFirst = true
            }
            if (pagerAdapter.getPageTitle(i) == "") {
                tabStrip.getChildAt(i).visibility = View.GONE
            }
        }
    }

    /**
     * With noCountdown, On my way and SOS open their maps directly. Otherwise On my way shows its
     * start dialog and SOS goes through onPanicAlarm's PIN gate and countdown. FIRE and ASSISTANCE
     * always go through their handlers, and unknown names are ignored.
     */
    private fun sendAlarm(
        alarm: String,
        noCountdown: Boolean,
    ) {
        when (alarm) {
            "ON MY WAY" -> {
                if (noCountdown) {
                    openOnMyWayMap("")
                } else {
                    val dialog = OnMyWayStartDialog(this, null)
                    countdownDialog = dialog
                    dialog.show()
                }
            }
            "SOS" -> {
                if (noCountdown) {
                    openAlarmMap(alarm)
                } else {
                    onPanicAlarm()
                }
            }
            "FIRE" -> {
                onFireAlarm()
            }
            "ASSISTANCE" -> {
                onAssistanceAlarm()
            }
        }
    }

    /**
     * Swaps the pager for the function frame. Every path that puts a screen into flFunciones calls
     * this.
     */
    private fun showFunctions() {
        viewPager.gone()
        flFunciones.visible()
    }

    private fun initBluetooth() {
        bluetoothLeHelper = BluetoothLeHelper.getInstance(this)
        bluetoothLeHelper.initialize()
    }

    /**
     * Must run first in onCreate. It creates sessionState and registers the alarm connection that
     * later methods dereference, and it hands supportFragmentManager to the messaging service.
     */
    private fun initialize() {
        tabSequence = true
        isRunning = true
        RenvaTroApplication.instance.setMainAppActivity(this)
        subscriptionManager =
            HomeUseCase(
                io.reactivex.schedulers.Schedulers.io(),
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread(),
            )
        alarmConnectionId =
            PacketSender.getInstance().register(
                AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)),
            )
        sessionState = PlanState()
        RenvaTroMessagingService.setFragmentManager(supportFragmentManager)
        locationManager =
            getSystemService(LOCATION_SERVICE) as LocationManager
        navigationDrawerLearned =
            PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "navigation_drawer_learned",
                false,
            )
        BluetoothStatusDetector.start()
    }

    /**
     * Reads push_action from the launch intent. An unknown action returns without opening
     * anything, and an intent without the key is ignored.
     */
    private fun handlePushIntent() {
        try {
            val extras = intent.extras
            if (extras != null && extras.containsKey("push_action")) {
                val action = intent.getStringExtra("push_action")
                if (action != null) {
                    val fragment: Fragment
                    when (action) {
                        "SURVEY" -> {
                            // The survey page comes in the intent (EXTRA_URL, from_activity).
                            fragment = SurveyFragment()
                            fragment.arguments = extras
                        }
                        "START_CHAT" -> {
                            fragment = ChatFragment()
                        }
                        "INBOX_MESSAGE" -> {
                            fragment = InboxFragment()
                        }
                        "EVENT_IM_HERE" -> {
                            fragment = EventosEstoyAquiFragment()
                        }
                        else -> {
                            return
                        }
                    }
                    openPushFragment(fragment)
                }
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Banners are considered only when the fixed signature string contains a given marker and the
     * session's adsMode is BANNER. A first call loads them; later calls just show the cached
     * strip.
     */
    private fun updateBannersVisibility() {
        val signature = "signaturePanicAssistant".lowercase(Locale.ROOT)
        if (signature.contains("wesafe") &&
            sessionState!!.adsMode() == "BANNER"
        ) {
            if (banners.isEmpty()) {
                loadBanners()
            } else {
                vpAdsBanner.visible()
            }
        }
    }

    /**
     * Reads the GPS provider state through the application context's location service.
     */
    private fun isGpsEnabled(): Boolean {
        val locationManager =
            RenvaTroApplication.instance.getSystemService(LOCATION_SERVICE) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Background location is a separate grant only from API 30 (R) on, so older devices never wait
     * for it here.
     */
    private fun needsBackgroundLocation(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !PermissionHelper.hasBackgroundLocationPermission(this)

    /**
     * False once this activity saw the optional request declined, even if PermissionHelper would
     * still ask.
     */
    private fun shouldRequestOptionalPermission(): Boolean =
        PermissionHelper.shouldAskOptionalPermission(this) && !optionalPermissionDeclined

    /**
     * Does nothing when no camera app can take the intent. If creating the file throws
     * NullPointerException, for example with no current user yet, it shows the error toast
     * instead. The result returns under request code 1235.
     */
    private fun takeProfilePicture() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            var imageFile: File?
            try {
                imageFile = createProfileImageFile()
            } catch (e: NullPointerException) {
                e.printStackTrace()
                imageFile = null
            }
            if (imageFile != null) {
                val photoURI =
                    FileProvider.getUriForFile(
                        this,
                        "com.renvatro.android.PanicAssistant.provider",
                        imageFile,
                    )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(intent, 1235)
            } else {
                Toast.makeText(this, getString(2131952022), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * A null or false result counts as declined, just like cancelling, and stops further optional
     * prompts.
     */
    private fun showOptionalPermissionDialog() {
        val dialog =
            ConfirmDialog.show(this, null, resources.getString(2131952513), true, resources.getString(2131951643)) { confirmed ->
                if (confirmed != null && (confirmed as Boolean)) {
                    PermissionHelper.requestOptionalPermission(this)
                } else {
                    optionalPermissionDeclined = true
                }
            }
        dialog.setOnCancelListener { optionalPermissionDeclined = true }
        dialog.show()
        pendingDialog = dialog
    }

    /**
     * Opens the alarm's web page in the function frame with from_activity and EXTRA_URL. The title
     * becomes the configured button name or a localized default, and an unknown alarm type leaves
     * the title as it was.
     */
    override fun onAlarmDetail(
        alarmaModel: AlarmaModel,
        alarm: String,
    ) {
        val fragment: Fragment = AlarmDetailFragment()
        val bundle = Bundle()
        bundle.putString("from_activity", "act_my_alarms")
        bundle.putString("EXTRA_URL", alarmaModel.url())
        fragment.arguments = bundle

        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        replaceFragment(supportFragmentManager, fragment)
        showFunctions()
        mSlidingTabLayout.getTabAt(0)
        llMenuH.gone()
        previousTitle = tvTitle.text.toString()
        tvTitle.text =
            if (alarm == "SOS") {
                if (RenvaTroApplication.mAppConfigData.btnSos.isNotEmpty()) {
                    RenvaTroApplication.mAppConfigData.btnSos
                } else {
                    TitleFormatter.capitalizeName(getString(2131952491))
                }
            } else if (alarm == "FIRE") {
                if (RenvaTroApplication.mAppConfigData.btnFire.isNotEmpty()) {
                    RenvaTroApplication.mAppConfigData.btnFire
                } else {
                    TitleFormatter.capitalizeName(getString(2131952112))
                }
            } else if (alarm == "ASSISTANCE") {
                if (RenvaTroApplication.mAppConfigData.btnAssistance.isNotEmpty()) {
                    RenvaTroApplication.mAppConfigData.btnAssistance
                } else {
                    TitleFormatter.capitalizeName(getString(2131951720))
                }
            } else {
                return
            }
    }

    /**
     * Recreates the activity by finishing it and starting the same intent again whenever the
     * session state asks for it. It runs on resume and after login.
     */
    fun restartIfNeeded() {
        if (sessionState!!.requiresRestart()) {
            val currentIntent = intent
            finish()
            startActivity(currentIntent)
        }
    }

    /**
     * The argument is ignored. The map always opens with the On-my-way codes.
     */
    fun openOnMyWayMap(o: Any?) {
        val intent = Intent(this, MapAlarmsActivity::class.java)
        intent.putExtra("code", RenvaTroApplication.getAlarmCode("ON MY WAY"))
        intent.putExtra("cancelCode", RenvaTroApplication.getCancelCode("ON MY WAY"))
        intent.putExtra("alarm", "ON MY WAY")
        startActivity(intent)
    }

    /**
     * With countdown enabled, a non-cancelable countdown dialog uses the alarm's cancel code, and
     * types other than SOS and FIRE use the assistance code. When the countdown ends, the alarm
     * goes to the map while online or to the offline queue otherwise. With countdown disabled the
     * map opens at once.
     */
    fun triggerAlarm(alarm: String) {
        val listener =
            ResultCallback { o ->
                if (ConnectivityState.isOnline()) {
                    openAlarmMap(o)
                } else {
                    queueOfflineAlarm(o)
                }
            }
        if (alarm == "SOS") {
            if (countdownEnabled) {
                val presetDialog =
                    AlarmCountdownDialog(
                        this,
                        alarm,
                        RenvaTroApplication.mAppConfigData.sosCancelAlarmCode,
                        listener,
                    )
                presetDialog.setCanceledOnTouchOutside(false)
                presetDialog.setCancelable(false)
                presetDialog.show()
                return
            }
        } else if (alarm == "FIRE") {
            if (countdownEnabled) {
                val presetDialog =
                    AlarmCountdownDialog(
                        this,
                        alarm,
                        RenvaTroApplication.mAppConfigData.fireCancelAlarmCode,
                        listener,
                    )
                presetDialog.setCanceledOnTouchOutside(false)
                presetDialog.setCancelable(false)
                presetDialog.show()
                return
            }
        } else if (countdownEnabled) {
            val presetDialog =
                AlarmCountdownDialog(
                    this,
                    alarm,
                    RenvaTroApplication.mAppConfigData.assistanceCancelAlarmCode,
                    listener,
                )
            presetDialog.setCanceledOnTouchOutside(false)
            presetDialog.setCancelable(false)
            presetDialog.show()
            return
        }
        openAlarmMap(alarm)
    }

    /**
     * Marks an alarm as running, which makes handleAlarmIntent ignore widget alarms other than On
     * my way until the receiver clears the flag.
     */
    fun showOnMyWayDialog() {
        RenvaTroApplication.instance.isAlarmRunning = true
        onMyWayDialog =
            OnMyWayDialog(this) { o ->
                openOnMyWayMap(o)
            }
        onMyWayDialog!!.setCanceledOnTouchOutside(false)
        onMyWayDialog!!.setCancelable(false)
        onMyWayDialog!!.show()
    }

    /**
     * Does nothing until a server IP is known. Login runs on IO and reports on the main thread,
     * with the stored name and phone as credentials.
     */
    protected fun refreshLogin(loadingBar: Boolean) {
        if (RenvaTroApplication.mAppServerData.ip != null) {
            val observer =
                object : io.reactivex.observers.DisposableObserver<LoginResponse>() {
                    override fun onError(e: Throwable) {
                        progressDialog?.hide()
                        var error: String?
                        try {
                            error = e.message
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            error = "null"
                        }
                        EventLog().error("Unable to connect to the server, contact your provider. " + error)
                        Toast.makeText(this@HomeActivity, resources.getString(2131952273), Toast.LENGTH_LONG).show()
                    }

                    override fun onComplete() {
                    }

                    override fun onNext(loginResponse: LoginResponse) {
                        progressDialog?.hide()
                        if (loginResponse.user() == null) {
                            EventLog().error(resources.getString(2131952426))
                            Toast
                                .makeText(
                                    this@HomeActivity,
                                    resources.getString(2131952426),
                                    Toast.LENGTH_LONG,
                                ).show()
                            clearSession()
                            RenvaTroApplication.instance.clearApplicationData()
                            val builder = AlertDialog.Builder(this@HomeActivity)
                            builder.setMessage(2131952403)
                            builder.setCancelable(false).setPositiveButton(2131951643) { _, _ ->
                                sendBroadcast(Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"))
                            }
                            try {
                                val alert = builder.create()
                                alert.setCanceledOnTouchOutside(false)
                                alert.show()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            val instance = RenvaTroApplication.instance
                            instance.setLoginResponse(loginResponse, false)
                            instance.downloadImages(null)
                            instance.updateTrackingService()
                            val agreement = loginResponse.account().agreement()
                            EventLog().setUser(RenvaTroApplication.mAppConfigData.accountId)
                            // Starts the module chain with this activity as listener, so onSuccess
                            // and onFailure then walk through tabOrder.
                            loadModule(tabOrder[0])
                            MailsLoader().execute(null)
                            ModulesLoader().execute(null)
                            GeofencesLoader().execute(null)
                            RenvaTroApplication.instance.updatePowerButtonService()
                            restartIfNeeded()
                            checkLicense(agreement!!)
                        }
                        // Every response also goes to handleLoginResponse, which repeats the user
                        // check and the setup and then compares the state keys.
                        handleLoginResponse(loginResponse)
                    }
                }
            val loginUseCase = LoginUseCase(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            loginUseCase.setParams(
                Credentials(
                    RenvaTroApplication.mAppServerData.name,
                    RenvaTroApplication.mAppServerData.phone,
                ),
            )
            loginUseCase.execute(observer)
        }
    }

    /**
     * Opens the compose screen with the alarm model's name, icon, code, colour and icon resource.
     * The title extra is this activity's own title.
     */
    override fun onComposeAlert(alarmaModel: AlarmaModel) {
        val intent = Intent(this, AlertaComposeActivity::class.java)
        intent.putExtra("EXTRA_NAME", alarmaModel.name())
        intent.putExtra("EXTRA_ICON", alarmaModel.icon())
        intent.putExtra("EXTRA_TYPE_ICON", 200)
        intent.putExtra("EXTRA_ALERT_CODE", alarmaModel.alertCode())
        intent.putExtra("EXTRA_COLOR", alarmaModel.color())
        intent.putExtra("EXTRA_TITLE", title)
        intent.putExtra("EXTRA_ICON_RESOURCE", alarmaModel.iconResource())

        startActivity(intent)
    }

    /**
     * Copies the whole picked file into a new profile file through file channels, so the original
     * gallery image stays as it was. IO errors go to the caller, which shows a toast.
     */
    @Throws(IOException::class)
    fun copyImageToProfileFile(currentPhotoPath: String) {
        val fileInputStream = FileInputStream(File(currentPhotoPath))
        val fileOutputStream = FileOutputStream(createProfileImageFile())
        val src = fileInputStream.channel
        val dst = fileOutputStream.channel
        src.transferTo(0L, src.size(), dst)
        fileInputStream.close()
        fileOutputStream.close()
    }

    /**
     * A failed load still moves on to the next module, so one failure does not stop the chain.
     */
    override fun onFailure() {
        loadNextModule()
    }

    /**
     * Logs the tap with the current location, splitting the timestamp into date and time parts. It
     * then starts the camera only if some app can handle the capture intent; the result returns
     * under 1888.
     */
    fun takeOnMyWayPicture() {
        val now = DeviceInfo.currentTimestamp()
        val eventLog = EventLog()
        eventLog.log(
            "ON MY WAY",
            now.substring(0, 8),
            now.substring(8, 14),
            "CLICK TAKE PICTURE",
            RenvaTroApplication.instance.lastLocation(),
            "",
        )
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val queryIntentActivities =
            packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
        if (queryIntentActivities.size > 0) {
            createOnMyWayPhotoFile()
            val photoURI =
                FileProvider.getUriForFile(
                    this,
                    "com.renvatro.android.PanicAssistant.provider",
                    photoFile!!,
                )
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePictureIntent, 1888)
        }
    }

    /**
     * Must run after setContentView, because every lateinit view comes from binding. The
     * layout-mode string chooses between a side menu opened from the nav button ("0") and a footer
     * layout where the nav button opens settings ("1").
     */
    protected open fun bindViews() {
        imgNotifCenter = binding.imgNotifCenter
        mSlidingTabLayout = binding.tabLayout
        buttonNavView = binding.buttonNavView
        tvTitle = binding.tvTitle
        ivTracking = binding.ivTracking
        ivTrackingDistance = binding.ivTrackingDistance
        ivBluetooth = binding.ivBluetooth
        llNotifCenter = binding.llNotifCenter
        llAdditionalMainFunction = binding.llAdditionalMainFunction
        llServicioTecnico = binding.llServicioTecnico
        llComandos = binding.llComandos
        llConfig = binding.llConfig
        tvAdditionalMainFunction = binding.tvAdditionalMainFunction
        ivAdditionalMainFunction = binding.ivAdditionalMainFunction
        tvServicioTecnico = binding.tvServicioTecnico
        tvComandos = binding.tvComandos
        llMenuH = binding.llMenuH
        flFunciones = binding.flFunciones
        btnCerrar = binding.btnCerrar
        ivImage = binding.ivImage
        tvName = binding.tvName
        tvTel = binding.tvTel
        viewPager = binding.viewPager
        llTrackOptHide = binding.llTrackOptHide
        layoutTrackingOptions = binding.layoutTrackingOptions
        btnUpdatePos = binding.btnUpdatePos
        btnHideMode = binding.btnHideMode
        tvLicense = binding.tvLicense
        rlTerms = binding.rlTerms
        btnCancel = binding.btnCancel
        btnOk = binding.btnOk
        llProgress = binding.llProgress
        vpAdsBanner = binding.vpAdsBanner

        // Enables the countdown by default. handleButtonIntent, which runs later in onCreate, can
        // turn it off.
        countdownEnabled = true
        tvName.text = RenvaTroApplication.mAppServerData.name ?: ""
        tvTel.text = RenvaTroApplication.mAppServerData.phone ?: ""

        when (getString(2131952178)) {
            "0" -> {
                buttonNavView.setOnClickListener {
                    llMenuH.visible()
                    if (!flFunciones.isShown) {
                        // The title is saved only when the function frame is not showing, so Back
                        // from the menu can restore the pager's title.
                        savedTitle = tvTitle.text.toString()
                    }
                }
            }
            "1" -> {
                mSlidingTabLayout.gone()
                val footer = binding.footerCustom
                footer.visible()
                footer.setBackgroundColor(Color.WHITE)
                buttonNavView.setPadding(25, 25, 25, 25)
                buttonNavView.setOnClickListener { openSettings() }
                // In footer mode the function frame is placed above the fragAlarm view instead of
                // filling the space below the tabs.
                val params = flFunciones.layoutParams as RelativeLayout.LayoutParams
                params.addRule(RelativeLayout.ABOVE, R.id.fragAlarm)
                flFunciones.layoutParams = params
            }
        }

        ivImage.setOnClickListener { showPhotoSourceDialog() }
    }

    /**
     * Without an assistance alarm code it only shows the connection-error toast. The PIN gate
     * applies when pin is "true", alarmStarts is 1 and the device is secure; denial does nothing.
     */
    override fun onAssistanceAlarm() {
        if (RenvaTroApplication.mAppConfigData.assistanceAlarmCode != null) {
            if (RenvaTroApplication.mAppGlobalData.pin != null &&
                RenvaTroApplication.mAppGlobalData.pin == "true" &&
                RenvaTroApplication.instance.alarmStarts == 1 &&
                SeguridadFragment.isDeviceSecure(this)
            ) {
                AccessGate.check(
                    this,
                    object : AccessGate.AccessCallback {
                        override fun onDenied() {
                        }

                        override fun onGranted() {
                            triggerAlarm("ASSISTANCE")
                        }
                    },
                )
            } else {
                triggerAlarm("ASSISTANCE")
            }
        } else {
            Toast.makeText(this, resources.getString(2131952273), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Loads the modules (1), mails (2) or geofences (3) with this activity as listener. Any other
     * value does nothing, which is where the tabOrder chain ends.
     */
    fun loadModule(module: Int) {
        when (module) {
            1 -> {
                ModulesLoader().execute(this)
                Log.d(TAG, "Loading Modules")
            }
            2 -> {
                MailsLoader().execute(this)
                Log.d(TAG, "Loading Mails")
            }
            3 -> {
                GeofencesLoader().execute(this)
                Log.d(TAG, "Loading Geofences")
            }
        }
    }

    /**
     * Same gating as assistance, but it checks the fire alarm code.
     */
    override fun onFireAlarm() {
        if (RenvaTroApplication.mAppConfigData.fireAlarmCode != null) {
            if (RenvaTroApplication.mAppGlobalData.pin != null &&
                RenvaTroApplication.mAppGlobalData.pin == "true" &&
                RenvaTroApplication.instance.alarmStarts == 1 &&
                SeguridadFragment.isDeviceSecure(this)
            ) {
                AccessGate.check(
                    this,
                    object : AccessGate.AccessCallback {
                        override fun onDenied() {
                        }

                        override fun onGranted() {
                            triggerAlarm("FIRE")
                        }
                    },
                )
            } else {
                triggerAlarm("FIRE")
            }
        } else {
            Toast.makeText(this, resources.getString(2131952273), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Unlike fire and assistance, there is no alarm-code check before gating, so SOS always
     * reaches triggerAlarm once the PIN gate allows it.
     */
    override fun onPanicAlarm() {
        if (RenvaTroApplication.mAppGlobalData.pin != null &&
            RenvaTroApplication.mAppGlobalData.pin == "true" &&
            RenvaTroApplication.instance.alarmStarts == 1 &&
            SeguridadFragment.isDeviceSecure(this)
        ) {
            AccessGate.check(
                this,
                object : AccessGate.AccessCallback {
                    override fun onDenied() {
                    }

                    override fun onGranted() {
                        triggerAlarm("SOS")
                    }
                },
            )
        } else {
            triggerAlarm("SOS")
        }
    }

    /**
     * Checks the SOS alarm code, then shows the On-my-way start dialog, behind the PIN gate when
     * that applies.
     */
    override fun onOnMyWayAlarm() {
        if (RenvaTroApplication.mAppConfigData.sosAlarmCode != null) {
            if (RenvaTroApplication.mAppGlobalData.pin != null &&
                RenvaTroApplication.mAppGlobalData.pin == "true" &&
                RenvaTroApplication.instance.alarmStarts == 1 &&
                SeguridadFragment.isDeviceSecure(this)
            ) {
                AccessGate.check(
                    this,
                    object : AccessGate.AccessCallback {
                        override fun onDenied() {
                        }

                        override fun onGranted() {
                            countdownDialog = OnMyWayStartDialog(this@HomeActivity, null)
                            countdownDialog?.show()
                        }
                    },
                )
            } else {
                val dialog = OnMyWayStartDialog(this, null)
                countdownDialog = dialog
                dialog.show()
            }
        } else {
            Toast.makeText(this, resources.getString(2131952273), Toast.LENGTH_LONG).show()
        }
    }

    override fun onRefreshRequest() {
        refreshState()
    }

    // The alarm-button tab (PanicAlertFragment): an action type of 1 to 4 sends that alarm (the
    // "selected" calls), any other the button's own (the "sent" calls).
    override fun onSosSelected(alarm: AlarmaModel) = onPanicAlarm()

    /**
     * Both the selected and sent variants take the same path as the matching on-screen alarm.
     */
    override fun onFireSelected(alarm: AlarmaModel, letter: String) = onFireAlarm()

    override fun onAssistanceSelected(alarm: AlarmaModel) = onAssistanceAlarm()

    override fun onMyWaySelected(id: Int) = onOnMyWayAlarm()

    override fun onSosSent() = onPanicAlarm()

    override fun onFireSent() = onFireAlarm()

    override fun onAssistanceSent() = onAssistanceAlarm()

    override fun onMyWaySent() = onOnMyWayAlarm()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCheckConfigurationChangeEvent(event: ConfigurationChangeEvent) {
    }

    /**
     * Marks the finished module as loaded in the global data before moving on to the next one.
     */
    override fun onSuccess(module: Int) {
        when (module) {
            1 -> {
                RenvaTroApplication.mAppGlobalData.setModulesLoaded(true)
            }
            2 -> {
                RenvaTroApplication.mAppGlobalData.setMailsLoaded(true)
            }
            3 -> {
                RenvaTroApplication.mAppGlobalData.setGeofencesLoaded(true)
            }
        }
        loadNextModule()
    }

    /**
     * Tracking icons appear only in mode 2. Distance picks the icon: 500 or less, 1500 or less, or
     * more; for example 1200 picks the middle icon.
     */
    fun updateTrackingViews() {
        trackingDistance = TrackingPrefs.distance()
        trackingMode = TrackingPrefs.mode()
        hideModeEnabled = TrackingPrefs.isHidden()

        updateHideModeViews()

        if (trackingMode == 2) {
            ivTrackingDistance.setImageResource(
                if (trackingDistance <= 500) {
                    2131231310
                } else if (trackingDistance <= 1500) {
                    2131231312
                } else {
                    2131231311
                },
            )

            ivTracking.visible()
            ivTrackingDistance.visible()

            // A long press toggles tracking. If tracking is then off (mode 0), hide mode is
            // cleared and one location update is queued; otherwise the hide options open.
            ivTracking.setOnLongClickListener {
                RenvaTroApplication.instance.toggleTracking()
                if (RenvaTroApplication.mAppConfigData.trackingMode == 0) {
                    llTrackOptHide.gone()
                    TrackingPrefs.setHidden(false)
                    enqueueLocationWork()
                } else {
                    llTrackOptHide.visible()
                    layoutTrackingOptions.visible()
                }
                true
            }
        } else {
            ivTracking.gone()
            ivTrackingDistance.gone()
        }
        layoutTrackingOptions.setOnClickListener { layoutTrackingOptions.gone() }
        llMenuH.setOnClickListener { llMenuH.visibility = View.GONE }
        btnHideMode.setOnClickListener {
            hideModeEnabled = !hideModeEnabled
            TrackingPrefs.setHidden(hideModeEnabled)
            layoutTrackingOptions.gone()
            updateHideModeViews()
        }
        btnUpdatePos.setOnClickListener {
            enqueueLocationWork()
            layoutTrackingOptions.gone()
        }
    }

    /**
     * Reads alarm_to_send. While another alarm runs, only On my way gets through. no_countdown
     * defaults to false when missing.
     */
    fun handleAlarmIntent(intent: Intent) {
        if (intent.extras != null) {
            val alarm = intent.extras!!.getString("alarm_to_send")
            if (alarm != null) {
                if (!RenvaTroApplication.instance.isAlarmRunning || alarm == "ON MY WAY") {
                    // Flags the alarm as coming from the widget before sending it, for code that
                    // reads the global data later.
                    RenvaTroApplication.mAppGlobalData.setAlarmFromWidget(true)
                    val noCountdown =
                        if (intent.extras!!.containsKey("no_countdown")) {
                            intent.extras!!.getBoolean("no_countdown")
                        } else {
                            false
                        }
                    sendAlarm(alarm, noCountdown)
                }
            }
        }
    }

    /**
     * Without CALL_PHONE it returns silently instead of asking. A device with no dialer lands in
     * the catch.
     */
    override fun onCallPhone(alarmaModel: AlarmaModel) {
        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CALL_PHONE,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            val callIntent = Intent(Intent.ACTION_CALL)
            callIntent.data = Uri.parse("tel:" + alarmaModel.phone())
            startActivity(callIntent)
        } catch (activityException: ActivityNotFoundException) {
            Log.e("Calling a Phone Number", "Call failed", activityException)
        }
    }

    /**
     * Categories 0 to 4 move the pager to the page that has the matching icon. Category 5 shares
     * category 0's icon but opens the commands screen in the function frame instead.
     */
    override fun onCategorySelected(categoria: Int) {
        val tabIcon =
            when (categoria) {
                0 -> 2131231461
                1 -> 2131231495
                2 -> 2131231483
                3 -> 2131231437
                4 -> 2131231452
                5 -> 2131231461
                else -> -1
            }
        if (tabIcon != -1 && categoria != 5) {
            viewPager.currentItem = pagerAdapter.indexOfIcon(tabIcon)
        }
        if (categoria == 5) {
            replaceFragment(supportFragmentManager, CommandsFragment())
            showFunctions()
            tvTitle.text = TitleFormatter.capitalizeName(getString(2131952394))
        }
    }

    /**
     * Sends the user's JSON, now carrying the new image file name, to the user endpoint
     * host:port/Rest/Usuario/<key> plus the query suffix. Failure clears the preview, and either
     * way a toast reports the result.
     */
    fun linkProfileImage() {
        val port = RenvaTroApplication.mAppServerData.port.toString()
        val host = RenvaTroApplication.mAppServerData.ip
        val url = host + ":" + port + "/Rest/Usuario/" + currentUser!!.usuIdKey
        val credentials = url + ServerUrls.getQuerySuffix(true)

        RenvaTroApplication.mAppConfigData.accountId

        currentUser!!.usucImagen = photoFileName

        val jsonRequest = currentUser!!.jsonLinkImageWithUser
        val linkCallback: ResponseCallback =
            object : ResponseCallback {
                override fun onResponse(
                    success: Boolean,
                    response: String,
                ) {
                    val message: Int
                    if (success) {
                        message = 2131952466
                    } else {
                        ivImage.setImageBitmap(null)
                        message = 2131952022
                    }
                    Toast.makeText(this@HomeActivity, message, Toast.LENGTH_SHORT).show()
                }
            }

        activeHttpRequest =
            GeofencePostRequest(
                credentials,
                "application/json",
                jsonRequest,
                linkCallback,
                RequestMode.HYBRID,
            )

        activeHttpRequest!!.execute()
    }

    /**
     * Logs each key event and then passes it on as usual.
     */
    override fun dispatchKeyEvent(keyEvent: KeyEvent): Boolean {
        Log.i("KEY", "Disparo")
        return super.dispatchKeyEvent(keyEvent)
    }

    /**
     * Request codes: 8889745 is passed to the current pager fragment, 1888 sends the On-my-way
     * photo, 1235 uploads the camera profile picture, and 1889 copies and uploads a gallery pick.
     * A cancelled camera capture under 1235 shows an error toast.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8889745 && resultCode == RESULT_OK) {
            val fragment = pagerAdapter.getFragmentAt(viewPager, viewPager.currentItem)
            fragment?.onActivityResult(requestCode, resultCode, data)
        }

        if (requestCode == 1888 && resultCode == RESULT_OK) {
            val now = DeviceInfo.currentTimestamp()
            val eventLog = EventLog()
            eventLog.log(
                "ON MY WAY",
                now.substring(0, 8),
                now.substring(8, 14),
                "PICTURE TAKEN: $photoPath",
                RenvaTroApplication.instance.lastLocation(),
                "",
            )
            sendOnMyWayImage()
        }

        if (requestCode == 1235 && resultCode == RESULT_OK) {
            showProfileImage()
            val path = photoAbsolutePath
            if (path != null) {
                uploadImage(path)
            }
        } else if (requestCode == 1889 && resultCode == RESULT_OK) {
            if (data != null) {
                val path = getPathFromUri(data.data)
                try {
                    copyImageToProfileFile(path)
                    showProfileImage()
                    val imagePath = photoAbsolutePath
                    if (imagePath != null) {
                        uploadImage(imagePath)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(this, getString(2131952022), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (requestCode == 1235) {
            Toast.makeText(this, getString(2131952022), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Back closes the side menu first. On the pager it exits unless the group page has child
     * entries to pop. In the function frame, an empty back stack returns to the pager with the
     * saved title; otherwise it pops one entry.
     */
    override fun onBackPressed() {
        val fragment = pagerAdapter.getFragmentAt(viewPager, viewPager.currentItem)
        if (llMenuH.isShown) {
            llMenuH.gone()
        } else {
            val fragmentManager: FragmentManager
            if (!flFunciones.isShown) {
                if (fragment !is GrupoFragment) {
                    stopApplication()
                    return
                }
                fragmentManager = fragment.childFragmentManager
                if (fragmentManager.backStackEntryCount <= 0) {
                    stopApplication()
                    return
                }
            } else {
                updateBannersVisibility()
                if (supportFragmentManager.backStackEntryCount <= 0) {
                    showViewPager()
                    supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    tvTitle.text = savedTitle
                    return
                }
                fragmentManager = supportFragmentManager
            }
            fragmentManager.popBackStack()
        }
    }

    /**
     * The order matters: initialize creates state the rest depends on, bindViews needs
     * setContentView, and attach must come before onResume's listenNotifications.
     * handleButtonIntent must follow bindViews for its countdown override to last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHomeBinding.inflate(layoutInflater)

        initialize()
        setupScreen()
        checkGpsEnabled()
        registerWidgetReceiver()
        registerOnMyWayReceiver()
        restoreState(savedInstanceState)

        setContentView(binding.root)

        bindViews()
        attach(this)
        setupTermsButtons()
        updateTrackingViews()
        enqueueLocationWork()
        loadCurrentUser()
        setupViewPager()
        setupSideMenu()
        handleButtonIntent()
        scheduleBluetoothAlarm()
        registerGpsReceiver()
        initBluetooth()
        handlePushIntent()
        updateBannersVisibility()
    }

    /**
     * Cancels the pending upload and link requests and unregisters all three receivers. The upload
     * cancel uses whatever id was registered, or 0 if no upload ever started.
     */
    override fun onDestroy() {
        PacketSender.getInstance().cancel(uploadConnectionId)
        activeHttpRequest?.cancel()
        isRunning = false
        unregisterReceiver(widgetAlarmReceiver)
        unregisterReceiver(onMyWayReceiver)
        unregisterReceiver(notificationReceiver)
        subscriptionManager?.dispose()
        if (alarmManager != null) {
            alarmManager!!.cancel(alarmIntent!!)
        }
        super.onDestroy()
    }

    override fun onKeyUp(
        keyCode: Int,
        keyEvent: KeyEvent,
    ): Boolean {
        Log.i("KEY", "$keyCode - $keyEvent")
        return super.onKeyUp(keyCode, keyEvent)
    }

    /**
     * Stops updates after the first fix when either location permission is held. Without both, it
     * returns and leaves the updates running.
     */
    override fun onLocationChanged(location: Location) {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        locationManager!!.removeUpdates(this)
    }

    /**
     * Does not call setIntent, so the intent property still returns the launch intent while this
     * method reads the new one. A bt_config action opens the button setup screen marked as coming
     * from a notification.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Log.i("PUSH_SERVICE", "onNewIntent")

        try {
            val extras = intent.extras
            if (extras != null && extras.containsKey("push_action")) {
                val action = intent.getStringExtra("push_action")
                if (action != null) {
                    when (action) {
                        "SURVEY" -> {
                            openPushFragment(SurveyFragment().apply { arguments = extras })
                        }
                        "START_CHAT" -> {
                            openPushFragment(ChatFragment())
                        }
                        "INBOX_MESSAGE" -> {
                            openPushFragment(InboxFragment())
                        }
                        "EVENT_IM_HERE" -> {
                            openPushFragment(EventosEstoyAquiFragment())
                        }
                    }
                }
            }
            val bluetoothAction = intent.action
            if (bluetoothAction != null && bluetoothAction == "bt_config") {
                val fragment = BtButtonHomeFragment()
                fragment.arguments = bundleOf("FROM_NOTIFICATION" to true)
                openSettingsFragment(fragment)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses a permission dialog that is still showing, so it does not outlive the paused
     * window. checkPermissions shows it again on the next resume if it is still needed.
     */
    override fun onPause() {
        super.onPause()
        if (pendingDialog != null) {
            if (pendingDialog!!.isShowing) {
                pendingDialog!!.dismiss()
            }
        }
    }

    override fun onProviderDisabled(provider: String) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    /**
     * Only the gallery storage request (1987) is handled. An empty result means the user
     * cancelled; a grant reopens the picker, and a denial offers the settings snackbar.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1987) {
            if (grantResults.size <= 0) {
                Log.i(TAG, "User interaction was cancelled.")
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission granted, updates requested, starting location updates")
                pickImageFromGallery()
            } else {
                showPermissionSnackbar()
            }
        }
    }

    /**
     * Each resume refreshes state, checks for a restart, reopens a pending panic map and asks for
     * missing permissions before the login check.
     */
    override fun onResume() {
        super.onResume()
        refreshState()
        updateTrackingViews()
        restartIfNeeded()
        openPendingPanicMap()
        checkPermissions()
        // Milliseconds since the last successful login, compared with 21600000 further down.
        val timeElapsed =
            System.currentTimeMillis() - RenvaTroApplication.mAppGlobalData.lastLoginTime
        ReceiverRegistrar.register(
            this,
            notificationReceiver,
            IntentFilter("NOTIFICATION_FILTER"),
            false,
        )
        // Refresh the login on the first resume or after six hours
        if (tabSequence || timeElapsed > 21600000L) {
            refreshLogin(false)
        }
        tabSequence = false
        updateBluetoothIcon()
        listenNotifications()

        if (openNotificationsTab) {
            openNotificationsTab = false
            // A flag set through setOpenNotificationsTab is used once here: it selects the page
            // with that icon and is then cleared.
            viewPager.currentItem = pagerAdapter.indexOfIcon(2131231463)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(
            "selected_navigation_drawer_group_position",
            selectedNavigationGroupPosition,
        )
    }

    /**
     * Registers for events only while the activity is started; onStop unregisters.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStatusChanged(
        s: String?,
        i: Int,
        bundle: Bundle?,
    ) {
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    interface FlagCallback {
        fun onResult(value: Boolean)
    }

    /**
     * The static helpers reach the activity through a weak reference that attach sets, so they do
     * not keep a destroyed activity alive. Each helper does nothing when the reference is unset or
     * cleared.
     */
    companion object {
        private var openNotificationsTab = false
        private var activityReference: WeakReference<HomeActivity>? = null
        private val TAG: String = "@-" + HomeActivity::class.java.simpleName

        /**
         * Fragments that should not display banner ads
         */
        private val fragmentsWithoutBanner: List<Class<out Fragment>> =
            listOf(
                SettingsScreenFragment::class.java,
                SettingsTestFragment::class.java,
                ServerFragment::class.java,
                SettingsMyAlarmsFragment::class.java,
                BtButtonListFragment::class.java,
                BtButtonHomeFragment::class.java,
                ConfigurationActivity::class.java,
                SeguridadFragment::class.java,
                SuggestClientFragment::class.java,
                SettingsDetailFragment::class.java,
                SettingsOptionsFragment::class.java,
            )

        /**
         * Called in onCreate. A newer instance replaces the reference to an older one.
         */
        fun attach(activity: HomeActivity) {
            activityReference = WeakReference(activity)
        }

        /**
         * Replaces the function frame without a back-stack entry. A null fragment throws at the !!
         * check.
         */
        fun replaceFragment(
            fragmentManager: FragmentManager,
            fragment: Fragment?,
        ) {
            fragmentManager.beginTransaction().replace(R.id.flFunciones, fragment!!).commit()
        }

        /**
         * Registers a NotifIconListener for the attached activity with NotificationCenterFragment.
         * It runs on every resume.
         */
        @JvmStatic
        fun listenNotifications() {
            val activity = activityReference?.get()
            if (activity != null) {
                NotificationCenterFragment.setListener(NotifIconListener(activity))
            }
        }

        fun getTag(): String = TAG

        /**
         * Lets other components hide the Bluetooth icon without holding an activity reference.
         */
        fun hideBluetoothIcon() {
            val activity = activityReference?.get()
            if (activity != null) {
                activity.ivBluetooth.gone()
            }
        }

        /**
         * Unlike replaceFragment it adds a back-stack entry, so Back pops to the previous screen.
         * Banners hide only when the fragment's exact class is in the list, so subclasses do not
         * match.
         */
        @JvmStatic
        fun addFragment(
            fragmentManager: FragmentManager,
            fragment: Fragment?,
        ) {
            if (fragment == null) {
                return
            }
            val activity = activityReference?.get()
            if (activity != null && fragmentsWithoutBanner.contains(fragment.javaClass)) {
                activity.vpAdsBanner.gone()
            }
            fragmentManager.beginTransaction().replace(R.id.flFunciones, fragment).addToBackStack(null).commit()
        }

        /**
         * Stored statically, so a request made before the activity resumes is applied in the next
         * onResume.
         */
        fun setOpenNotificationsTab(open: Boolean) {
            openNotificationsTab = open
        }

        @JvmStatic
        fun refreshBanners() {
            val activity = activityReference?.get()
            if (activity != null) {
                activity.updateBannersVisibility()
            }
        }

        /**
         * Returns from the function frame to the pager and re-applies the banner visibility rules.
         */
        @JvmStatic
        fun showHome() {
            val activity = activityReference?.get()
            if (activity != null) {
                activity.showViewPager()
                activity.updateBannersVisibility()
            }
        }

        /**
         * Switches the pager to the page with that icon and makes sure the pager, not the function
         * frame, is showing.
         */
        @JvmStatic
        fun showNotificationsTab() {
            val activity = activityReference?.get()
            if (activity != null) {
                activity.viewPager.currentItem = activity.pagerAdapter.indexOfIcon(2131231437)
                activity.showViewPager()
            }
        }
    }
}
