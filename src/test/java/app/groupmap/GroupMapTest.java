/*
 * Drives Home's group tab end to end against the test server, which is started once for the class.
 * Each test logs in, then reaches the module through openTab, which waits until the host's child
 * container holds the group map. mapOf gets the GoogleMap by idling the main looper so that its
 * asynchronous callback runs. Downloads and server calls finish off the main thread, so assertions
 * wait through AppRun.waitFor or a bounded idle-and-sleep loop instead of checking at once. The
 * Picasso singleton is reset before every test, so the image loader is rebuilt for the current
 * app.
 */
package app.groupmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberFragment;
import com.renvatro.android.smartpanicsNG.features.view.CustomSwipeViewPager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.picker.LocationFragment;
import settings.GroupSettings;
import settings.HomeViewAdapter;
import support.AppRun;

/** Home's group tab against the server replacement: member markers, member card, member screen, position history, member list. */
@RunWith(RobolectricTestRunner.class)
public class GroupMapTest {

    @BeforeClass
    public static void server() throws Exception {
        // One server answers every test in the class and is stopped after the last one.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /**
     * Android creates the manifest's content providers (Picasso's among them) before the app; Robolectric tests don't.
     * Image loaders kept from an earlier test's app are dropped, as a new process would.
     */
    @Before
    public void providers() {
        // Clearing the static singleton first makes the next Picasso use build a loader bound to
        // this test's application rather than to an earlier test's.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // Creating the provider runs the start-up step the manifest would trigger before the app
        // starts.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    @Test
    public void membersShowOnTheMapAndOpenTheirScreenAndHistory() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // This phone is at Av. de Mayo, about a kilometre from Bruno's last report.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the fix is simulated, so the fix is delivered as
        // coming from a working provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6037);
        here.setLongitude(-58.3816);
        // The fix carries the current time rather than zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);

        ModuleHostFragment host = openTab(home);
        // module_container holds whichever screen the module currently shows; later steps read it
        // again to detect navigation.
        GroupMapFragment group = (GroupMapFragment) host.getChildFragmentManager().findFragmentById(R.id.module_container);
        GoogleMap map = mapOf(group, R.id.map_container);
        // A marker is added once the member's photo download ends (here with the avatar, as the server has no photo);
        // the image loader hands its results over in batches every 200 ms, so the clock moves on as it would.
        for (int i = 0; i < 200 && map.getMarkers().isEmpty(); i++) {
            // Each round advances the virtual clock 25 ms and sleeps 25 ms of real time, so
            // background downloads progress while the loader's 200 ms batches are delivered; at
            // most 200 rounds, about 5 s of each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // Exactly one marker is expected, and the card below shows that it belongs to the other
        // group member.
        AppRun.waitFor(() -> map.getMarkers().size() == 1);

        // Calls the marker handler directly, as a tap on the marker would, which fills the info
        // card from that marker's member.
        group.onMarkerClick(map.getMarkers().get(0));
        View card = group.requireView();
        assertTrue(card.findViewById(R.id.info_card).isShown());
        assertEquals("Bruno Prueba", ((TextView) card.findViewById(R.id.name_text)).getText().toString());
        // His last report, the server's "2024-05-02T18:30:00".
        assertTrue(((TextView) card.findViewById(R.id.date_text)).getText().toString().endsWith("02/05/2024 18:30"));
        // Distance is filled later from the simulated fix; at about a kilometre it is shown in km.
        AppRun.waitFor(() -> ((TextView) card.findViewById(R.id.distance_text)).getText().toString().contains("km"));

        // The tap replaces the map with the member screen in the same container.
        card.findViewById(R.id.info_layout).performClick();
        AppRun.waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.module_container) instanceof GroupMemberFragment);
        View member = host.getChildFragmentManager().findFragmentById(R.id.module_container).requireView();
        assertEquals("Bruno Prueba", ((TextView) member.findViewById(R.id.groupmember_name)).getText().toString());
        // contains tolerates formatting around the number.
        assertTrue(((TextView) member.findViewById(R.id.tvTel)).getText().toString().contains("5550002"));
        assertTrue(((TextView) member.findViewById(R.id.tvFecha)).getText().toString().endsWith("02/05/2024 18:30"));

        // Opening the position history swaps in LocationFragment, whose own map is then read.
        member.findViewById(R.id.llHistoricoPosiciones).performClick();
        AppRun.waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.module_container) instanceof LocationFragment);
        GoogleMap history = mapOf(host.getChildFragmentManager().findFragmentById(R.id.module_container), R.id.location_map);
        // Two markers are expected for the member's reported positions.
        AppRun.waitFor(() -> history.getMarkers().size() == 2);
    }

    @Test
    public void theListShowsTheGroupAccounts() throws Exception {
        ModuleHostFragment host = openTab(AppRun.loginAs("Ana Prueba", "5550001"));
        // The list button is on the map screen, the container's current fragment.
        host.getChildFragmentManager().findFragmentById(R.id.module_container).requireView().findViewById(R.id.list_button).performClick();
        AppRun.waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.module_container) instanceof GroupListFragment);
        ListView list = host.getChildFragmentManager().findFragmentById(R.id.module_container).requireView().findViewById(R.id.listDispositivos);
        // Waits until the adapter holds both group accounts.
        AppRun.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Loading the list also leaves the stored member count at the same two.
        assertEquals(2, GroupSettings.getMemberCount());
    }

    /** Selects Home's group tab, as a tap on it does: the module opens on the group map. */
    private static ModuleHostFragment openTab(HomeActivity home) throws Exception {
        // The pager's page fragment is looked up through the adapter, not the fragment manager.
        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        // The tab is found by its icon rather than by a fixed position, so tab order does not
        // matter.
        int index = adapter.indexOfIcon(R.drawable.ic_sensors);
        pager.setCurrentItem(index);
        ModuleHostFragment host = (ModuleHostFragment) adapter.getFragmentAt(pager, index);
        // Selecting the page is not enough: the host must also have put the group map into its
        // container.
        AppRun.waitFor(() -> host.getChildFragmentManager().findFragmentById(R.id.module_container) instanceof GroupMapFragment);
        return host;
    }

    private static GoogleMap mapOf(Fragment fragment, int id) {
        // A one-element array lets the lambda store the map, since a captured local variable must
        // be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(id)).getMapAsync(m -> map[0] = m);
        // Idling runs the queued getMapAsync callback; without it map[0] would still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
