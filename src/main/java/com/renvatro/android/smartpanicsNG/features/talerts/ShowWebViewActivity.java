/*
 * Shows a web page, whose address comes from the EXTRA_URL intent extra, inside a WebView driven
 * by WebViewBase, under a header title picked from the caller's from_activity extra or the login
 * configuration. initViews appends a query suffix to the address and hands it to
 * loadUrlWithPlaceholders, which fills device, session and location tokens and then loads the
 * page. When the page needs coordinates but location is off or not permitted, the load is
 * deferred. The partly filled address is kept in the url field, and onLocationChecked,
 * onRequestPermissionsResult or onResume (after a trip to location settings) finishes the load.
 * The url field is therefore shared state that each pass rewrites.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvatro.android.PanicAssistant.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.webview.WebViewBase;

import base.BaseActivity;

import preferences.AppPreferences;

import app.alarm.widgets.ConfirmDialog;

import app.location.CurrentLocationHelper;

import login.LoginResponse;

import alerts.AlertSender;

import permissions.DeviceInfo;
import permissions.ServerUrls;

public class ShowWebViewActivity extends BaseActivity {

  private static final String TAG = ShowWebViewActivity.class.getSimpleName();

  private WebViewBase webViewBase;
  private RelativeLayout webContainer;
  private String fromActivity;
  private String url;
  private Button closeButton;
  /**
   * Set only when the user accepts the GPS dialog and is sent to system location settings;
   * onResume uses it to rebuild and reload the page once on return.
   */
  private Boolean locationSettingsOpened = false;

  @SuppressLint("SetJavaScriptEnabled")
  private void initViews() {
    closeButton = findViewById(R.id.fra_alerts_btn_close_webview);
    webContainer = findViewById(R.id.fra_alerts_view_web);
    final WebView wb = findViewById(R.id.fra_alerts_webview);
    // Configurar para permitir contenido mixto (HTTP/HTTPS)
    try {
      // Looked up by reflection, so a lookup or call failure lands in the catch block and leaves
      // the WebView's default mixed-content handling in place.
      java.lang.reflect.Method setMixedContentModeMethod = WebSettings.class.getMethod("setMixedContentMode", int.class);
      if (setMixedContentModeMethod != null) {
        // MIXED_CONTENT_COMPATIBILITY_MODE = 2 (permite HTTP y HTTPS mezclados)
        setMixedContentModeMethod.invoke(wb.getSettings(), 2);
        Log.i("WebSettings", "Successfully set MIXED_CONTENT_COMPATIBILITY_MODE");
      } else {
        Log.e("WebSettings", "Error getting setMixedContentMode method");
      }
    } catch (Exception e) {
      Log.e("WebSettings", "Error calling setMixedContentMode: " + e.getMessage(), e);
      // Continuar sin esta configuración si falla (el error no es crítico)
    }
    TextView header = findViewById(R.id.act_event_estaqui_txt_title);
    // The colour is a string resource parsed at runtime; a value Color.parseColor cannot read
    // throws IllegalArgumentException here.
    header.setTextColor(Color.parseColor(getString(R.string.text_color)));

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        onBackPressed();
      }
    });

    // Must exist before the load at the end of this method, since every load path goes through
    // webViewBase.loadPage.
    webViewBase = new WebViewBase(wb, this, webContainer, null, null);

    String titleTxt;
    // With the extra, polls and poll notifications get the surveys title and my-alarms gets its
    // own; other callers use the configured title unless it is null or empty. Without the extra,
    // only a null title falls back, so an empty one is kept.
    if (getIntent().hasExtra("from_activity")) {
      fromActivity = getIntent().getStringExtra("from_activity");
      if (fromActivity.equals("act_polls") || fromActivity.equals("act_notification_poll")) {
        titleTxt = getString(R.string.encuestas).toUpperCase();
      } else if (fromActivity.equals("act_my_alarms")) {
        titleTxt = getString(R.string.my_alarms).toUpperCase();
      } else {
        if (RenvaTroApplication.getLoginResponse().config().getTitle() == null || RenvaTroApplication.getLoginResponse().config().getTitle().isEmpty()) {
          titleTxt = getString(R.string.utilities).toUpperCase();
        } else {
          titleTxt = RenvaTroApplication.getLoginResponse().config().getTitle();
        }
      }
    } else {
      titleTxt = RenvaTroApplication.getLoginResponse().config().getTitle() == null
          ? getString(R.string.utilities).toUpperCase()
          : RenvaTroApplication.getLoginResponse().config().getTitle().toUpperCase();
    }
    header.setText(titleTxt);

    // Agregar parámetros solo si no están ya incluidos
    String urlWithParams = url + ServerUrls.getQuerySuffix(!url.contains("?"));
    loadUrlWithPlaceholders(urlWithParams);
  }

  /**
   * Location counts as enabled when either the GPS or the network provider is on; the passive
   * provider used later is not checked.
   */
  private boolean isLocationEnabled() {
    LocationManager lm = (LocationManager) RenvaTroApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * ConfirmDialog callback; accepted is cast to Boolean. On accept the load waits for onResume. On
   * decline it loads the stored url with 0.0 for both coordinates.
   */
  private void onLocationChecked(Object accepted) {
    if ((Boolean) accepted) {
      locationSettingsOpened = true;
      startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    } else {
      String urlLoad = url.replace("{latitud}", "0.0").replace("{longitud}", "0.0");

      webViewBase.loadPage(urlLoad, "");
    }
  }

  /**
   * Tokens are replaced in order. Session tokens stay literal when no login response is stored,
   * and {tel_idKey} stays when the key is empty. Example:
   * "p?u={username}&la={latitud}&lo={longitud}" with location off fills the username, shows the
   * dialog, stores the address with both location tokens and loads nothing yet.
   */
  private void loadUrlWithPlaceholders(String url) {
    LoginResponse userSession = AppPreferences.getLoginResponse();
    String urlLoad = url;
    if (urlLoad.contains("{imei}")) {
      urlLoad = urlLoad.replace("{imei}", DeviceInfo.getDeviceId(this));
    }
    if (urlLoad.contains("{iduenta}")) {
      if (userSession != null)
        urlLoad = urlLoad.replace("{iduenta}", String.valueOf(userSession.getUser().getAccountId()));
    }
    if (urlLoad.contains("{username}")) {
      if (userSession != null)
        urlLoad = urlLoad.replace("{username}", userSession.getUser().getUsername());
    }
    if (urlLoad.contains("{token}")) {
      if (userSession != null)
        urlLoad = urlLoad.replace("{token}", userSession.getUser().getToken());
    }
    if (urlLoad.contains("{tel_idKey}")) {
      if (!AppPreferences.getTelIdKey().isEmpty())
        urlLoad = urlLoad.replace("{tel_idKey}", AppPreferences.getTelIdKey());
    }
    boolean flagLocation = true;
    // Both tokens must be present; with only one of them, no location work happens and that token
    // reaches the page unreplaced.
    if (urlLoad.contains("{latitud}") && urlLoad.contains("{longitud}")) {
      if (!isLocationEnabled()) {
        flagLocation = false;
        final ConfirmDialog builder = new ConfirmDialog(this, null,
            getString(R.string.message_gps), true, getString(R.string.configuration_gps_android), accepted -> onLocationChecked(accepted));
        builder.show();
      } else if (androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
          != PackageManager.PERMISSION_GRANTED
          || androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
          != PackageManager.PERMISSION_GRANTED) {
        // Request code 3000 ties this request to the check in onRequestPermissionsResult, which
        // performs the deferred load.
        androidx.core.app.ActivityCompat.requestPermissions(ShowWebViewActivity.this,
            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
            3000);
        flagLocation = false;
      } else {
        LocationManager lm = (LocationManager) RenvaTroApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        // The passive provider returns a cached fix without starting updates, so it can be null
        // even with permission granted.
        Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location != null) {
          urlLoad = urlLoad.replace("{latitud}", String.valueOf(location.getLatitude()));
          urlLoad = urlLoad.replace("{longitud}", String.valueOf(location.getLongitude()));
        } else {
          // Sin ubicación conocida: usar coordenadas por defecto
          urlLoad = urlLoad.replace("{latitud}", "0.0").replace("{longitud}", "0.0");
        }
        webViewBase.loadPage(urlLoad, "");
        // Cleared so the common load below does not load the page a second time.
        flagLocation = false;
      }
    }
    // Stored even when the load is deferred, so later callbacks finish substitution from this
    // partly filled address rather than the raw extra.
    this.url = urlLoad;
    if (flagLocation) {
      webViewBase.loadPage(urlLoad, "");
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_show_web_view);
    Log.d(TAG, "onCreate");
    // Default caller tag; initViews overwrites it when the from_activity extra is present.
    fromActivity = "act_my_alerts";

    if (getIntent().getExtras() != null) {
      Bundle bundle = getIntent().getExtras();
      // Must be set before initViews, which reads url to build the address.
      url = bundle.getString("EXTRA_URL");
    }
    initViews();
    initBaseViews();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 3000) {
      boolean allAccepted = true;
      // Only the first result, fine location, is checked. On grant the stored url runs through
      // substitution again and now reaches the last-known-location branch. A denial or empty
      // results, such as a cancelled request, load with 0.0 coordinates.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        loadUrlWithPlaceholders(url);
      } else {
        allAccepted = false;
      }
      if (!allAccepted) {
        String urlLoad = url.replace("{latitud}", "0.0").replace("{longitud}", "0.0");
        webViewBase.loadPage(urlLoad, "");
      }
    }
  }

  /**
   * On each new fix this sends an alert, fills the coordinates into the stored url and reloads the
   * page.
   */
  CurrentLocationHelper.LocationListener2 locationListener = new CurrentLocationHelper.LocationListener2() {
    @Override
    public void onNewLocation(Location location) {
      new AlertSender().send("TrackingService triggered by time");
      String urlLoad = url.replace("{latitud}", String.valueOf(location.getLatitude()));
      urlLoad = urlLoad.replace("{longitud}", String.valueOf(location.getLongitude()));
      Log.i(TAG, "Open URL: " + urlLoad);
      webViewBase.loadPage(urlLoad, "");
    }
  };

  @Override
  protected void onResume() {
    if (locationSettingsOpened) {
      // The suffix is appended to the stored url again and substitution reruns, so the now-enabled
      // location can fill the coordinates; the flag is cleared so later resumes don't reload.
      String urlWithParams = url + ServerUrls.getQuerySuffix(!url.contains("?"));
      loadUrlWithPlaceholders(urlWithParams);
      locationSettingsOpened = false;
    }
    super.onResume();
  }
}
