/*
 * Exercises Home's vehicles tab against the test server: markers and their states, the state and
 * vehicle filters, the info card, its actions, parking mode, and the disabled module. Each test
 * logs in, selects the tab by its icon, waits for two markers and then calls settle so that later
 * loads finish before assertions. Every marker carries its Movil as its tag, so marker() and
 * vehicle() find vehicles by name. RecyclerView rows are clicked only after layout() gives the
 * list a fixed size, because view holders exist only for laid-out items. The alarm test changes
 * shared server data and restores it in finally.
 */
package app.vehicles.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Movil;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import features.tvehicles.detail.VehicleDetailMapFragment;
import settings.HomeViewAdapter;
import support.AppRun;

/** Home's vehicles tab against the server replacement: markers, filters, info card, actions, parking mode. */
@RunWith(RobolectricTestRunner.class)
public class VehiclesMapTest {

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; the vehicle update below is made after the server is up.
        AppRun.startServer();
        // Camioneta Ana reports now at 45 km/h (moving); Auto Bruno's last report is old (disabled).
        AppRun.put("/rest/vehicle/302", "{\"fechaHoraGPS\":\"" + now() + "\"}");
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void vehiclesShowWithTheirStateFiltersAndInfoCard() throws Exception {
        VehiclesMapFragment vehicles = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        GoogleMap map = mapOf(vehicles, R.id.map);
        AppRun.waitFor(() -> map.getMarkers().size() == 2);
        settle();
        // getState is read from the Movil tagged on each marker.
        assertEquals(0, vehicle(map, "Camioneta Ana").getState());
        assertEquals(3, vehicle(map, "Auto Bruno").getState());

        // Calls the marker handler directly, as a tap would.
        vehicles.onMarkerClick(marker(map, "Camioneta Ana"));
        View root = vehicles.requireView();
        assertTrue(root.findViewById(R.id.card_info_layout2).isShown());
        assertEquals("Camioneta Ana", ((TextView) root.findViewById(R.id.tv_info_moviles)).getText().toString());

        // State filter: clearing "disabled" drops Auto Bruno.
        root.findViewById(R.id.iv_filter).performClick();
        // Row 3 of the state filter list is the disabled state; clicking it clears that state.
        clickRow(root.findViewById(R.id.listMovilesFilter), 3);
        // Filtering redraws the markers at once, with no wait.
        assertEquals(1, map.getMarkers().size());
        assertEquals("Camioneta Ana", ((Movil) map.getMarkers().get(0).getTag()).getNombre());

        // Vehicle filter: clearing Camioneta Ana (first by line and account) leaves no marker.
        root.findViewById(R.id.iv_close_filtro).performClick();
        // The state filter stays active, so clearing the remaining vehicle here leaves nothing to
        // draw.
        root.findViewById(R.id.iv_filter_moviles).performClick();
        clickRow(root.findViewById(R.id.listMoviles), 0);
        assertEquals(0, map.getMarkers().size());
    }

    /** A vehicle whose last alarm is minutes old is drawn on the map with the alert icon, not the moving one. */
    @Test
    public void vehicleWithARecentAlarmIsDrawnWithTheAlertIcon() throws Exception {
        // A current alarm time makes the vehicle's last alarm minutes old.
        AppRun.put("/rest/vehicle/302", "{\"fechaHoraUltimaAlarma\":\"" + now() + "\"}");
        try {
            // Inside try so the alarm time is restored even when an assertion fails.
            VehiclesMapFragment vehicles = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
            GoogleMap map = mapOf(vehicles, R.id.map);
            AppRun.waitFor(() -> map.getMarkers().size() == 2);
            settle();
            // The Maps stand-in keeps the marker's icon bitmap without a getter.
            Bitmap icon = ReflectionHelpers.getField(ReflectionHelpers.getField(marker(map, "Camioneta Ana"), "icon"), "bitmap");
            // The shadow bitmap's description records the drawable it was decoded from.
            String drawn = shadowOf(icon).getDescription();
            assertTrue(drawn, drawn.contains("drawable/vehicle_alert"));
        } finally {
            // Puts back an old alarm time, so other tests, which may run in any order, do not see
            // a recent alarm.
            AppRun.put("/rest/vehicle/302", "{\"fechaHoraUltimaAlarma\":\"2024-05-01T09:55:00Z\"}");
        }
    }

    @Test
    public void vehicleActionsInfoPositionsRouteAndShare() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        VehiclesMapFragment vehicles = openTab(home);
        GoogleMap map = mapOf(vehicles, R.id.map);
        AppRun.waitFor(() -> map.getMarkers().size() == 2);
        settle();
        vehicles.onMarkerClick(marker(map, "Auto Bruno"));
        View root = vehicles.requireView();

        // Tapping the info card opens the actions card.
        root.findViewById(R.id.card_info_layout).performClick();
        assertTrue(root.findViewById(R.id.card_conf_layout).isShown());
        root.findViewById(R.id.ll_informacion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // hasText searches the whole map_moviles subtree, because the plate's view is not known by
        // id.
        assertTrue(hasText(root.findViewById(R.id.map_moviles), "AB123CD"));

        // Positions puts VehicleDetailMapFragment into map_moviles, and the steps below drive its
        // panel and map.
        root.findViewById(R.id.ll_posiciones).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VehicleDetailMapFragment detail = (VehicleDetailMapFragment) vehicles.getChildFragmentManager().findFragmentById(R.id.map_moviles);
        View panel = detail.requireView();
        GoogleMap route = mapOf(detail, R.id.map);
        panel.findViewById(R.id.btnComenzar).performClick();
        // Starting the route load must draw two markers; the first one sits at the route's start.
        AppRun.waitFor(() -> route.getMarkers().size() == 2);
        LatLng start = route.getMarkers().get(0).getPosition();
        assertEquals(-34.6050, start.latitude, 1e-6);

        // Scrub to the last position, then show all, then play from the start.
        ((SeekBar) panel.findViewById(R.id.seekBarDistance)).setProgress(2);
        // Progress 2 selects the last position, and the camera moves onto it.
        assertEquals(-34.6100, route.getCameraPosition().target.latitude, 1e-6);
        panel.findViewById(R.id.btnAllPositions).performClick();
        // Showing all positions centres between the start and the end: (-34.6050 + -34.6100) / 2 =
        // -34.6075, checked to 1e-3.
        assertEquals(-34.6075, route.getCameraPosition().target.latitude, 1e-3);
        panel.findViewById(R.id.btnPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Play returns the camera to the start, and the visible pause button shows that playback
        // is running.
        assertEquals(start.latitude, route.getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btnPause).getVisibility());

        root.findViewById(R.id.btn_compartir).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        // The chooser wraps the send intent in EXTRA_INTENT, and its text holds the links.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // Both links carry the vehicle's last position to four decimals.
        assertTrue(text, text.contains("https://www.google.com/maps?q=-34.6100,-58.3900"));
        assertTrue(text, text.contains("https://waze.com/ul?q=-34.6100,-58.3900&navigate=yes"));
    }

    @Test
    public void parkingModeIsConfirmedAndWrittenToTheDevice() throws Exception {
        VehiclesMapFragment vehicles = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        GoogleMap map = mapOf(vehicles, R.id.map);
        AppRun.waitFor(() -> map.getMarkers().size() == 2);
        settle();
        vehicles.onMarkerClick(marker(map, "Auto Bruno"));
        RecyclerView parking = vehicles.requireView().findViewById(R.id.listMovilesParking);
        // Without layout, findViewHolderForAdapterPosition would find no holder for row 0.
        layout(parking);
        parking.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.parkingSwitch).performClick();
        // The parking switch asks for confirmation; the positive button commits it.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        AppRun.waitFor(() -> {
            try {
                // Polls device 301 on the server until its parking mode field is 1; a failed
                // request counts as not yet, so polling goes on.
                return AppRun.get("/rest/dispositivomovil/301").contains("\"dis_nmodoestacionamiento\":1");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void withoutAwccTokenTheModuleShowsDisabled() throws Exception {
        // This login has no token for the vehicle service, so the module must show its disabled
        // layout and hide the main one.
        VehiclesMapFragment vehicles = openTab(AppRun.loginAs("Carla Prueba", "5550003"));
        AppRun.waitFor(() -> vehicles.requireView().findViewById(R.id.lay_disabled_module).isShown());
        assertEquals(View.GONE, vehicles.requireView().findViewById(R.id.lay_main).getVisibility());
    }

    /** Selects Home's vehicles tab, as a tap on it does. */
    private static VehiclesMapFragment openTab(HomeActivity home) throws Exception {
        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        int index = adapter.indexOfIcon(R.drawable.ic_remote_mobile_black_24dp);
        pager.setCurrentItem(index);
        // Waits for the page fragment to be resumed, since its view is read right after.
        AppRun.waitFor(() -> adapter.getFragmentAt(pager, index).isResumed());
        return (VehiclesMapFragment) adapter.getFragmentAt(pager, index);
    }

    /**
     * Same approach as the group test: a one-element holder, then an idle so the async callback
     * runs.
     */
    private static GoogleMap mapOf(Fragment fragment, int id) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Both loads (before and after the state thresholds) answer within this time on this machine. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of main-looper idling with 25 ms real sleeps, about 0.5 s, let background
        // answers post back and be handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private static Marker marker(GoogleMap map, String name) {
        // Assumes every marker is tagged with a Movil; failing loudly names the missing vehicle
        // instead of returning null.
        for (Marker m : map.getMarkers()) if (((Movil) m.getTag()).getNombre().equals(name)) return m;
        throw new AssertionError("no marker " + name);
    }

    private static Movil vehicle(GoogleMap map, String name) {
        return (Movil) marker(map, name).getTag();
    }

    private static void layout(View view) {
        // Exact 480×800 specs give the view a definite size whatever its layout params say.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static void clickRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static boolean hasText(View view, String text) {
        // Depth-first search: a TextView matches on substring, and a ViewGroup matches through any
        // descendant.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The current time as the server writes it. */
    private static String now() {
        // Locale.US keeps the digits ASCII, and UTC with a literal Z matches the format the server
        // writes.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return iso.format(new Date());
    }
}
