/*
 * Checks the trip-to-destination flow: opening the address screen from Home, choosing a point by
 * moving the map, and managing named favourites. panToDestination brings the screen to a state
 * with a fix, a panned map and a route estimate, and both tests build on that state. The geocoder
 * shadow answers every position with the same street, and one stub server serves the whole class.
 * Timing and fixes come from MapAlarmsActivityTest's static helpers.
 */
package com.renvatro.android.smartpanicsNG.features.alarmonmyway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.OnMyWayService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.alarm.widgets.ConfirmDialog;
import app.destination.DestinationTimeDialog;
import support.AppRun;

/** "On my way" to a destination: Home's trip dialog, the address screen and its favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelectAddressActivityTest.PhoneGeocoder.class)
public class SelectAddressActivityTest {

    /** The phone's geocoder (a platform service, here without a backend): one street for every position. */
    @Implements(Geocoder.class)
    public static class PhoneGeocoder {
        /**
         * Returns the same single address whatever the position or max.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, "Av. de Mayo 100");
            return Collections.singletonList(address);
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        // The server starts once per class here, unlike the alarm tests, which start a new one for
        // every test.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** From Home's trip dialog to the address screen, with a fix and the map panned to Av. de Mayo. */
    private static SelectAddressActivity panToDestination() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // Calls Home's trip handler directly rather than through a button, then opens the address
        // screen from the dialog's card.
        home.onOnMyWayAlarm();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectAddressCard).performClick();
        SelectAddressActivity select = AppRun.next(home);
        MapAlarmsActivityTest.feedPosition(-34.6037, -58.3816);
        // The map listens for the user's pans a second after it is ready.
        for (int i = 0; i < 60; i++) MapAlarmsActivityTest.step();
        ((SupportMapFragment) select.getSupportFragmentManager().findFragmentById(R.id.f_map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.6087, -58.3719), 15f)));
        // The screen is ready once accept is enabled and the estimate ends with "m)", which shows
        // a distance was worked out from the fix to the map centre.
        MapAlarmsActivityTest.waitLong(() -> select.findViewById(R.id.cv_accept).isEnabled()
                && ((TextView) select.findViewById(R.id.tvEstimate)).getText().toString().endsWith("m)"));
        return select;
    }

    @Test
    public void acceptedDestinationStartsTheTripWithRouteAndAddress() throws Exception {
        SelectAddressActivity select = panToDestination();
        assertEquals("Av. de Mayo 100", ((TextView) select.findViewById(R.id.tvAddress)).getText().toString());
        // A long press on accept starts the trip, while a plain tap is used below to save
        // favourites.
        select.findViewById(R.id.cv_accept).performLongClick();

        Intent started;
        // Skips other started services until the trip service is found, and fails if the queue
        // runs out first.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the on-my-way service was not started", started);
        } while (!OnMyWayService.class.getName().equals(started.getComponent().getClassName()));
        assertEquals("DESTINATION_TRACKING", started.getStringExtra("EVENT"));
        assertEquals("Av. de Mayo 100", started.getStringExtra("DESTINATION_TRACKING_ADDRESS"));
        assertEquals(-34.6087, started.getDoubleExtra("DESTINATION_TRACKING_FINAL_LAT", 0), 1e-6);
        // The trip time must be positive, but its exact value is not checked.
        assertTrue(started.getIntExtra("DESTINATION_TIME", 0) > 0);
        assertTrue(select.isFinishing());
    }

    @Test
    public void favouriteIsAddedRenamedSelectedAndDeletedAndADuplicateNameRefused() throws Exception {
        SelectAddressActivity select = panToDestination();
        SupportMapFragment map = (SupportMapFragment) select.getSupportFragmentManager().findFragmentById(R.id.f_map);
        EditText name = select.findViewById(R.id.etNameFav);
        select.findViewById(R.id.btnFavCenter).performClick();
        name.setText("Trabajo");
        select.findViewById(R.id.cv_accept).performClick();
        // A plain tap on accept with the name box filled saves the map centre as a favourite.
        assertEquals("Trabajo", RenvaTroApplication.getInstance().getDestinationAddresses().get(0).getName());

        select.findViewById(R.id.btnFavCenter).performClick();
        // "trabajo " differs from the stored name only in case and a trailing space, and the toast
        // plus the unchanged count show it is still refused.
        name.setText("trabajo ");
        select.findViewById(R.id.cv_accept).performClick();
        assertEquals(select.getString(R.string.favoriteRepeat), ShadowToast.getTextOfLatestToast());
        assertEquals(1, RenvaTroApplication.getInstance().getDestinationAddresses().size());
        // btnCerrar closes the favourite form, so btnFav can open the list.
        select.findViewById(R.id.btnCerrar).performClick();

        select.findViewById(R.id.btnFav).performClick();
        RecyclerView list = select.findViewById(R.id.rv_fav);
        // The list fills asynchronously, so the first row is waited for before its edit button is
        // tapped.
        MapAlarmsActivityTest.waitLong(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnFavEdit).performClick();
        name.setText("Oficina");
        select.findViewById(R.id.cv_accept).performClick();
        assertEquals("Oficina", RenvaTroApplication.getInstance().getDestinationAddresses().get(0).getName());

        // The camera moves away first, so selecting the favourite must move it back for the check
        // to mean anything.
        map.getMapAsync(m -> m.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-34.5592, -58.4156), 15f)));
        MapAlarmsActivityTest.step();
        select.findViewById(R.id.btnFav).performClick();
        MapAlarmsActivityTest.waitLong(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the asynchronous map callback hand the latitude back out.
        // waitLong polls until it is no longer 0.
        double[] centre = new double[1];
        map.getMapAsync(m -> centre[0] = m.getCameraPosition().target.latitude);
        MapAlarmsActivityTest.waitLong(() -> centre[0] != 0);
        assertEquals(-34.6087, centre[0], 1e-6);

        select.findViewById(R.id.btnFav).performClick();
        MapAlarmsActivityTest.waitLong(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnFavDelete).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive_btn).performClick();
        assertTrue(RenvaTroApplication.getInstance().getDestinationAddresses().isEmpty());
    }
}
