/*
 * Drives Home's alarm-accounts tab under Robolectric against a local server that all five tests
 * share. openTab finds the tab by its bell icon and waits until it is resumed, and
 * openFirstAccount builds on it to log in and open the first account's panel. Server replies
 * arrive asynchronously, so checks poll: await advances the main looper's clock and the wall clock
 * together, then hands over to AppRun.waitFor. clickRow and rowName force a layout first, because
 * a RecyclerView has no view holders until it is laid out, and shows walks a screen's view tree to
 * decide that server data has arrived.
 */
package accountlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.model.Event;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import settings.HomeViewAdapter;
import support.AppRun;

/** Home's alarm-accounts tab against the server replacement: the list, an account's panel, its modules and commands. */
@RunWith(RobolectricTestRunner.class)
public class AccountsJobsTest {

    /**
     * Runs once for the class rather than before each test, so every test talks to the same server
     * instance.
     */
    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void accountsAreSortedFilteredAndOpenTheirPanel() throws Exception {
        AccountsFragment accounts = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        View root = accounts.requireView();
        RecyclerView list = root.findViewById(R.id.rvCuentas);
        // The account list fills only after a server reply, so the count is polled instead of read
        // at once; this login has two accounts.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // Read before any filter is touched, so this checks the default ordering.
        assertEquals("Casa Centro", rowName(list, 0));

        // The closed lock keeps the accounts in state "0"; pressing it again shows all.
        root.findViewById(R.id.ivCandadoCerrado).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Auto Bruno", rowName(list, 0));
        // His account has no events and nothing sent: its panel offers no history.
        clickRow(list, 0);
        // A fixed wait of about 2 s (8 rounds of 250 ms on both clocks) instead of await: the
        // checks below expect GONE, which would already hold before the panel's server replies
        // arrive.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(250);
        }
        assertEquals(View.GONE, root.findViewById(R.id.btnHistorialEventos).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.btnHistorialComandosEnviados).getVisibility());
        // The panel is closed before the lock is pressed again, so the tap reaches the list and
        // not the panel.
        root.findViewById(R.id.btnCerrarInfo).performClick();
        root.findViewById(R.id.ivCandadoCerrado).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        ((CompoundButton) root.findViewById(R.id.rbFiltroFecha)).setChecked(true);
        assertEquals("Casa Centro", rowName(list, 0));

        clickRow(list, 0);
        assertEquals("Casa Centro", ((TextView) root.findViewById(R.id.labelAccount)).getText().toString());
        View commands = root.findViewById(R.id.btnComandos);
        View history = root.findViewById(R.id.btnHistorialEventos);
        // Both are polled because the commands button and the history button change state only
        // after the account's server data has loaded.
        await(() -> commands.isEnabled() && history.getVisibility() == View.VISIBLE);

        // With the alarm module off the tab shows its disabled notice.
        awcc.AlarmAvailability.setAwcc(0);
        // setupView is called directly so the tab reads the changed flag again without being
        // recreated.
        accounts.setupView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llOpsWarning).getVisibility());
        // The flag is static, so it is set back to 1 for the tests that run after this one.
        awcc.AlarmAvailability.setAwcc(1);
    }

    @Test
    public void eachModuleOfAnAccountOpensItsScreenWithData() throws Exception {
        AccountsFragment accounts = openFirstAccount();
        View root = accounts.requireView();
        root.findViewById(R.id.btnDatosCuenta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView modules = root.findViewById(R.id.modules);
        // The server offers 15 modules: one without profile and one hidden view are dropped.
        await(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() == 13);
        // Listed in module-row order: entry i is the screen class expected after tapping row i.
        // AccountDetailFragment appears at rows 1 and 8, so two modules open the same screen
        // class.
        String[] screens = {"HistoricalEventsFragment", "AccountDetailFragment", "MedicalInfoFragment",
                "RecordingsFragment", "UserGridFragment", "AlarmPanelAccountFragment", "ZoneListFragment",
                "ContactsFragment", "AccountDetailFragment", "EventImagesFragment", "BradeLinFragment",
                "NotificationsFragment", "ScheduleFragment"};
        for (int i = 0; i < screens.length; i++) {
            clickRow(modules, i);
            shadowOf(Looper.getMainLooper()).idle();
            // Module screens go into the tab's own child fragment manager, in viewpager_layout.
            Fragment screen = accounts.getChildFragmentManager().findFragmentById(R.id.viewpager_layout);
            assertNotNull(screens[i], screen);
            assertEquals(screens[i], screen.getClass().getSimpleName());
            // Polls until the screen shows server data, as judged by shows.
            AppRun.waitFor(() -> shows(screen.requireView()));
            // The account's data shows its status ("1"), not its type.
            if (screen instanceof app.accounts.AccountDetailFragment) assertEquals(screen.getString(R.string.label_status) + " 1",
                    ((TextView) screen.requireView().findViewById(R.id.textAccountStatus)).getText().toString());
            // The pop runs synchronously, so the module list is back before the next row is
            // tapped.
            screen.getParentFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void aConfirmedCommandIsSentAndListedAsSent() throws Exception {
        AccountsFragment accounts = openFirstAccount();
        View root = accounts.requireView();
        View commands = root.findViewById(R.id.btnComandos);
        // Clicking while the button is still disabled would do nothing, so the test waits first.
        await(commands::isEnabled);
        commands.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = root.findViewById(R.id.rv_commands);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        clickRow(rows, 0);
        // The confirmation dialog opened by tapping the first command; its positive button sends
        // the command.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positive_btn).performClick();
        View sent = root.findViewById(R.id.llComandoEnviado);
        AppRun.waitFor(() -> sent.getVisibility() == View.VISIBLE);
        // Checks the server's copy, proving the command reached it and was not only marked as sent
        // on screen.
        assertTrue(AppRun.get("/rest/search/p_comandos_ip").contains("\"nombre\":\"Armar\""));

        // The account panel now offers the sent-commands history, which lists it.
        root.findViewById(R.id.btnCerrarInfo).performClick();
        // Reopening the account reloads its panel, which now has a sent command to offer.
        clickRow(root.findViewById(R.id.rvCuentas), 0);
        View sentHistory = root.findViewById(R.id.btnHistorialComandosEnviados);
        AppRun.waitFor(() -> sentHistory.getVisibility() == View.VISIBLE);
        sentHistory.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unlike the module screens, this history replaces Home's main content, so it is looked up
        // in the parent manager's flPrincipalContent.
        Fragment history = accounts.getParentFragmentManager().findFragmentById(R.id.flPrincipalContent);
        assertEquals("SentCommandsFragment", history.getClass().getSimpleName());
        AppRun.waitFor(() -> shows(history.requireView()));
    }

    @Test
    public void theHistorysDateRangeListsOnlyThatRangesEvents() throws Exception {
        AccountsFragment accounts = openFirstAccount();
        View root = accounts.requireView();
        View history = root.findViewById(R.id.btnHistorialEventos);
        await(() -> history.getVisibility() == View.VISIBLE);
        history.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = accounts.getParentFragmentManager().findFragmentById(R.id.flPrincipalContent).requireView();
        ListView rows = screen.findViewById(R.id.eventsList);
        // Four events before any filter is applied.
        AppRun.waitFor(() -> events(rows).size() == 4);

        // 30 April 2024, 00:00 to 23:59: not the 29th's test, nor the 1 May opening and closing.
        screen.findViewById(R.id.filterIcon).performClick();
        ((CompoundButton) screen.findViewById(R.id.rbDateRange)).setChecked(true);
        // Each label tap opens a picker, which AppRun.pick fills in with date and time.
        screen.findViewById(R.id.dateFromLabel).performClick();
        AppRun.pick(2024, Calendar.APRIL, 30, 0, 0);
        screen.findViewById(R.id.dateToLabel).performClick();
        AppRun.pick(2024, Calendar.APRIL, 30, 23, 59);
        screen.findViewById(R.id.acceptDatesCard).performClick();
        // The range from 30 April 00:00 to 23:59 leaves one event.
        AppRun.waitFor(() -> events(rows).size() == 1);
        assertEquals(List.of("Cierre de sistema, zona 2"), events(rows));
    }

    /** An account with programmed mails but no queued ones: its Notifications module lists them and a tap opens one. */
    @Test
    public void anAccountsProgrammedMailOpensWithNoQueuedMails() throws Exception {
        AccountsFragment accounts = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        View root = accounts.requireView();
        RecyclerView list = root.findViewById(R.id.rvCuentas);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The closed lock leaves Auto Bruno, whose notifications are one programmed mail.
        root.findViewById(R.id.ivCandadoCerrado).performClick();
        clickRow(list, 0);
        root.findViewById(R.id.btnDatosCuenta).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView modules = root.findViewById(R.id.modules);
        await(() -> modules.getAdapter() != null && modules.getAdapter().getItemCount() == 13);
        // Row 11 is NotificationsFragment in the module order used above.
        clickRow(modules, 11);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = accounts.getChildFragmentManager().findFragmentById(R.id.viewpager_layout).requireView();
        ListView rows = screen.findViewById(R.id.list);
        // The screen lists three rows for this account.
        AppRun.waitFor(() -> rows.getAdapter().getCount() == 3);
        // Clicks the third row (position 2, id 2) with a null view, so this relies on the screen's
        // item listener not using the view.
        rows.performItemClick(null, 2, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutDetail).getVisibility());
        assertEquals("Informe semanal: auto sin movimiento", ((TextView) screen.findViewById(R.id.labelAsunto)).getText().toString());
    }

    /** The events the history lists, without its date headers. */
    private static List<String> events(ListView rows) {
        List<String> shown = new ArrayList<>();
        // The adapter is checked on every pass, so a list without an adapter yields an empty
        // result instead of throwing, which keeps polling on size safe.
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            Event event = (Event) rows.getAdapter().getItem(i);
            // Header rows are skipped; each event becomes "description, zona N", so a system
            // closing in zone 2 gives "Cierre de sistema, zona 2".
            if (!event.isHeader()) shown.add(event.getDescripcion() + ", zona " + event.getZona());
        }
        return shown;
    }

    /** Ana's accounts tab with the first account's panel open. */
    private static AccountsFragment openFirstAccount() throws Exception {
        AccountsFragment accounts = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        RecyclerView list = accounts.requireView().findViewById(R.id.rvCuentas);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        clickRow(list, 0);
        return accounts;
    }

    private static AccountsFragment openTab(HomeActivity home) throws Exception {
        // The page is found by its bell icon rather than a fixed position, then the test waits
        // until that page's fragment is resumed; the cast fails if that page is not an
        // AccountsFragment.
        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        int index = adapter.indexOfIcon(R.drawable.ic_bell);
        pager.setCurrentItem(index);
        AppRun.waitFor(() -> adapter.getFragmentAt(pager, index).isResumed());
        return (AccountsFragment) adapter.getFragmentAt(pager, index);
    }

    /**
     * Like AppRun.waitFor, with the main looper's clock moving along: the tab retries every second until the
     * server's module list has arrived, and the first Retrofit call of a run takes a few seconds.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 80 rounds of 250 ms, about 20 s on both the looper clock and the wall clock,
        // ending early once the condition holds; AppRun.waitFor then gives the final verdict.
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            Thread.sleep(250);
        }
        AppRun.waitFor(condition);
    }

    /** Tall enough for every row of the module list. */
    private static void layout(View view) {
        // Measures and lays out at exactly 480×2400, so every row gets a view holder; without this
        // findViewHolderForAdapterPosition returns null.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
    }

    private static void clickRow(RecyclerView list, int position) {
        layout(list);
        // Throws if the position has no view holder after layout, for example when it lies past
        // the last row.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String rowName(RecyclerView list, int position) {
        layout(list);
        // The row's name is read from its tv_nombre_alarma text view.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tv_nombre_alarma)).getText().toString();
    }

    /** The screen shows server data: a non-empty list, a drawn schedule or a filled panel field. */
    private static boolean shows(View view) {
        // Checks run in this order and return on the first hit: an adapter view with items, a
        // RecyclerView with items, any WeeklyScheduleView, then a text view matching the pattern.
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
                && ((AdapterView<?>) view).getAdapter().getCount() > 0) return true;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > 0) return true;
        if (view instanceof app.alarm.widgets.WeeklyScheduleView) return true;
        // Both ends of the pattern are .*, so the text only has to contain one of the two literals
        // somewhere.
        if (view instanceof TextView && ((TextView) view).getText().toString().matches(".*(DSC PC1616|0101).*")) return true;
        // Otherwise the search goes depth-first into the children and returns true as soon as one
        // of them shows data.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
