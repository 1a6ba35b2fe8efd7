/*
 * Drives Home's environment tab against the test server. With a GPS fix set, the map loads nearby
 * event markers. A like is sent and then taken back, newest-first sorting reorders the list, and
 * share sends a map screenshot. After 60 s of looper time, an event posted straight to the server
 * appears. Two setups run before each test: one resets the image loaders and creates Picasso's
 * provider, the other sets ANDROID_ID and resets the device preferences. Markers are found by the
 * record id of their AlarmItem tag.
 */
package com.renvatro.android.smartpanicsNG.features.environment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.AlarmItem;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import device.DeviceManager;
import device.DevicePrefs;
import permissions.DeviceInfo;
import settings.HomeViewAdapter;
import support.AppRun;

/** Home's environment tab against the server replacement: nearby events, likes, sorting, share, the 60 s refresh. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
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
        // With the static singleton cleared, Picasso builds a new instance for this test's
        // application.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        com.bumptech.glide.Glide.tearDown();
        Robolectric.buildContentProvider(PicassoProvider.class).create();
    }

    /** This phone is Ana's device (860000000000001): a new process of a fresh install reads its ANDROID_ID at start. */
    @Before
    public void thisPhoneIsAnas() {
        Context app = RuntimeEnvironment.getApplication();
        // ANDROID_ID is written first, then DeviceInfo is refreshed, and the device preferences
        // are emptied and their cached instance dropped. Only then does DeviceManager.init run, so
        // it starts from this id alone.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "860000000000001");
        DeviceInfo.refresh();
        app.getSharedPreferences("DEVICE_PREFS", Context.MODE_PRIVATE).edit().clear().commit();
        ReflectionHelpers.setStaticField(DevicePrefs.class, "prefs", null);
        DeviceManager.init(app);
    }

    @Test
    public void nearbyEventsShowAndTakeLikesSortingShareAndRefresh() throws Exception {
        // This phone is at Av. de Mayo.
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-34.6037);
        here.setLongitude(-58.3816);
        here.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and sent through the shadow, as the GPS
        // provider would send it.
        shadowOf(locations).simulateLocation(here);

        CustomSwipeViewPager pager = home.findViewById(R.id.vp1);
        HomeViewAdapter adapter = (HomeViewAdapter) pager.getAdapter();
        // The tab is found by its icon, not by a fixed position.
        int index = adapter.indexOfIcon(R.drawable.ic_environment);
        pager.setCurrentItem(index);
        // The fragment exists only once the pager has shown it; waiting for resumed means its map
        // fragment is in place.
        AppRun.waitFor(() -> adapter.getFragmentAt(pager, index).isResumed());
        EnvironmentFragment environment = (EnvironmentFragment) adapter.getFragmentAt(pager, index);
        // The callback stores the map in a one-element array, and idling the looper delivers the
        // callback.
        GoogleMap[] maps = new GoogleMap[1];
        ((SupportMapFragment) environment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> maps[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        GoogleMap map = maps[0];
        // Both events must be on the map before the test acts on them.
        AppRun.waitFor(() -> event(map, "9001") != null && event(map, "9002") != null);
        View root = environment.requireView();

        // Like, then take the like back: a POST of a new record, then a PUT of that record.
        environment.onMarkerClick(event(map, "9001"));
        root.findViewById(R.id.card_filter_toggle).performClick();
        AppRun.waitFor(() -> ((TextView) root.findViewById(R.id.text_like_count)).getText().toString().equals("1"));
        // After the like, the server's record holds the event's id.
        assertTrue(AppRun.get("/rest/search/eventosinformados").contains("\"evi_iRecId\":\"9001\""));
        root.findViewById(R.id.card_filter_toggle).performClick();
        AppRun.waitFor(() -> root.findViewById(R.id.text_like_count).getVisibility() == View.GONE);
        // Taking the like back leaves the record on the server, with its check field set to 0.
        assertTrue(AppRun.get("/rest/search/eventosinformados").contains("\"evi_iCheck\":\"0\""));

        // Newest first puts the evening's closing on top.
        root.findViewById(R.id.radio_date_newest).performClick();
        assertTrue(firstRowText(root.findViewById(R.id.list_events)).contains("Cierre de sistema"));

        // Share sends a screenshot of the map.
        root.findViewById(R.id.card_share).performClick();
        // The started intent is a chooser, and the share intent is inside it as EXTRA_INTENT.
        Intent shared = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(String.valueOf(shared.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("screenshot.jpg"));

        // A minute later the events are asked for again, and a new one shows.
        post("/rest/reportehistorico", "{\"rec_iid\":\"9003\",\"rec_iidcuenta\":\"102\",\"rec_tfechahora\":\"2024-05-02T09:00:00\",\"rec_calarma\":\"ASALTO\","
                + "\"cod_cdescripcion\":\"Asalto\",\"rec_rlatitud\":\"-34.6060\",\"rec_rlongitud\":\"-58.3850\"}");
        // Moving the main looper 60 s ahead fires the periodic refresh that asks for events again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppRun.waitFor(() -> event(map, "9003") != null);
    }

    private static Marker event(GoogleMap map, String recIid) {
        // Markers whose tag isn't an AlarmItem are skipped; null means no marker has that record
        // id.
        for (Marker m : map.getMarkers()) {
            if (m.getTag() instanceof AlarmItem && ((AlarmItem) m.getTag()).getRecIid().equals(recIid)) return m;
        }
        return null;
    }

    private static String firstRowText(RecyclerView list) {
        // The list is measured and laid out at 480 by 800 first, because
        // findViewHolderForAdapterPosition finds no holder until layout has run.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.descriptionText)).getText().toString();
    }

    private static void post(String path, String json) throws Exception {
        // Adds an event by posting raw JSON straight to the test server, outside the app.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppRun.server.port() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the answer; the code itself is
        // not checked.
        c.getResponseCode();
    }
}
