/*
 * Hosts a WebView that opens a URL from the fragment arguments after filling in its placeholders.
 * onViewCreated reads the URL, then initViews wires the back and home buttons, sets the title and
 * calls loadUrl. loadUrl swaps in the device id, account id, username, token and stored key. When
 * the URL asks for coordinates, loadUrl either loads at once with the last known position or hands
 * off to a settings dialog or a permission request, whose callbacks reload the page. The url field
 * carries the substituted URL between these steps, and waitingForLocationSettings links the dialog
 * to onResume.
 */
package app.webview;

import permissions.DeviceInfo;
import permissions.ServerUrls;

import login.LoginResponse;

import app.photo.PhotoFragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;

import app.alarm.widgets.ConfirmDialog;

import app.location.CurrentLocationHelper;

import alerts.AlertSender;

import preferences.AppPreferences;

import java.lang.reflect.Method;

public class WebViewFragment extends Fragment {
    private static final String TAG = "y";
    /**
     * Holds the URL as last substituted by loadUrl; the coordinate placeholders stay in it
     * whenever the location branch did not load the page, so later callbacks can still replace
     * them.
     */
    private String url;
    /**
     * Set when the user is sent to the location settings screen; onResume checks it, reloads once
     * and clears it.
     */
    private Boolean waitingForLocationSettings = false;
    private String fromActivity;
    private ImageView homeButton;
    private ImageView backButton;
    private RelativeLayout contentLayout;

    private WebViewBase webHelper;
    /**
     * Sends an alert, then loads the page with the coordinates of each new fix; it replaces
     * placeholders in the url field, so the address only changes while that field still holds
     * {latitud} and {longitud}.
     */
    CurrentLocationHelper.LocationListener2 locationListener = new CurrentLocationHelper.LocationListener2() {
        @Override
        public void onNewLocation(Location location) {
            new AlertSender().send("TrackingService triggered by time");
            // For a fix at 1.5, 2.0, "lat={latitud}&lon={longitud}" becomes "lat=1.5&lon=2.0".
            String newUrl = url.replace("{latitud}", String.valueOf(location.getLatitude())).replace("{longitud}", String.valueOf(location.getLongitude()));
            Log.i(TAG, "Open URL: " + newUrl);
            webHelper.loadPage(newUrl, "");
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void initViews(View view){

        homeButton = view.findViewById(R.id.home_button);
        backButton = view.findViewById(R.id.back_button);
        contentLayout = view.findViewById(R.id.main_content);
        // Initialize WebView
        WebView webView = view.findViewById(R.id.webView);

        contentLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(v -> goBack(webView, v));
        homeButton.setOnClickListener(v -> goHome(v));

        // Enable mixed content using reflection to call the method
        try {
            // Any failure in the reflective call is caught and logged, so the rest of the view
            // setup and the page load still run.
            Method setMixedContentMode = WebSettings.class.getMethod("setMixedContentMode", int.class);
            if (setMixedContentMode == null) {
                Log.e("WebSettings", "Error getting setMixedContentMode method");
            } else {
                setMixedContentMode.invoke(webView.getSettings(), 2); // 2 corresponds to MIXED_CONTENT_COMPATIBILITY_MODE
                Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
            }
        } catch(Exception e) {
            Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
        }

        TextView myTextView = view.findViewById(R.id.txtTitle);
        // Must be built before loadUrl, which loads every page through this helper.
        webHelper = new WebViewBase(webView, requireActivity(), contentLayout, null, backButton);

        String title;
        // With arguments present, from_activity must also be present, because equals is called on
        // it; without arguments, the title is the configured alert label, capitalized.
        if (getArguments() != null) {
            fromActivity = getArguments().getString("from_activity");
            if (fromActivity.equals("act_polls") || fromActivity.equals("act_notification_poll")) {
                title = getString(R.string.hola);
            } else if (fromActivity.equals("act_my_alarms")) {
                title = getString(R.string.im_in_danger);
                title = PhotoFragment.capitalizeName(title);
            } else {
                // Falls back to the track-location string when the configured alert label is null
                // or empty.
                if (RenvaTroApplication.mAppConfigData.getBtnAlert() != null && !RenvaTroApplication.mAppConfigData.getBtnAlert().isEmpty()) {
                    title = RenvaTroApplication.mAppConfigData.getBtnAlert();
                } else {
                    title = getString(R.string.track_location);
                }

            }
        } else {
            title = RenvaTroApplication.mAppConfigData.getBtnAlert();
            title = PhotoFragment.capitalizeName(title);
        }
        myTextView.setText(title);

        // Nothing loads when no EXTRA_URL was given; the boolean tells getQuerySuffix whether the
        // URL still lacks a query string.
        if (url != null) {
            loadUrl(url + ServerUrls.getQuerySuffix(!url.contains("?")));
        }

    }

    private boolean isLocationEnabled() {
        // Location counts as enabled when either the GPS or the network provider is on.
        LocationManager locationManager = (LocationManager) RenvaTroApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static void goBack(WebView webView, View v) {
        // Does nothing when the WebView has no history.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private static void goHome(View v) {
        HomeActivity.showHome();
    }

    /**
     * Result of the location-off dialog: true opens the system location settings and arms the
     * reload in onResume; anything else loads the page with 0.0 for both coordinates.
     */
    private void onLocationSettingsResult(Object result) {
        if ((Boolean) result) {
            waitingForLocationSettings = true;
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        } else {
            String newUrl = url.replace("{latitud}", "0.0").replace("{longitud}", "0.0");
            webHelper.loadPage(newUrl, "");
        }
    }

    /**
     * Replaces each placeholder found in the URL, stores the result in the url field and loads it,
     * unless the location branch took over.
     */
    private void loadUrl(String url) {
        backButton.setVisibility(View.INVISIBLE);
        boolean isOk = true;
        // Account placeholders are replaced only when a login response is stored; otherwise they
        // stay in the URL unchanged.
        LoginResponse response = AppPreferences.getLoginResponse();
        if (url.contains("{imei}")) {
            url = url.replace("{imei}", DeviceInfo.getDeviceId(requireContext()));
        }
        if (url.contains("{iduenta}") && response != null) {
            url = url.replace("{iduenta}", String.valueOf(response.getUser().getAccountId()));
        }
        if (url.contains("{username}") && response != null) {
            url = url.replace("{username}", response.getUser().getUsername());
        }
        if (url.contains("{token}") && response != null) {
            url = url.replace("{token}", response.getUser().getToken());
        }
        // The key placeholder is left in place when the stored key is empty.
        if (url.contains("{tel_idKey}") && !AppPreferences.getTelIdKey().isEmpty()) {
            url = url.replace("{tel_idKey}", AppPreferences.getTelIdKey());
        }

        // Coordinates are filled only when both placeholders appear; every branch below clears
        // isOk, so the final load is skipped.
        if (url.contains("{latitud}") && url.contains("{longitud}")) {

            if (!isLocationEnabled()) {
                isOk = false;
                ConfirmDialog dialog = new ConfirmDialog(requireContext(), null, getString(R.string.location_services_not_enabled), true, getString(R.string.ok), this::onLocationSettingsResult);
                dialog.show();
            } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                isOk = false;
                LocationManager locationManager = (LocationManager) RenvaTroApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
                // The passive provider returns a cached fix without starting a new request; with
                // none cached, both coordinates become 0.0.
                Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location == null) {
                    url = url.replace("{latitud}", "0.0").replace("{longitud}", "0.0");
                } else {
                    url = url.replace("{latitud}", String.valueOf(location.getLatitude())).replace("{longitud}", String.valueOf(location.getLongitude()));
                }
                webHelper.loadPage(url, "");
            } else {
                isOk = false;
                // Request code 3000 is matched in onRequestPermissionsResult, which reloads once
                // the user answers.
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3000);
            }
        }

        // Stored even when nothing loads, so the callbacks reuse the substituted URL with its
        // coordinate placeholders still in place.
        this.url = url;
        if (isOk) {
            webHelper.loadPage(url, "");
        }
    }


    @Override
    public void onResume() {
        // Runs on return from the location settings screen; the reload checks the providers again,
        // so the dialog can reappear if location is still off.
        if (waitingForLocationSettings) {
            String newUrl = url;
            loadUrl(url + ServerUrls.getQuerySuffix(!newUrl.contains("?")));
            waitingForLocationSettings = false;
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Default origin, overwritten by initViews when arguments are present.
        fromActivity = "act_my_alerts";
        if (getArguments() != null) {
            // Must be set before initViews, which loads it at the end.
            url = getArguments().getString("EXTRA_URL");
        }
        initViews(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ShowWebViewFragment");
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, fine location, is checked: granted reruns loadUrl on the stored
        // URL, denied loads it with 0.0 for both coordinates.
        if (requestCode == 3000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadUrl(url);
            } else {
                String newUrl = url.replace("{latitud}", "0.0").replace("{longitud}", "0.0");
                webHelper.loadPage(newUrl, "");
            }
        }
    }

}
