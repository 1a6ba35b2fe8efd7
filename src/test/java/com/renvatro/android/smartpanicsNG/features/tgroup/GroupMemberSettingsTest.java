/*
 * Tests a group member's screen as another user's phone sees it. openBruno takes Home to the group
 * tab, waits for the member's marker, and opens his card in the tab's host. The tests then save
 * his tracking settings, try a save after a failed load, create, enable and delete a geofence in
 * three steps, and return a history filter. The server starts from a copy of the seed in which the
 * group flag is switched off. The helpers shown, mapOf, tap and row are shared with other tests:
 * tap refuses views a user couldn't press, and row lays the list out so its holders exist.
 */
package com.renvatro.android.smartpanicsNG.features.tgroup;

import static com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.geofence.CrearGeocercaFragment;
import com.renvatro.android.smartpanicsNG.features.tgroup.location.FiltroUbicacionActivity;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;
import com.renvatro.android.smartpanicsNG.service.impl.TrackingNewService;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import app.groupmap.GroupMapFragment;
import app.groupmap.ModuleHostFragment;
import app.picker.LocationFragment;
import confirmdialog.TrackingSettingsFragment;
import geofence.list.GeofenceListFragment;
import settings.HomeViewAdapter;
import stubs.server.MonitoringServer;
import support.AppRun;

/** Bruno's member screen, seen from Ana's phone: his tracking settings, his geofences, the history filter. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberSettingsTest {

    /**
     * The seed is copied to a temporary file, so the shared seed stays unchanged for other
     * classes.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Bruno's phone and settings are his own, not the group's, so Ana may change them.
        Path seed = Files.createTempFile("seed", ".json");
        // replace works on literal text, so if the seed no longer contains these fragments the
        // copy is identical and the tests run with the group flag still on; both edits change
        // groupEnabled from 1 to 0.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replace("\\\"battcontrol\\\":true,\\\"HBcontrol\\\":false,\\\"groupEnabled\\\":1}",
                        "\\\"battcontrol\\\":true,\\\"HBcontrol\\\":false,\\\"groupEnabled\\\":0}")
                .replace("{\\\"trackingEnabled\\\":2,\\\"groupEnabled\\\":1}", "{\\\"trackingEnabled\\\":2,\\\"groupEnabled\\\":0}"));
        // Set before startServer, so the server reads the edited seed.
        System.setProperty("monitoring.seed", seed.toString());
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
        // Cleared so that later test classes start the server from the default seed.
        System.clearProperty("monitoring.seed");
    }

    /** Home → group tab → Bruno's marker → his card: his member screen, in the tab's host. */
    public static ModuleHostFragment openBruno(HomeActivity home) throws Exception {
        // A new process: the app's image provider, which the system creates with it, and no image loader kept from an earlier run.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        // Picasso keeps a static singleton; clearing it makes the next use build a new loader on
        // this test's application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // This phone is at Av. de Mayo, about a kilometre from Bruno's last report.
        com.renvatro.android.smartpanicsNG.service.impl.TrackingJobsTest.fix(-34.6037, -58.3816, 0);
        // The tab is found by its icon, not by a fixed position, so the test keeps working if tabs
        // are reordered.
        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        int index = adapter.indexOfIcon(R.drawable.ic_sensors);
        pager.setCurrentItem(index);
        ModuleHostFragment host = (ModuleHostFragment) adapter.getFragmentAt(pager, index);
        // The host fills its module container asynchronously, so the test polls until the group
        // map is there.
        AppRun.waitFor(() -> shown(host) instanceof GroupMapFragment);
        GroupMapFragment group = (GroupMapFragment) shown(host);
        GoogleMap map = mapOf(group, R.id.map_container);
        // The image loader delivers its batch after 200 ms of the device's clock.
        AppRun.waitFor(() -> {
            // Each pass advances the looper clock by 250 ms, past the 200 ms batch delay, and the
            // loop repeats until exactly one marker is shown.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return map.getMarkers().size() == 1;
        });
        // The marker click fills the info card, and clicking the card opens the member screen in
        // the same host.
        group.onMarkerClick(map.getMarkers().get(0));
        group.requireView().findViewById(R.id.info_layout).performClick();
        AppRun.waitFor(() -> shown(host) instanceof GroupMemberFragment);
        return host;
    }

    /**
     * Unlike the settings helper of the same name, this one doesn't idle, so callers wrap it in
     * waitFor.
     */
    public static Fragment shown(ModuleHostFragment host) {
        return host.getChildFragmentManager().findFragmentById(R.id.module_container);
    }

    static GoogleMap mapOf(Fragment fragment, int id) {
        // getMapAsync answers through a callback; the array catches the map, and the idle runs the
        // callback. The result is null if the callback never ran.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** A tap as the user makes it: only on a shown, enabled view. */
    public static void tap(View view) {
        // The view's description goes into the message, so a failure names the view that couldn't
        // be tapped.
        assertTrue(view + " not tappable", view.isShown() && view.isEnabled());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Views are bound to positions only after a measure and layout pass; 1080 by 1920 gives
        // the list a full screen. findViewHolderForAdapterPosition returns null for a position
        // that isn't laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void aMembersTrackingSettingsAreSavedAndHisPhoneIsToldToLogIn() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ModuleHostFragment host = openBruno(home);
        tap(shown(host).requireView().findViewById(R.id.llSeguimiento));
        // Loading is done once the progress layout is gone and the save card is shown; reading the
        // form earlier would see defaults.
        AppRun.waitFor(() -> shown(host) instanceof TrackingSettingsFragment
                && shown(host).requireView().findViewById(R.id.rl_progress_layout).getVisibility() == View.GONE
                && shown(host).requireView().findViewById(R.id.saveCard).isShown());
        View form = shown(host).requireView();
        // His settings as the server has them: tracking on, 100 km/h.
        assertTrue(((SwitchCompat) form.findViewById(R.id.scSeguimiento)).isChecked());
        assertEquals("100Km/h", ((TextView) form.findViewById(R.id.tvVelocidad)).getText().toString());
        ((SeekBar) form.findViewById(R.id.sbVelocidad)).setProgress(8);
        // Clearing the list means the loop below sees only services started by this save.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        tap(form.findViewById(R.id.saveCard));
        AppRun.waitFor(() -> text("/rest/smartpanic/202").contains("speedmax\\\":80"));
        // Saving queues an UPDATE_LOGIN push addressed to the member's push token, so his phone
        // reloads its settings.
        AppRun.waitFor(() -> text("/rest/search/p_push_queue").contains("UPDATE_LOGIN") && text("/rest/search/p_push_queue").contains("push-bruno"));
        // This phone's own tracking is left alone.
        for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // No TrackingNewService start for this phone, because the settings changed belong to
            // the member.
            assertFalse(TrackingNewService.class.getName().equals(start.getComponent().getClassName()));
        }
    }

    @Test
    public void aSaveAfterAFailedLoadEndsWithTheFailureToast() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ModuleHostFragment host = openBruno(home);
        // The port is kept, so the server can be restarted where the app already points.
        int port = AppRun.server.port();
        AppRun.server.stop();
        try {
            // The server is gone: his settings don't load, and a save has nothing to build on.
            tap(shown(host).requireView().findViewById(R.id.llSeguimiento));
            AppRun.waitFor(() -> shown(host) instanceof TrackingSettingsFragment
                    && shown(host).requireView().findViewById(R.id.rl_retry_layout).isShown());
            View form = shown(host).requireView();
            tap(form.findViewById(R.id.saveCard));
            // The save gives up before sending, so the progress layout never appears and the
            // search-error toast shows instead.
            assertEquals(View.GONE, form.findViewById(R.id.rl_progress_layout).getVisibility());
            assertEquals(home.getString(R.string.alert_error_search), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarted in finally, so the following tests have a server even if an assertion
            // above fails.
            AppRun.server = MonitoringServer.start(port);
        }
    }

    @Test
    public void aGeofenceIsAddedInThreeStepsEnabledAndDeleted() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ModuleHostFragment host = openBruno(home);
        tap(shown(host).requireView().findViewById(R.id.btnGeocerca));
        AppRun.waitFor(() -> shown(host) instanceof GeofenceListFragment && shown(host).requireView().findViewById(R.id.configureText).isShown());
        tap(shown(host).requireView().findViewById(R.id.addGeofenceButton));
        AppRun.waitFor(() -> shown(host) instanceof CrearGeocercaFragment);
        // Dismisses the dialog that opens with the creation screen; otherwise it would stay over
        // the form during the taps below.
        ShadowDialog.getLatestDialog().dismiss();
        View form = shown(host).requireView();
        EditText name = form.findViewById(R.id.inputName);

        // Step 1: the name (none yet: Siguiente stays off).
        assertFalse(form.findViewById(R.id.btnSiguiente).isEnabled());
        // Three spaces are enough to enable Siguiente, so this step only checks that some text is
        // present; the blank name is refused later, on Agregar.
        name.setText("   ");
        tap(form.findViewById(R.id.btnSiguiente));
        // Step 2: the centre, by address search, and the radius, dragged to 350 m.
        tap(form.findViewById(R.id.btnSearchAddress));
        EditText address = form.findViewById(R.id.input_suggestion);
        address.setText("Plaza de Mayo");
        // Advances the clock by 600 ms so the delayed address search for the typed text runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListView predictions = form.findViewById(R.id.list_predictions);
        AppRun.waitFor(() -> predictions.getAdapter().getCount() == 1);
        predictions.performItemClick(null, 0, 0);
        AppRun.waitFor(() -> form.findViewById(R.id.llStep2).isShown());
        // setProgressInternal is called with fromUser true, so the listener sees a user drag
        // rather than a programmatic change; progress 150 is stored as a radius of 350.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, form.findViewById(R.id.sbDistance), "setProgressInternal",
                ClassParameter.from(int.class, 150), ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
        tap(form.findViewById(R.id.btnSiguiente));
        // Step 3: the type.
        tap(form.findViewById(R.id.rb_inclusion));
        // A blank name is refused; nothing reaches the server.
        tap(form.findViewById(R.id.btnAgregar));
        assertEquals(home.getString(R.string.geocerca_empty_name), ShadowToast.getTextOfLatestToast());
        // The member's IMEI is absent from every geofence, which proves that the refused add sent
        // nothing.
        assertFalse(text("/rest/search/smarttrackgeofense").contains("860000000000002"));
        // The form is still on step 3, so only the name changes before the second add.
        name.setText("Escuela");
        tap(form.findViewById(R.id.btnAgregar));
        AppRun.waitFor(() -> text("/rest/search/smarttrackgeofense").contains("Escuela"));
        String saved = text("/rest/search/smarttrackgeofense");
        assertTrue(saved, saved.contains("\"Radio\":350") && saved.contains("-34.6083") && saved.contains("\"TipoGeo\":\"I\"")
                && saved.contains("\"Imei\":\"860000000000002\""));

        // Back in the list: the new geofence, switched on (registered with the OS) and then deleted.
        AppRun.waitFor(() -> shown(host) instanceof GeofenceListFragment && shown(host).isResumed());
        RecyclerView list = shown(host).requireView().findViewById(R.id.rvGeofence);
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder item = row(list, 0);
        assertEquals("Escuela", ((TextView) item.itemView.findViewById(R.id.geofence_name)).getText().toString());
        // Clearing the list means the wait below finds only the geofence service start caused by
        // this switch.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        tap(item.itemView.findViewById(R.id.geofence_enabled));
        AppRun.waitFor(() -> text("/rest/search/smarttrackgeofense").contains("\"Habilitado\":1"));
        AppRun.waitFor(() -> {
            for (Intent start : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                if ("com.renvatro.android.smartpanicsNG.START_TRACKING_GEOFENCE_SERVICE".equals(start.getAction())) return true;
            }
            return false;
        });
        // Clicking the row brings up the delete control tapped next.
        item.itemView.performClick();
        tap(shown(host).requireView().findViewById(R.id.deleteLayout));
        AppRun.waitFor(() -> !text("/rest/search/smarttrackgeofense").contains("Escuela"));
        // Once the list is empty the configureText hint shows again, the same state the test
        // started from.
        AppRun.waitFor(() -> list.getAdapter().getItemCount() == 0 && shown(host).requireView().findViewById(R.id.configureText).isShown());
    }

    @Test
    public void theHistoryFilterReturnsItsRangeAndLimit() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        ModuleHostFragment host = openBruno(home);
        tap(shown(host).requireView().findViewById(R.id.llHistoricoPosiciones));
        AppRun.waitFor(() -> shown(host) instanceof LocationFragment);
        tap(shown(host).requireView().findViewById(R.id.location_filter));
        // peek leaves the intent queued; AppRun.start builds the filter activity from it so its
        // result can be fed back to Home.
        Intent open = shadowOf(home).peekNextStartedActivityForResult().intent;
        FiltroUbicacionActivity filter = AppRun.start(open);
        ViewGroup options = filter.findViewById(R.id.typeLayout);
        // After a start is picked for a custom range, the start picker still offers every day up to today, its end.
        tap(options.getChildAt(6));
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -5);
        tap(filter.findViewById(R.id.dateFromText));
        // The arguments are year, zero-based month, day, hour and minute.
        AppRun.pick(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0);
        tap(filter.findViewById(R.id.dateFromText));
        DatePickerDialog again = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // %tF prints only year, month and day, so the maximum date is compared by day and not by
        // time of day.
        assertEquals(String.format("%tF", new Date()), String.format("%tF", again.getDatePicker().getMaxDate()));
        again.cancel();
        // Child 3 is the last-hour option that the result below describes.
        tap(options.getChildAt(3));
        tap(filter.findViewById(R.id.filterButton));
        assertTrue(filter.isFinishing());
        Intent result = shadowOf(filter).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
        assertEquals(100, result.getIntExtra("FILTER_LIMIT", 0));
        // 3600000 ms is 60 × 60 × 1000, one hour between the range's start and end.
        assertEquals(3600000L, result.getLongExtra("FILTER_DATE_TO", 0) - result.getLongExtra("FILTER_DATE_FROM", 0));
        assertEquals(filter.getString(R.string.last_hour), result.getStringExtra("FILTER_NAME"));
        // The result goes back to Home as if the filter had returned; Home passes it on to the
        // location screen, whose label then shows the filter name.
        shadowOf(home).receiveResult(open, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(result.getStringExtra("FILTER_NAME"),
                ((TextView) shown(host).requireView().findViewById(R.id.location_filter_text)).getText().toString());
    }
}
