/*
 * Exercises Home after a login against AppRun's per-class server: the tab pager, the side-menu
 * entries, the panic grid's countdown and trip dialogs, the tracking icon and the changed-terms
 * panel. The helpers idle the main looper so that fragment transactions and posted work finish
 * before flFunciones is read. Tests also set app state directly to steer Home down one path:
 * server account records through AppRun.put, security counters, keyguard shadows and the saved
 * terms hash. waitLong polls with real sleeps because the countdown runs in real time.
 * locationWorks counts WorkManager jobs tagged with the location service's class name, which shows
 * whether a position update was queued.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.google.android.material.tabs.TabLayout;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.requestservice.RequestServiceFragment;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;
import com.renvatro.android.smartpanicsNG.service.impl.SendMyLocationService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.widgets.AlarmCountdownDialog;
import app.alarm.widgets.ConfirmDialog;
import app.destination.DestinationTimeDialog;
import license.LicensePrefs;
import notifications.NotificationCenterFragment;
import support.AppRun;
import trackingprefs.TrackingPrefs;

/** Home after login: tabs, side menu, alarm buttons, tracking icon, terms panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /**
     * Idles the main looper first, so that a fragment replaced by a click is committed before
     * flFunciones is read.
     */
    private static Fragment inFunctionArea(HomeActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
    }

    /**
     * Opens the side menu, asserts that it shows, then clicks the entry. It returns the class now
     * in the function area, or null when the area is empty.
     */
    private static Class<?> openFromMenu(HomeActivity home, int entry) {
        home.findViewById(R.id.buttonNavView).performClick();
        assertTrue(home.findViewById(R.id.llMenuH).isShown());
        home.findViewById(entry).performClick();
        Fragment shown = inFunctionArea(home);
        return shown == null ? null : shown.getClass();
    }

    /** Waits on the main looper for real-time timers (the countdown ticks once a second). */
    private static void waitLong(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs at most 600 rounds of 25 ms, about 15 seconds of real time, and idles the looper
        // each round so posted ticks run. It fails with a message if the condition is still false
        // at the end.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private static int locationWorks() throws Exception {
        // Blocks on the WorkManager future and counts the work infos tagged with
        // SendMyLocationService's class name; callers compare this count before and after an
        // action.
        return WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(SendMyLocationService.class.getName()).get().size();
    }

    /** The tabs and their icons follow the login's settings; the header takes the main function's name. */
    @Test
    public void tabsComeFromTheLogin() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        ViewPager pager = home.findViewById(R.id.vp1);
        // The login gives six functions; the loop checks each page title in order and that each
        // tab's custom view has an icon drawable.
        assertEquals(6, tabs.getTabCount());
        String[] titles = {"ALARMAS", "CUENTAS", "MÓVILES", "MÓDULOS", "CÁMARAS", "ENTORNO"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
            assertNotNull(((ImageView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabIv)).getDrawable());
        }
        // Selecting index 2 and idling lets the header follow the selected tab.
        tabs.getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        // "Moviles" is the main function's name in the login; the tab's own label is "Móviles".
        assertEquals("Moviles", ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Each side-menu entry puts its screen in the function area; settings waits behind the lock. */
    @Test
    public void sideMenuEntriesOpenTheirScreens() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // These first two entries need no data from the server.
        assertEquals(NotificationCenterFragment.class, openFromMenu(home, R.id.llNotifCenter));
        assertEquals(RequestServiceFragment.class, openFromMenu(home, R.id.llServicioTecnico));
        // The dealer has no accounts with commands (the server lists none): the spinner stops on the empty list.
        AppRun.put("/rest/cuenta/101", "{\"cue_nllaveul\":0}");
        AppRun.put("/rest/cuenta/102", "{\"cue_nllaveul\":0}");
        assertEquals(app.accounts2.AccountsFragment.class, openFromMenu(home, R.id.llComandos));
        View commands = inFunctionArea(home).requireView();
        // The list is read only after the swipe spinner stops, which marks the end of the account
        // load.
        AppRun.waitFor(() -> !((SwipeRefreshLayout) commands.findViewById(R.id.swipeContainer)).isRefreshing());
        RecyclerView accounts = commands.findViewById(R.id.rvCuentas);
        assertTrue(accounts.isShown());
        assertEquals(0, accounts.getAdapter().getItemCount());
        // Both account records go back to 1 because the other tests in this class share the
        // server.
        AppRun.put("/rest/cuenta/101", "{\"cue_nllaveul\":1}");
        AppRun.put("/rest/cuenta/102", "{\"cue_nllaveul\":1}");
        // With no lock set, settings opens directly into the function area.
        assertEquals(SettingsFragment.class, openFromMenu(home, R.id.llConfig));
        assertTrue(home.findViewById(R.id.flFunciones).isShown());

        // The security settings' choice: biometric lock on, asked before the configuration.
        RenvaTroApplication.getInstance().saveSecurityCounters(0, 0, 0, 1);
        RenvaTroApplication.mAppGlobalData.setPin("true");
        // The keyguard shadow is marked both device-secure and keyguard-secure before the lock is
        // tried.
        KeyguardManager keyguard = home.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        // Opening notification center first leaves a known fragment in the area.
        assertEquals(NotificationCenterFragment.class, openFromMenu(home, R.id.llNotifCenter));
        // With the lock on, clicking settings leaves notification center in place while a
        // BiometricFragment, found by its tag, is added.
        assertEquals(NotificationCenterFragment.class, openFromMenu(home, R.id.llConfig));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("androidx.biometric.BiometricFragment"));
    }

    /** The fire button goes through the countdown to the alarm screen; on my way asks for the trip first. */
    @Test
    public void fireAndOnMyWayButtonsReachTheirDialogs() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // panicGrid finds Home's RecyclerView of alarm buttons; the wait needs more than three
        // children so that positions 1 and 3 both have view holders.
        RecyclerView grid = MapAlarmsActivityTest.panicGrid(home);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 3);
        // Position 1 is the fire button, and it first shows an AlarmCountdownDialog.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof AlarmCountdownDialog);
        // The countdown runs in real time, so waitLong polls until Home starts an activity; by
        // then the dialog has closed.
        waitLong(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertFalse(countdown.isShowing());
        Intent alarm = shadowOf(home).getNextStartedActivity();
        assertEquals(MapAlarmsActivity.class.getName(), alarm.getComponent().getClassName());
        // The alarm intent names the alarm and carries the code and cancel code that the app sets
        // for it.
        assertEquals("FIRE", alarm.getStringExtra("alarm"));
        assertEquals("SPFU", alarm.getStringExtra("code"));
        assertEquals("SPFC", alarm.getStringExtra("cancelCode"));

        // Position 3 is the on-my-way button; it shows DestinationTimeDialog instead of starting
        // an alarm.
        grid.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DestinationTimeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Hide mode, update position now, and a long press on the tracking icon that turns tracking off. */
    @Test
    public void trackingIconControlsTracking() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // Home's own login refresh applies the login's tracking mode; it lands first.
        AppRun.waitFor(() -> RenvaTroApplication.mAppGlobalData.isModulesLoaded());
        View icon = home.findViewById(R.id.ivTracking);
        // With the login's tracking mode applied, the icon starts out GONE.
        assertEquals(View.GONE, icon.getVisibility());
        // Tracking switched on (as the tracking settings do); the next notification refresh shows the icon.
        RenvaTroApplication.getInstance().toggleTracking();
        // Idling after the broadcast lets Home run the refresh that reveals the icon.
        home.sendBroadcast(new Intent("NOTIFICATION_FILTER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icon.getVisibility());

        // The hide-mode click is stored in TrackingPrefs.
        home.findViewById(R.id.btnHideMode).performClick();
        assertTrue(TrackingPrefs.isHidden());
        // Counting before the click means only the job that this click queues is measured,
        // whatever jobs the login left.
        int before = locationWorks();
        home.findViewById(R.id.btnUpdatePos).performClick();
        assertEquals(before + 1, locationWorks());

        // performLongClick returns true when a listener handled the press. Here the press sets the
        // mode to 0, clears hide mode and queues one more location job.
        assertTrue(icon.performLongClick());
        assertEquals(0, TrackingPrefs.mode());
        assertFalse(TrackingPrefs.isHidden());
        assertEquals(before + 2, locationWorks());
    }

    /** Terms that changed since the user accepted show the panel; declining sends CLNA and logs out. */
    @Test
    public void changedTermsShowThePanelAndDecliningLogsOut() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // A stored hash that differs from the current terms makes the next Home treat the terms as
        // changed.
        LicensePrefs.saveAcceptedHash("terms-accepted-earlier");
        // A new Home is started after the hash change, so its start-up check shows the rlTerms
        // panel.
        HomeActivity home = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        View panel = home.findViewById(R.id.rlTerms);
        AppRun.waitFor(panel::isShown);

        // Cancel asks for confirmation, and the positive button confirms the decline.
        home.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        // The server's alarm log is polled until the CLNA entry arrives; a failing request counts
        // as not yet.
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/search/alarms").contains("CLNA");
            } catch (Exception e) {
                return false;
            }
        });
        // The same log also holds the declined-terms entry.
        assertTrue(AppRun.get("/rest/search/alarms").contains("TERMS DECLINED"));
        // The logout shows as a NAK broadcast among all the broadcasts the application has sent.
        AppRun.waitFor(() -> {
            for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.renvatro.android.PanicAssistant.NAK_BROADCAST".equals(sent.getAction())) return true;
            }
            return false;
        });
        // The accepted hash is cleared and the server IP is null, so the saved connection is gone.
        assertEquals("", LicensePrefs.acceptedHash());
        assertNull(RenvaTroApplication.mAppServerData.getIp());
    }
}
