/*
 * Shows the device's current position on a map with a status line of address, accuracy and speed,
 * and lets the user send a test alarm packet to the server. onCreateView registers the alarm
 * request, binds the views and builds the location helper, and onResume and onPause start and stop
 * location updates. Each fix flows through onLocationResult into the marker, the camera, an
 * optional address lookup and the status text. Tapping the test button logs in through
 * ConnectivityTestRunner and, on success, sends a TEST AlarmPacket through PacketSender. Success
 * closes the screen, while any failure restores the button and clears the testing flag that
 * otherwise keeps the loading overlay up.
 */
package com.renvatro.android.smartpanicsNG.features.settings.test;

import permissions.AddressResolver;
import permissions.AddressTask;
import permissions.AlarmCallbacks;
import permissions.CircleTransformation;
import permissions.DeviceInfo;
import permissions.PanicSettings;
import permissions.ServerUrls;

import marker.AvatarFactory;

import app.tasks.GeofenceTask;
import app.tasks.ModulesTask;
import app.tasks.SettingTask;

import ui.viewextensions.ViewExtensionsKt;

import credentials.BasicCredentials;

import login.LoginResponse;

import alerts.AlertSender;

import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketSender;

import app.location.CurrentLocationHelper;
import app.location.DrawableUtils;
import app.location.ImageUrls;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;


import http.HttpClientProvider;

import packets.PacketListener;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All state lives in fields shared by the lifecycle methods, the location callback, the map
 * callbacks and the network listeners.
 */
public final class SettingsTestFragment extends Fragment
    implements AlarmCallbacks, OnMapReadyCallback
{
    /**
     * Set in onAttach. The network listeners fall back to it when the fragment is no longer added,
     * because requireContext would throw then.
     */
    private Context context;

    /**
     * Values from the latest fix, kept as strings and passed as they are into AlarmPacket and the
     * status text. All of them stay null until the first fix arrives.
     */
    private String latitude;
    private String longitude;
    private String locationAccuracy;
    private String locationProvider;
    private float bearing;
    private float speed;

    /**
     * Last resolved address. It is reset to N/A in onCreateView and replaced only by a successful
     * lookup.
     */
    private String address = "N/A";
    private AddressTask addressTask;

    /**
     * photoUrl is built in onCreateView. bitmap is the round avatar marker made once the photo
     * loads, and while it is null updateMarker draws a placeholder instead.
     */
    private String photoUrl;
    private Bitmap bitmap;

    private CurrentLocationHelper locationHelper;
    private GoogleMap googleMap;
    private SupportMapFragment mapFragment;

    private String userName;
    private String sessionText = "";

    /**
     * Fix at which the last AddressTask was started. A new lookup runs only when a fix is more
     * than 100 m away from it.
     */
    private Location lastLocation;

    /**
     * True while a test runs. It stops moveCamera from hiding the loading overlay, and
     * showTestError and the packet failure listener clear it.
     */
    private boolean testing;

    private ConnectivityTestRunner testUseCaseWrapper;

    private ModulesTask modulesUseCase;
    private GeofenceTask geoFencesUseCase;
    private SettingTask mailSenderUseCase;

    /**
     * Id returned by PacketSender.register in onCreateView and passed back to PacketSender.send
     * for the test packet.
     */
    private long packetId;

    /**
     * Sequence number taken fresh from the application's nextPacketId for each test.
     */
    private int packetCounter;

    /**
     * Zoom used for every camera move. It starts at 15 and is replaced by the map's zoom each time
     * the camera goes idle, so a zoom the user picks holds across location updates.
     */
    private float zoom = 15;
    private Marker marker;
    /**
     * Set once the camera-idle listener is registered, so that the listener is added only once.
     */
    private boolean cameraMoved;

    private CardView btnTest;
    private ImageView closeButton;
    private TextView locationDataText;

    /**
     * locationCallback is final and captures this instance, so it must be assigned here.
     * picassoTarget is built here too and is later used by loadMarkerIcon.
     */
    public SettingsTestFragment()
    {
        final SettingsTestFragment fragment = this;

        locationCallback = location -> onLocationResult(fragment, location);

        picassoTarget = new Target()
        {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) { }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) { }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1)
            {
                //noinspection DataFlowIssue
                bitmap = DrawableUtils.scaleBitmap(bitmap,
                    105 * fragment.getResources().getDisplayMetrics().densityDpi / 480,
                    105 * fragment.getResources().getDisplayMetrics().densityDpi / 480);

                // Wraps the round photo in the marker frame, turned by the bearing truncated to
                // whole degrees. The text argument, which carries the session text for the
                // placeholder, is null here.
                fragment.bitmap = AvatarFactory.createMarkerBitmap(
                    context,
                    bitmap,
                    null,
                    (long) fragment.bearing);

                // Only a visible marker gets the new icon. Any exception from setIcon is ignored,
                // and the old icon stays.
                if (fragment.marker != null && fragment.marker.isVisible())
                {
                    try
                    {
                        //noinspection DataFlowIssue
                        fragment.marker.setIcon(BitmapDescriptorFactory.fromBitmap(fragment.bitmap));
                    }
                    catch (Exception e)
                    {
                        // Noop
                    }
                }
            }
        };
    }

    /**
     * Holder with no members. Its constructor is private, so only the static field below creates
     * an instance.
     */
    public static final class Companion
    {
        private Companion()
        {

        }
    }

    public static final Companion Companion = new Companion();

    /**
     * Receives the result of an AddressTask started in onLocationResult, stores it and rewrites
     * the status text.
     */
    private final PanicSettings addressCallback = new PanicSettings()
    {
        @Override
        public void onAddressResolved(@NonNull String address)
        {
            SettingsTestFragment.this.address = address;

            String message = "";
            // getString needs an attached fragment. When the fragment is detached, message stays
            // empty and the status text is cleared.
            if (SettingsTestFragment.this.isAdded())
            {
                String statusText = SettingsTestFragment.this.getString(R.string.lbl_status);
                String accuracyText = SettingsTestFragment.this.getString(R.string.lbl_accuracy);
                String accuracyValue = SettingsTestFragment.this.locationAccuracy;
                String speedText = SettingsTestFragment.this.getString(R.string.lbl_speed);
                // Speed arrives in m/s, so multiplying by 3.6 gives km/h, e.g. 2.5 m/s shows as
                // 9.00 km/h. Locale.US keeps a decimal point whatever the device language.
                String speedValue = String.format(Locale.US, "%1$.2f km/h", SettingsTestFragment.this.speed * 3.6);
                message = statusText + ": " + address + "\n" + accuracyText + ": " + accuracyValue + ", " + speedText + ": " + speedValue;
            }

            //noinspection DataFlowIssue
            SettingsTestFragment.this.locationDataText.setText(message);
        }
    };

    @Override
    public void onRefresh() { }

    private final CurrentLocationHelper.LocationListener2 locationCallback;

    /**
     * Runs for each fix from CurrentLocationHelper: stores the fix, moves the marker and camera,
     * may start an address lookup, then rewrites the status text.
     */
    private final static void onLocationResult(SettingsTestFragment fragment, Location location)
    {
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float accuracy = location.getAccuracy();

        fragment.latitude = String.valueOf(latitude);
        fragment.longitude = String.valueOf(longitude);
        // Accuracy is truncated to whole metres, e.g. 12.7 becomes 12.
        fragment.locationAccuracy = String.valueOf((int)accuracy);
        fragment.locationProvider = location.getProvider();
        fragment.bearing = location.getBearing();
        fragment.speed = location.getSpeed();

        Log.d("SettingsTestFragment", "onLocationResult: " + location.getProvider() + "|" + location.getAccuracy());

        // The marker is updated first, then the camera. moveCamera also hides the loading overlay
        // when no test is running.
        LatLng currentLatLng = new LatLng(latitude, longitude);
        fragment.updateMarker(currentLatLng);
        fragment.moveCamera(currentLatLng);

        // Resolve address (throttled)
        if (accuracy < 100)
        {
            // A lookup runs only for a fix with accuracy better than 100 m that is either the
            // first or more than 100 m from lastLocation. For example, a fix 80 m from the last
            // lookup point is skipped.
            if (fragment.lastLocation == null || (location.distanceTo(fragment.lastLocation) > 100))
            {
                // When a new lookup starts, any lookup still running for an earlier fix is
                // cancelled, so only the newest fix can fill in the address.
                if (fragment.addressTask != null)
                {
                    fragment.addressTask.cancel();
                }

                // AddressResolver is tried first. A real result is only stored, leaves
                // lastLocation unchanged and appears the next time the status text is built. Only
                // an N/A answer falls back to an AddressTask, which records lastLocation and
                // reports through addressCallback.
                AddressResolver.resolve(fragment.latitude, fragment.longitude, address ->
                {
                    if (!address.equals("N/A"))
                    {
                        fragment.address = address;
                    }
                    else
                    {
                        fragment.lastLocation = location;
                        fragment.addressTask = new AddressTask(fragment.addressCallback, fragment.latitude, fragment.longitude);
                        fragment.addressTask.execute();
                    }
                });
            }
        }

        // Built from the address stored at this moment, which may still belong to an earlier fix.
        String message = fragment.getString(R.string.lbl_status) + ": " + fragment.address + "\n" +
            fragment.getString(R.string.lbl_accuracy) + ": " + fragment.locationAccuracy + ", " +
            fragment.getString(R.string.lbl_speed) + ": " + String.format(Locale.US, "%1$.2f km/h", fragment.speed * 3.6);

        //noinspection DataFlowIssue
        fragment.locationDataText.setText(message);
    }

    /**
     * The circle-cropped photo goes to picassoTarget, which scales it, builds the avatar marker
     * bitmap and swaps the marker icon.
     */
    private void loadMarkerIcon(final String photoUrl)
    {
        // The app's one image loader downloads through the shared HTTP client. With both memory
        // policies off, the image is always fetched again and not kept in cache.
        HttpClientProvider.getPicasso(context).load(photoUrl)
            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
            .transform(new CircleTransformation()).into(picassoTarget);
    }

    // === Utility Methods ===
    private void hideLoading()
    {
        // Covers the page from onCreateView until the first fix or the end of a test.
        // mLoadingLayout is bound in bindViews.
        mLoadingLayout.setVisibility(View.GONE);
    }

    private void showLoading()
    {
        mLoadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a long snackbar on the content layout whose action runs the listener. It is used when
     * the permission is denied.
     */
    private void showPermissionSnackbar(int messageResId, int actionTextResId, View.OnClickListener listener)
    {
        RelativeLayout contentLayout = vieContentPage;
        String message = getString(messageResId);
        String actionText = getString(actionTextResId);

        Snackbar.make(contentLayout, message, Snackbar.LENGTH_LONG)
            .setAction(actionText, listener)
            .show();
    }

    /**
     * The map fragment is looked up among the child fragments, and getMapAsync later calls
     * onMapReady. The views stored here are used by the location and test paths, so this must run
     * before the first fix or button tap.
     */
    private void bindViews(@NonNull View view)
    {
        SupportMapFragment mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment = mapFrag;
        if (mapFrag != null)
        {
            mapFrag.getMapAsync(this);
        }

        btnTest = view.findViewById(R.id.btnTest);

        locationDataText = view.findViewById(R.id.txvLocationData);

        closeButton = view.findViewById(R.id.imgCerrar);

        mLoadingLayout = view.findViewById(R.id.layoutLoading);

        vieContentPage = view.findViewById(R.id.contentLayout);

        final SettingsTestFragment fragment = this;
        closeButton.setOnClickListener(v -> onCloseClick(fragment, v));
    }

    /**
     * Closes the screen by popping the parent back stack.
     */
    private static void onCloseClick(SettingsTestFragment fragment, View view)
    {
        fragment.getParentFragmentManager().popBackStack();
    }


    /**
     * Jumps to the fix at the remembered zoom without animation. Before the map is ready the move
     * is skipped, but the loading overlay is still hidden.
     */
    private void moveCamera(@NonNull LatLng position)
    {
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(position, zoom);
        if (googleMap != null)
        {
            googleMap.moveCamera(update);
        }

        // The idle listener is added on the first call that finds the map ready, and cameraMoved
        // then blocks adding it again.
        if (!cameraMoved)
        {
            if (googleMap != null)
            {
                cameraMoved = true;
                final SettingsTestFragment fragment = this;
                googleMap.setOnCameraIdleListener(() -> updateZoomFromCamera(fragment));
            }
        }

        // During a test the overlay stays up, and the packet listeners or showTestError hide it.
        if (!testing)
        {
            hideLoading();
        }
    }

    /**
     * Copies the map's current zoom back into the field so that the next moveCamera keeps it.
     */
    private static void updateZoomFromCamera(SettingsTestFragment fragment)
    {
        GoogleMap map = fragment.googleMap;
        if (map != null)
        {
            CameraPosition cameraPos = map.getCameraPosition();
            if (cameraPos != null)
            {
                fragment.zoom = cameraPos.zoom;
            }
        }
    }

    /**
     * Needs a server address, and with none the test ends at once through showTestError. Otherwise
     * a new ConnectivityTestRunner logs in with the stored name and phone, and only a successful
     * login goes on to sendTestPacket.
     */
    private void startTest()
    {
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        if (companion.getMAppServerData().getIp() == null)
        {
            showTestError();
            return;
        }

        testUseCaseWrapper = new ConnectivityTestRunner();
        BasicCredentials credentials = new BasicCredentials(companion.getMAppServerData().getName(), companion.getMAppServerData().getPhone());

        ConnectivityTestRunner.TestCallback testCallback = new ConnectivityTestRunner.TestCallback()
        {
            @Override
            public void onSuccess()
            {
                sendTestPacket();
            }

            @Override
            public void onError()
            {
                showTestError();
            }
        };

        //noinspection DataFlowIssue
        testUseCaseWrapper.login(testCallback, credentials);
    }

    /**
     * Opens the system app-details screen for the fixed package name given here, with the new-task
     * flag set on the intent.
     */
    private static void openAppSettings(SettingsTestFragment fragment, View view)
    {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", "com.renvatro.android.PanicAssistant", null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);
    }

    /**
     * Takes the next packet number, reports it through AlertSender, then builds a TEST AlarmPacket
     * from the latest fix. The packet is handed to PacketSender under the id registered in
     * onCreateView, and the outcome arrives at the listener below.
     */
    private void sendTestPacket()
    {
        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        packetCounter = companion.getInstance().nextPacketId();
        new AlertSender().send("SettingsTestFragment", userName, String.valueOf(packetCounter));

        final SettingsTestFragment fragment = this;

        PacketListener listener = new PacketListener()
        {
            // Any SMS messages offered by the sender are put on the application's SMS queue.
            @Override
            public void onSmsFallback(@NonNull List<String> smsMessages, @NonNull String smsNumber)
            {
                RenvaTroApplication.Companion.getInstance().getSmsQueue().enqueue(smsMessages, smsNumber, true);
            }

            @Override
            public void onSuccess(@NonNull String packetId, long timestamp, @NonNull String response)
            {
                fragment.hideLoading();

                // requireContext would throw after detach, so the context saved in onAttach is
                // used instead.
                Context context = SettingsTestFragment.this.isAdded() ? SettingsTestFragment.this.requireContext()
                        : fragment.context;

                Toast.makeText(context, context.getString(R.string.test_success), Toast.LENGTH_LONG).show();

                // The screen closes only while the fragment is still attached.
                if (fragment.isAdded())
                {
                    fragment.getParentFragmentManager().popBackStack();
                }
            }

            @Override
            public void onFailure(@NonNull String packetId, long timestamp)
            {
                // Resets the button and the testing flag the same way as showTestError, so the
                // user can try again.
                fragment.hideLoading();

                //noinspection DataFlowIssue
                fragment.btnTest.setCardBackgroundColor(fragment.context.getResources().getColor(R.color.mat_touch));
                fragment.btnTest.setEnabled(true);

                fragment.testing = false;

                Context context;
                if (SettingsTestFragment.this.isAdded())
                {
                    context = SettingsTestFragment.this.requireContext();
                }
                else
                {
                    context = fragment.context;
                }

                Toast.makeText(context, context.getString(R.string.communication_failed), Toast.LENGTH_LONG).show();
            }
        };

        // Arguments follow the AlarmPacket constructor: time in ms, type, sequence number, account
        // id, test code, device id and the location strings. Integer.parseInt throws
        // NumberFormatException if the account id is not numeric. Battery level and bearing are
        // rounded to whole numbers, and fixed values follow.
        AlarmPacket packet = new AlarmPacket(
            listener,
            new Date().getTime(),
            "TEST",
            packetCounter,
            Integer.parseInt(companion.getMAppConfigData().getAccountId()),
            userName,
            DeviceInfo.getDeviceId(context),
            latitude,
            longitude,
            locationAccuracy,
            locationProvider,
            Math.round(DeviceInfo.getBatteryLevel(context)),
            Math.round(bearing),
            "4",
            "",
            "",
            "",
            "",
            "V");

        // The test packet is sent unencrypted. Only its id is logged, not its payload.
        packet.setEncrypted(false);
        Log.d("SettingsTestFragment", "test packet " + packetId);
        PacketSender.getInstance().send(packet, packetId);
    }

    /**
     * Ends a failed test: hides the overlay, restores the button colour and enabled state, clears
     * testing and shows the failure toast.
     */
    private void showTestError()
    {
        hideLoading();
        //noinspection DataFlowIssue
        btnTest.setCardBackgroundColor(context.getResources().getColor(R.color.mat_touch));
        btnTest.setEnabled(true);
        testing = false;
        Toast.makeText(context, context.getString(R.string.communication_failed), Toast.LENGTH_LONG).show();
    }

    private void setupTestButton()
    {
        final SettingsTestFragment fragment = this;
        btnTest.setOnClickListener(v -> onTestButtonClick(fragment, v));
    }

    /**
     * A test starts only when a test alarm code is configured, and a missing or empty code shows
     * the failure toast at once. The button is disabled and recoloured so it cannot be tapped
     * twice while the test runs.
     */
    private static void onTestButtonClick(SettingsTestFragment fragment, View view)
    {
        CharSequence userName = RenvaTroApplication.mAppConfigData.getTestAlarmCode();
        if (userName != null && userName.length() != 0)
        {
            fragment.showLoading();

            fragment.testing = true;

            fragment.btnTest.setCardBackgroundColor(fragment.getResources().getColor(R.color.mat_touch_focus));
            fragment.btnTest.setEnabled(false);

            fragment.startTest();
        }
        else
        {
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.communication_failed), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Until the photo avatar exists, the first call creates a placeholder marker showing the
     * session text, and later calls only move it. Once bitmap is set, each call reapplies that
     * icon and moves the marker.
     */
    private void updateMarker(LatLng position)
    {
        Context context_o = context;

        Marker m;
        if (bitmap == null)
        {
            if(this.marker == null) {
                long bearingValue = (long)this.bearing;

                Bitmap bmp = AvatarFactory.createMarkerBitmap(
                    context_o,
                    null,
                    this.sessionText,
                    bearingValue);

                // Anchor 0.5, 0.8 places the position at the horizontal middle of the icon, 80% of
                // the way down.
                MarkerOptions options = new MarkerOptions()
                    .position(position)
                    .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                    .anchor(0.5f, 0.8f);

                GoogleMap googleMap = this.googleMap;
                // Before onMapReady no marker is made, so this branch runs again on the next fix
                // and starts another photo load each time.
                this.marker = googleMap != null ? googleMap.addMarker(options) : null;

                if (this.photoUrl != null)
                {
                    this.loadMarkerIcon(photoUrl);
                }
            }
            else
            {
                m = this.marker;
                m.setPosition(position);
            }
        } else {
            m = this.marker;
            if(m != null) {
                m.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
            }

            m = this.marker;
            if(m != null) {
                m.setPosition(position);
            }
        }

        // Shows the map view that onMapReady hid, so the map appears once a fix has been drawn.
        Fragment mapFrag = this.mapFragment;
        if (mapFrag != null)
        {
            View mapView = mapFrag.getView();
            if (mapView != null)
            {
                ViewExtensionsKt.setVisible(mapView);
            }
        }
    }
    /**
     * Bound in bindViews. vieContentPage hosts the permission snackbar.
     */
    private RelativeLayout mLoadingLayout;
    private RelativeLayout vieContentPage;
    /**
     * Receives the loaded photo and is assigned in the constructor.
     */
    private Target picassoTarget;

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap)
    {
        // Stores the map and hides its view until updateMarker shows it. It also turns off the map
        // toolbar and limits zoom to 2 through 19, a range that contains the start zoom of 15.
        this.googleMap = googleMap;

        Fragment frag = mapFragment;
        if (frag != null)
        {
            View view = frag.getView();
            if (view != null)
            {
                ViewExtensionsKt.setInvisible(view);
            }
        }

        GoogleMap map = this.googleMap;
        if (map != null)
        {
            UiSettings settings = map.getUiSettings();
            if (settings != null)
            {
                settings.setMapToolbarEnabled(false);
            }
        }

        map = this.googleMap;
        if (map != null)
        {
            map.setMaxZoomPreference(19.0F);
        }

        map = this.googleMap;
        if (map != null)
        {
            map.setMinZoomPreference(2.0F);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // btnTest is already bound here, because onCreateView runs bindViews before this method.
        setupTestButton();
    }

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        // Kept for callbacks that may run after the fragment is detached.
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("SettingsTestFragment", "onCreate");
        View view = inflater.inflate(R.layout.fragment_settings_test_v1, container, false);

        // Registers the alarm handler path with the query suffix and keeps the returned id for
        // sendTestPacket.
        AlarmRequest request = new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true));
        packetId = PacketSender.getInstance().register(request);

        RenvaTroApplication.Companion companion = RenvaTroApplication.Companion;
        // The configured test alarm code serves as the user name in the packet and in the
        // AlertSender call.
        userName = companion.getMAppConfigData().getTestAlarmCode();

        address = "N/A";

        // Resets the app-wide packet counter each time the view is created.
        companion.getMAppGlobalData().setPacketCounter(0);

        // bindViews must come before the location helper, because the helper's callback writes to
        // locationDataText. Location updates begin only in onResume.
        bindViews(view);

        //noinspection DataFlowIssue
        locationHelper = new CurrentLocationHelper(context, locationCallback, 3000L, false);

        LoginResponse loginResponse = companion.getLoginResponse();
        // The session id becomes the text on the placeholder marker.
        sessionText = loginResponse.getSession().getSessionId();

        // Avatar URL built from the account and user ids. updateMarker loads it when the first
        // marker is made.
        photoUrl = ImageUrls.instance.buildCuentaImageUrl(companion.getMAppConfigData().getAccountId(), companion.getMAppGlobalData().getUsuiId());

        // The overlay stays up until moveCamera runs for the first fix.
        showLoading();

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Stops updates and cancels each background task that is set, so that none reports into a
        // destroyed fragment.
        locationHelper.stopLocationUpdates();

        if (modulesUseCase != null)
        {
            modulesUseCase.cancel();
        }

        if (geoFencesUseCase != null)
        {
            geoFencesUseCase.cancel();
        }

        if (mailSenderUseCase != null)
        {
            mailSenderUseCase.cancel();
        }

        if (addressTask != null)
        {
            addressTask.cancel();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Location updates run only between onResume and onPause.
        locationHelper.startLocationUpdates();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        locationHelper.stopLocationUpdates();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("SettingsTestFragment", "onRequestPermissionResult");
        // Only request code 34 is handled here. A grant starts location updates, and a denial
        // offers a snackbar that opens the app's settings page.
        if (requestCode == 34)
        {
            if (grantResults.length != 0)
            {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    //noinspection DataFlowIssue
                    locationHelper.startLocationUpdates();
                }
                else
                {
                    final SettingsTestFragment fragment = this;
                    showPermissionSnackbar(R.string.permission_denied_explanation, R.string.settings,
                        view -> openAppSettings(fragment, view));
                }
            } else
            {
                // If user interaction was interrupted, the permission request
                // is cancelled and you receive empty arrays.
                Log.i("SettingsTestFragment", "User interaction was cancelled.");
            }
        }
    }
}
