/*
 * Tests the web page screens. ShowWebViewActivity fills the placeholders of its URL template with
 * the user's values and, once a position is known, with its latitude and longitude. With GPS off
 * it first offers the phone's location settings, and a page's camera request is granted only after
 * the user allows it in a dialog. The second test checks that a WebViewFragment built with an
 * address reloads that address after its activity is recreated.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.widgets.ConfirmDialog;
import support.AppRun;
import ui.webview.WebViewFragment;

/** The web page screen: the page's URL gets the user's values and, after the GPS is switched on, the position. */
@RunWith(RobolectricTestRunner.class)
public class ShowWebViewActivityTest {

    /**
     * The page address points at this server's port, so the server must be running before the
     * activity is built.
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
    public void pageGetsTheUserValuesAndThePositionOnceTheGpsIsOn() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        LocationManager location = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off, so the screen has no position and shows the location-settings
        // dialog during setup.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // Each placeholder in braces is meant to be replaced by the screen before loading: user
        // name, token, latitude and longitude.
        String page = "http://127.0.0.1:" + AppRun.server.port() + "/page?u={username}&t={token}&lat={latitud}&lng={longitud}";
        ActivityController<ShowWebViewActivity> controller = Robolectric.buildActivity(ShowWebViewActivity.class,
                new Intent(home, ShowWebViewActivity.class).putExtra("EXTRA_URL", page).putExtra("from_activity", "act_polls")).setup();
        ShowWebViewActivity web = controller.get();

        // GPS off: the screen offers the phone's location settings.
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.positive_btn).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(web).getNextStartedActivity().getAction());

        // Feeds a fix at 19.43, -99.13 through another test class's helper, so the position is
        // known before resume.
        MapAlarmsActivityTest.feedPosition(19.43, -99.13);
        // The page is expected to be loaded again on resume, now with the fed coordinates in the
        // lat and lng values.
        controller.pause().resume();
        String loaded = shadowOf((WebView) web.findViewById(R.id.fra_alerts_webview)).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("u=ana&t=tok-ana-101&lat=19.43&lng=-99.13"));

        // The page asks for the camera: it gets it only once the user allows it.
        String[] granted = {null};
        PermissionRequest camera = new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse(page); }
            @Override public String[] getResources() { return new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}; }
            @Override public void grant(String[] resources) { granted[0] = resources[0]; }
            @Override public void deny() { granted[0] = "denied"; }
        };
        shadowOf((WebView) web.findViewById(R.id.fra_alerts_webview)).getWebChromeClient().onPermissionRequest(camera);
        // No decision is made before the user answers the dialog.
        assertNull(granted[0]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The idle runs whatever the positive button posts, after which grant has been called with
        // the video-capture resource.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, granted[0]);
    }

    /** A page that Home shows by name comes back, with its address, when Android recreates its screen. */
    @Test
    public void aPageShownByNameIsRebuiltWithItsAddress() throws Exception {
        String page = "http://127.0.0.1:" + AppRun.server.port() + "/page";
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The fragment gets its address only through the constructor; commitNow attaches it at
        // once.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WebViewFragment(page)).commitNow();
        // recreate destroys the activity and the fragment manager rebuilds the fragment itself, so
        // the address must come back from what the fragment saved rather than from the
        // constructor.
        host.recreate();
        Fragment rebuilt = host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        String loaded = shadowOf((WebView) rebuilt.requireView().findViewById(R.id.fraAlertsWebview)).getLastLoadedUrl();
        // The loaded URL starts with the address and a query, so the fragment appends parameters
        // to it.
        assertTrue(loaded, loaded.startsWith(page + "?"));
    }
}
