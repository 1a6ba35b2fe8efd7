/*
 * Shows the account's devices and nearby reported events on a Google map, with a sortable event
 * list, an event detail card with likes, reports and media, and screenshot sharing. Loading is a
 * chain of asynchronous steps: onResume fetches like and report records, loadEventsMine fetches
 * events, loadAccountsData fetches accounts, then one image load per account places account
 * markers. Placing the own device's marker sets ownDevice and starts one image load per event for
 * the event markers. When the last event marker is placed, a one-minute timer reruns
 * loadEventsMine, while the refresh button reruns the whole chain. Both marker chains walk shared
 * lists through accountImageIndex and currentIndex, which resetState zeroes at the start of each
 * event load, and the distance, list and camera code needs ownDevice to be set first.
 */
package com.renvatro.android.smartpanicsNG.features.environment;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.GalleryImage;
import com.renvatro.android.smartpanicsNG.domain.awcc.AlarmItem;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventListResponse;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventLikeRow;
import com.renvatro.android.smartpanicsNG.domain.awcc.EventLikeResponse;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import api.ApiClient;

import audio.AudioListFragment;

import auth.AuthProvider;

import marker.AvatarFactory;

import callbacks.ApiCallback;

import permissions.DeviceInfo;
import common.RestConfig;
import permissions.ServerUrls;

import app.alarm.widgets.ConfirmDialog;

import com.google.maps.android.SphericalUtil;

import http.ConfigUpdateTask;
import http.GeofencePostRequest;
import http.HttpRequest;
import http.ResponseCallback;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.target.CustomTarget;

import imagetransform.CropTransformation;

import com.bumptech.glide.request.transition.Transition;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import media.EventMediaLoader;

import mediamodel.MediaFile;

import pager.MediaPagerAdapter;

import preferences.AppPreferences;

import network.RequestMode;

import app.location.DrawableUtils;
import app.location.LocationHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.relex.circleindicator.CircleIndicator3;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the map's ready callback and marker-click listener; the LocationListener methods at the
 * end are empty, so the phone's position comes only from requestLastLocation.
 */
public class EnvironmentFragment extends Fragment implements OnMapReadyCallback, LocationListener, GoogleMap.OnMarkerClickListener {
    private View rootView;
    private CardView cardToggleMap, cardPanic, cardMapStatus, cardAccountInfo, cardWesafe1, cardWesafe2, cardPanelA, cardDetail,
            cardPanelB, cardDetailBack, cardAction, cardOpenLike, cardPhotos, cardOverlay, cardFilterToggle, cardLikeStatus, cardFilterApply, cardShare, cardClose;
    private TextView textAccount, textUserName, textPhone, textLastEvent, textDistance, textEventTitle, textEventDate,
            textEventPlace, textObservations, textLikeCount, textStatus, textLoading;
    private RelativeLayout layoutLoading;
    private ProgressBar progressLoading;
    private ImageView imageAccountLeft, imageBack, imageZoomIn, imageZoomOut, imageAccountPhoto, imageAccountType,
            imageEventIcon, imageFilterIcon, imageInfo, imageLikeIcon, imageNavPrev, imageTool1, imageTool2;
    private ViewPager2 viewPagerMedia;
    private CircleIndicator3 mediaIndicator;
    private LinearLayout layoutMenu1, layoutMenu2, layoutMenu3, layoutPanelA, layoutPanelB;
    private AppCompatRadioButton radioType1, radioType2, radioType3, radioDistance, radioDateNewest, radioDateOldest;
    private AppCompatCheckBox checkFilterOwn;
    /**
     * eventList is the working order shown in the event list and walked by the event marker chain.
     * filteredEventList holds a copy of the last sorted order, which toggleOwnEventsFirst restores
     * when own events stop being pulled to the top. Each successful event load replaces both with
     * new list objects.
     */
    private ArrayList<AlarmItem> eventList = new ArrayList<>(), filteredEventList = new ArrayList<>();
    /**
     * Event markers of the current load, each tagged with its AlarmItem; loadEventMarkers checks
     * this list to skip events already drawn. resetState empties the list but does not remove the
     * markers from the map.
     */
    private List<Marker> markerList = new ArrayList<>();
    private RecyclerView listEvents, listLocations;
    private FrameLayout photoContainer;
    /**
     * Accounts that get a marker. The own device is always kept, and other accounts only when the
     * server sent a latitude for them. accountImageIndex walks this list during the account image
     * chain.
     */
    private ArrayList<GalleryImage> deviceList = new ArrayList<>();
    /**
     * Account markers, each tagged with its GalleryImage; toggleFullMap flips the visibility of
     * all of them except the own device's.
     */
    private List<Marker> allMarkerList = new ArrayList<>();
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the fragment; refreshTask runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Set by the timer and by a manual refresh. No method in this class sets it back to false, so
     * every event load after the first refresh takes the refresh branch in loadEventsMine.
     */
    private boolean refreshing = false;
    /**
     * Null until onMapReady runs; most map calls in this class assume it is already set.
     */
    private GoogleMap mapHandle = null;
    /**
     * lastLocation is the phone's fix from requestLastLocation and stays null until that arrives.
     * mapCenter is the position of the most recently placed event marker.
     */
    private LatLng lastLocation, mapCenter;
    private MarkerOptions marker;
    private AlarmItem selectedEvent;
    /**
     * The account whose IMEI equals this device's identifier, set when its marker is placed.
     * formatDistance, refreshEventAdapter, showEventDetail and fitMapCamera(true) read its
     * coordinates, so they need it set first. resetState does not clear it, so a refresh keeps the
     * previous one until a new one is placed.
     */
    private GalleryImage ownDevice;
    private Context hostContext;
    /**
     * Collects every account marker position since the last onMapReady. resetState does not renew
     * it, so the bounds also cover positions placed during earlier loads.
     */
    private LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * accountImageIndex and currentIndex are the positions of the account and event image chains.
     * eventTotal is the event count kept from the previous load; it ends the event chain and lets
     * a refresh detect a changed count.
     */
    private int accountImageIndex = 0, eventTotal = 0, currentIndex = 0;
    /**
     * mapReady marks that the event marker chain started for this load; fragmentVisible mirrors
     * setMenuVisibility; detailShown tells showListView which panel the detail card covered;
     * ownEventsFirst tells whether own events are pulled to the top of the list.
     */
    private Boolean mapFullMode = false, mapReady = false, fragmentVisible = false, detailShown = false, ownEventsFirst = false;
    /**
     * Server id of the current user's like record for the selected event. sendLikeUpdate uses it
     * as the last path segment of its PUT; it is 0 when the event has no record yet.
     */
    private int likeRecordId = 0;
    /**
     * Zoom used for every single-point camera move in this class.
     */
    float zoomLevel = 15;
    /**
     * True until the first successful onLoadFinished. showLoadError sets it again, so the next
     * successful load recenters the camera and the no-data dialog can show again.
     */
    private boolean firstLoad = true;
    /**
     * Like and report records from fetchInformedEvents. applyLikeState reads it to fill each
     * event's like fields; the timer refresh reuses whatever value was fetched last.
     */
    private EventLikeResponse eventResponse;
    private MediaPagerAdapter mediaAdapter;
    /**
     * Media URLs of the selected event by kind; showListView reads them to decide what to tear
     * down when the detail card closes.
     */
    private ArrayList<String> photoPaths, audioPaths;
    /**
     * Target of the pending event image load, kept so a refresh with a changed event count can
     * cancel it through Glide.clear.
     */
    private CustomTarget<Bitmap> imageTarget;
    private EventMediaLoader mediaLoader;
    /**
     * Posted one minute after the event marker chain ends. It reloads events only, reusing the
     * last like records, and redraws the map from an empty state.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            disableActionButtons();
            refreshing = true;
            // Clears every marker, including account and user markers; the reload below redraws
            // them through the account chain.
            mapHandle.clear();
            loadEventsMine();
            // loadEventsMine only starts a request, so this runs before any response arrives and
            // only removes a pending post.
            stopPeriodicRefresh();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for resource, dialog and Glide calls made from asynchronous callbacks; nothing in
        // this class clears it.
        hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_environment, container, false);
        Log.d("EnvironmentFragment", "onCreate");
        // getMapAsync only queues the request, so mapHandle stays null until onMapReady runs.
        initMap();
        bindViews();
        showLoadingLabel();
        // Asynchronous. If the fix has not arrived when the account list is parsed,
        // loadAccountsData leaves the own device's coordinates unset.
        requestLastLocation();
        return rootView;
    }

    /**
     * Both ternary branches pick cardMapStatus, so the status card is shown in full-map mode and
     * hidden otherwise.
     */
    private void updateCardVisibility() {
        (mapFullMode ? cardMapStatus : cardMapStatus).setVisibility(mapFullMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Swaps the primary and secondary text colors between the filter icon, the account label and
     * the toggle card, so their colors invert whenever full-map mode changes.
     */
    private void updateToolbarTint() {
        int tintColor = ContextCompat.getColor(hostContext, mapFullMode ? R.color.textColorSecondary : R.color.textColorPrimary);
        // SRC_ATOP keeps the icon's own alpha and replaces its color with the tint.
        PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        imageFilterIcon.setColorFilter(colorFilter);
        textAccount.setTextColor(tintColor);
        cardToggleMap.setCardBackgroundColor(mapFullMode ? hostContext.getColor(R.color.textColorPrimary) : hostContext.getColor(R.color.textColorSecondary));
    }

    /**
     * Clears data and counters but not the markers on the map. lastLocation, ownDevice,
     * refreshing, firstLoad, mapFullMode and eventTotal keep their values across reloads.
     */
    private void resetState() {
        eventList.clear();
        deviceList.clear();
        markerList.clear();
        allMarkerList.clear();
        filteredEventList.clear();
        accountImageIndex = 0;
        currentIndex = 0;
        mapReady = false;
        // fragmentVisible is cleared as well, so the no-data dialog only shows after a later
        // setMenuVisibility(true).
        fragmentVisible = false;
        detailShown = false;
        ownEventsFirst = false;
    }

    private void bindViews() {
        cardToggleMap = rootView.findViewById(R.id.card_toggle_map);
        cardPanic = rootView.findViewById(R.id.card_panic);
        cardMapStatus = rootView.findViewById(R.id.card_map_status);
        cardAccountInfo = rootView.findViewById(R.id.card_account_info);
        cardWesafe1 = rootView.findViewById(R.id.card_wesafe_1);
        cardWesafe2 = rootView.findViewById(R.id.card_wesafe_2);
        cardPanelA = rootView.findViewById(R.id.card_panel_a);
        cardPanelB = rootView.findViewById(R.id.card_panel_b);
        cardDetail = rootView.findViewById(R.id.card_detail);
        cardDetailBack = rootView.findViewById(R.id.card_detail_back);
        cardAction = rootView.findViewById(R.id.card_action);
        cardOpenLike = rootView.findViewById(R.id.card_open_like);
        cardPhotos = rootView.findViewById(R.id.card_photos);
        cardOverlay = rootView.findViewById(R.id.card_overlay);
        cardFilterToggle = rootView.findViewById(R.id.card_filter_toggle);
        cardLikeStatus = rootView.findViewById(R.id.card_like_status);
        cardFilterApply = rootView.findViewById(R.id.card_filter_apply);
        cardShare = rootView.findViewById(R.id.card_share);
        cardClose = rootView.findViewById(R.id.card_close);

        imageAccountLeft = rootView.findViewById(R.id.image_account_left);
        imageBack = rootView.findViewById(R.id.image_back);
        imageEventIcon = rootView.findViewById(R.id.image_event_icon);
        imageAccountPhoto = rootView.findViewById(R.id.image_account_photo);
        imageAccountType = rootView.findViewById(R.id.image_account_type);
        imageFilterIcon = rootView.findViewById(R.id.image_filter_icon);
        imageInfo = rootView.findViewById(R.id.image_info);
        imageLikeIcon = rootView.findViewById(R.id.image_like_icon);
        imageNavPrev = rootView.findViewById(R.id.image_nav_prev);
        imageTool1 = rootView.findViewById(R.id.image_tool_1);
        imageTool2 = rootView.findViewById(R.id.image_tool_2);

        textAccount = rootView.findViewById(R.id.text_account);
        textUserName = rootView.findViewById(R.id.text_user_name);
        textPhone = rootView.findViewById(R.id.text_phone);
        textLastEvent = rootView.findViewById(R.id.text_last_event);
        textDistance = rootView.findViewById(R.id.text_distance);
        textEventTitle = rootView.findViewById(R.id.text_event_title);
        textEventDate = rootView.findViewById(R.id.text_event_date);
        textEventPlace = rootView.findViewById(R.id.text_event_place);
        textObservations = rootView.findViewById(R.id.text_observations);
        textLikeCount = rootView.findViewById(R.id.text_like_count);
        textStatus = rootView.findViewById(R.id.text_status);

        textLoading = rootView.findViewById(R.id.text_loading);
        layoutLoading = rootView.findViewById(R.id.layout_loading);

        progressLoading = rootView.findViewById(R.id.progress_loading);
        imageZoomIn = rootView.findViewById(R.id.image_zoom_in);
        imageZoomOut = rootView.findViewById(R.id.image_zoom_out);
        photoContainer = rootView.findViewById(R.id.container_photos);
        listEvents = rootView.findViewById(R.id.list_events);
        listLocations = rootView.findViewById(R.id.list_locations);
        viewPagerMedia = rootView.findViewById(R.id.view_pager_multimedia);
        mediaIndicator = rootView.findViewById(R.id.media_dot_indicator);

        layoutMenu1 = rootView.findViewById(R.id.menu_1);
        layoutMenu2 = rootView.findViewById(R.id.menu_2);
        layoutMenu3 = rootView.findViewById(R.id.menu_3);
        layoutPanelA = rootView.findViewById(R.id.panel_a);
        layoutPanelB = rootView.findViewById(R.id.panel_b);

        radioType1 = rootView.findViewById(R.id.radio_type_1);
        radioType2 = rootView.findViewById(R.id.radio_type_2);
        radioType3 = rootView.findViewById(R.id.radio_type_3);
        radioDistance = rootView.findViewById(R.id.radio_distance_filter);
        radioDateNewest = rootView.findViewById(R.id.radio_date_newest);
        radioDateOldest = rootView.findViewById(R.id.radio_date_oldest);
        checkFilterOwn = rootView.findViewById(R.id.check_filter_own);

        // The map toggle stays disabled until onLoadFinished, and the refresh and center buttons
        // until a load completes or fails, so they are not used while the lists are still empty.
        cardToggleMap.setEnabled(false);
        disableActionButtons();
        maybeShowWesafe();
        maybeShowSendButton();
        bindClickListeners();
    }

    private void maybeShowWesafe() {
        if (!isWesafeBuild()) return;
        cardWesafe1.setVisibility(View.VISIBLE);
        cardWesafe2.setVisibility(View.VISIBLE);
    }

    /**
     * Each view is wired to the handler named beside it: cardPanic starts a manual reload,
     * imageZoomOut switches back to the first panel, imageZoomIn hides the overlay, the three type
     * radios drive the report form, and the distance and date radios reorder the event list.
     */
    private void bindClickListeners() {
        cardToggleMap.setOnClickListener(this::toggleFullMap);
        cardPanic.setOnClickListener(this::onRefreshClicked);
        cardWesafe2.setOnClickListener(this::showSecondPanel);
        cardAction.setOnClickListener(this::centerOnMe);
        cardOpenLike.setOnClickListener(this::showLikeCard);
        cardShare.setOnClickListener(this::captureScreenshot);
        cardClose.setOnClickListener(this::hideOverlay);
        cardWesafe1.setOnClickListener(view -> openHomeSection(view));
        cardFilterToggle.setOnClickListener(this::toggleEventLike);
        imageZoomOut.setOnClickListener(this::showFirstPanel);
        imageAccountLeft.setOnClickListener(this::resetMapView);
        imageBack.setOnClickListener(this::showListView);
        layoutMenu1.setOnClickListener(this::showFilterPanel);
        cardFilterApply.setOnClickListener(this::applyFilter);
        layoutPanelA.setOnClickListener(this::showOptionsPanel);
        imageNavPrev.setOnClickListener(this::showListPanel);
        imageInfo.setOnClickListener(this::showHeaderCard);
        imageZoomIn.setOnClickListener(this::hideHeaderCard);
        // The type radios only enable or gray out the apply button; applyFilter reads the chosen
        // type when the report is sent.
        radioType1.setOnCheckedChangeListener((buttonView, isChecked) -> onType1Changed(buttonView, isChecked));
        radioType2.setOnCheckedChangeListener((buttonView, isChecked) -> onType2Changed(buttonView, isChecked));
        radioType3.setOnCheckedChangeListener((buttonView, isChecked) -> onType3Changed(buttonView, isChecked));
        radioDistance.setOnCheckedChangeListener((buttonView, isChecked) -> onDistanceSortChanged(buttonView, isChecked));
        radioDateNewest.setOnCheckedChangeListener((buttonView, isChecked) -> onDateNewestChanged(buttonView, isChecked));
        radioDateOldest.setOnCheckedChangeListener((buttonView, isChecked) -> onDateOldestChanged(buttonView, isChecked));
        checkFilterOwn.setOnCheckedChangeListener((buttonView, isChecked) -> onFilterToggled(buttonView, isChecked));
    }

    private static void openHomeSection(View view) {
        HomeActivity.showHome();
    }

    /**
     * Enables the apply button when this type becomes checked. On uncheck it grays the button only
     * when neither other type is checked, so the button stays enabled while any of the three is
     * selected. onType2Changed and onType3Changed follow the same rule with the roles of the
     * radios swapped.
     */
    private void onType1Changed(CompoundButton buttonView, boolean isChecked) {
        CardView cardView = cardFilterApply;
        Context context = hostContext;
        if (isChecked) {
            cardView.setEnabled(true);
            cardView.setCardBackgroundColor(context.getColor(R.color.colorPrimary));
            return;
        }
        if (radioType2.isChecked() || radioType3.isChecked()) {
            return;
        }
        cardFilterApply.setEnabled(false);
        cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.gray));
    }

    private void onType2Changed(CompoundButton buttonView, boolean isChecked) {
        CardView cardView = cardFilterApply;
        Context context = hostContext;
        if (isChecked) {
            cardView.setEnabled(true);
            cardView.setCardBackgroundColor(context.getColor(R.color.colorPrimary));
            return;
        }
        if (radioType1.isChecked() || radioType3.isChecked()) {
            return;
        }
        cardFilterApply.setEnabled(false);
        cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.gray));
    }

    private void onType3Changed(CompoundButton buttonView, boolean isChecked) {
        CardView cardView = cardFilterApply;
        Context context = hostContext;
        if (isChecked) {
            cardView.setEnabled(true);
            cardView.setCardBackgroundColor(context.getColor(R.color.colorPrimary));
            return;
        }
        if (radioType1.isChecked() || radioType2.isChecked()) {
            return;
        }
        cardFilterApply.setEnabled(false);
        cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.gray));
    }

    /**
     * The map toggle appears only when the display mode is not 1, the groups tab is visible (1), and
     * the build is wesafe.
     */
    private void maybeShowSendButton() {
        if (AppPreferences.getDisplayMode() != 1 && RenvaTroApplication.mAppConfigData.getGroupsVisibility() == 1 &&
                isWesafeBuild()) {
            cardToggleMap.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used after a failed load: hides the progress bar and the cards that need loaded data,
     * re-enables the buttons so the user can retry, and falls back to a plain marker at the
     * phone's fix.
     */
    private void showEmptyState() {
        progressLoading.setVisibility(View.GONE);
        cardWesafe2.setVisibility(View.GONE);
        cardWesafe1.setVisibility(View.GONE);
        cardToggleMap.setVisibility(View.GONE);
        cardMapStatus.setVisibility(View.GONE);
        enableActionButtons();
        showUserMarker();
    }

    /**
     * Draws an untagged marker for the current user at lastLocation and does nothing until that
     * fix exists; mapHandle must be set. The anchor puts the spot 80 percent down the bitmap on
     * the map position.
     */
    private void showUserMarker() {
        if (lastLocation != null) {
            Bitmap bitmap = AvatarFactory.Companion.createMarkerBitmap(hostContext, null, RenvaTroApplication.mAppServerData.getName(), 0L);
            MarkerOptions options = new MarkerOptions().position(lastLocation).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.8f);
            mapHandle.addMarker(options);
            mapHandle.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLocation, zoomLevel));
        }
    }

    /**
     * Runs after the account list loads: removes the loading layer and reapplies the build and
     * configuration visibility rules that showEmptyState may have hidden earlier.
     */
    private void resetLayoutState() {
        hideLoadingLayer();
        maybeShowWesafe();
        maybeShowSendButton();
    }

    /**
     * Shows panel A in place of panel B; showSecondPanel does the reverse.
     */
    private void showFirstPanel(View view) {
        cardPanelB.setVisibility(View.GONE);
        cardPanelA.setVisibility(View.VISIBLE);
    }

    private void showSecondPanel(View view) {
        cardPanelA.setVisibility(View.GONE);
        cardPanelB.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the account card and puts the status card back to the state the current map mode
     * calls for.
     */
    private void resetMapView(View view) {
        cardAccountInfo.setVisibility(View.GONE);
        updateCardVisibility();
    }

    /**
     * Closes the detail card and restores the panel it covered: panel A after
     * showEventDetail(true), panel B after showEventDetail(false). It also undoes what
     * showEventDetail and showMediaFiles changed, so the next event opens on a clean card.
     */
    private void showListView(View view) {
        cardDetail.setVisibility(View.GONE);
        if (detailShown) {
            cardPanelA.setVisibility(View.VISIBLE);
            detailShown = false;
        } else {
            cardPanelB.setVisibility(View.VISIBLE);
        }
        textObservations.setVisibility(View.VISIBLE);
        if (audioPaths != null && !audioPaths.isEmpty()) {
            photoContainer.setVisibility(View.GONE);
            // getFragmentManager returns the same parent manager that showMediaFiles used to add
            // the audio list, so the fragment found in the container is that one.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container_photos);
            if (fragment != null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
            photoContainer.removeAllViews();
        }
        if (photoPaths != null && !photoPaths.isEmpty()) {
            cardPhotos.setVisibility(View.GONE);
        }
        // The icon and count are reset here because showEventDetail only sets them for liked or
        // counted events and never clears them.
        imageLikeIcon.setImageResource(R.drawable.ic_baseline_thumb_up_off_alt_24);
        textLikeCount.setVisibility(View.GONE);
    }

    /**
     * Flips full-map mode. Other accounts' markers start hidden outside full mode, so flipping
     * each one keeps them visible exactly while full mode is on; the own device's marker is never
     * touched. Entering full mode fits the camera to all account positions, and leaving it
     * recenters on the own device.
     */
    private void toggleFullMap(View view) {
        mapFullMode = !mapFullMode;

        cardAccountInfo.setVisibility(View.GONE);
        updateToolbarTint();

        for (Marker marker : allMarkerList) {
            // Every marker in allMarkerList carries a GalleryImage tag, so this cast holds for the
            // whole list.
            if (!((GalleryImage) marker.getTag()).getImei().equals(RenvaTroApplication.getInstance().getDeviceIdentifier())) {
                marker.setVisible(!marker.isVisible());
            }
        }
        updateCardVisibility();
        fitMapCamera(!mapFullMode);
    }

    /**
     * Swaps menu 2 for menu 3; showOptionsPanel does the reverse.
     */
    private void showListPanel(View view) {
        layoutMenu2.setVisibility(View.GONE);
        layoutMenu3.setVisibility(View.VISIBLE);
    }

    private void showOptionsPanel(View view) {
        layoutMenu3.setVisibility(View.GONE);
        layoutMenu2.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the report form only while the apply button is enabled, so it cannot open during a
     * pending submit. Checking type 1 also keeps the apply button enabled through onType1Changed.
     */
    private void showFilterPanel(View view) {
        if (!cardFilterApply.isEnabled()) return;

        cardLikeStatus.setVisibility(View.GONE);
        layoutMenu3.setVisibility(View.VISIBLE);
        layoutMenu2.setVisibility(View.GONE);

        radioType1.setChecked(true);
        radioType2.setChecked(false);
        radioType3.setChecked(false);
    }

    /**
     * showHeaderCard, hideHeaderCard and hideOverlay only change the visibility of cardOverlay.
     */
    private void showHeaderCard(View view) {
        cardOverlay.setVisibility(View.VISIBLE);
    }

    private void hideHeaderCard(View view) {
        cardOverlay.setVisibility(View.GONE);
    }

    private void showLikeCard(View view) {
        cardLikeStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Likes or unlikes selectedEvent. An idLike other than "0" means the user already has a
     * record, which is updated with a PUT: a liked event sends check "0" and type "-1", an unliked
     * one check "1" and type "0". Without a record it POSTs a new like with type "0". Example: a
     * liked event with a record calls sendLikeUpdate("0", "-1"), aimed at the record in
     * likeRecordId.
     */
    private void toggleEventLike(View view) {
        for (int i = 0; i < eventList.size(); i++) {
            if (eventList.get(i).getRecIid().equals(selectedEvent.getRecIid())) {
                if (!eventList.get(i).getIdLike().equals("0")) {
                    String status = eventList.get(i).isStatusLike() ? "0" : "1";
                    String type = eventList.get(i).isStatusLike() ? "-1" : "0";
                    sendLikeUpdate(status, type);
                } else {
                    postLike("0");
                }
                // The list is rebuilt at once from the current values; the request callbacks then
                // change the event and the detail card, and the list shows that change after its
                // next rebuild.
                refreshEventAdapter();
                return;
            }
        }
    }

    /**
     * Recenters on the own device, or, when no account was loaded, on the phone's fix through
     * showUserMarker. A failure such as ownDevice still being null is only logged.
     */
    private void centerOnMe(View view) {
        if (deviceList.isEmpty()) {
            showUserMarker();
        } else {
            try {
                mapHandle.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ownDevice.getLatitud(), ownDevice.getLongitud()), zoomLevel));
            } catch (Exception e) {
                Log.i("Fix776", "Error -> " + e.getMessage());
            }
        }
    }

    /**
     * Submits a report for selectedEvent with the chosen type as checkType "1", "2" or "3", or ""
     * when none is checked. The apply button is grayed first so it cannot be pressed twice;
     * postLike re-enables it on failure, and ReportFormReset does so two seconds after success.
     */
    private void applyFilter(View view) {
        cardFilterApply.setEnabled(false);
        cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.gray));

        String level = radioType1.isChecked() ? "1" : radioType2.isChecked() ? "2" : radioType3.isChecked() ? "3" : "";
        postLike(level);
    }

    /**
     * Captures the whole window, saves it and opens a share chooser. Each failure is only logged;
     * the user sees no message.
     */
    private void captureScreenshot(View view) {
        Bitmap screenshot = captureRootView();
        String message;
        if (screenshot != null) {
            File file = saveScreenshot(screenshot);
            if (file != null) {
                shareScreenshot(file);
                return;
            }
            message = "Error al guardar la captura de pantalla";
        } else {
            message = "Error al capturar la pantalla";
        }
        Log.i("EnvironmentFragment", message);
    }

    private Bitmap captureRootView() {
        // The decor view's root covers the whole window, including the map and every card on top
        // of it.
        View root = requireActivity().getWindow().getDecorView().getRootView();
        root.setDrawingCacheEnabled(true);
        // The bitmap is taken while the drawing cache is enabled, and the cache is turned off
        // right after.
        Bitmap bitmap = Bitmap.createBitmap(root.getDrawingCache());
        root.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Writes SmartPanics/screenshot.jpg in the app's external files directory as a JPEG at quality
     * 100, replacing the previous capture each time. Returns null when writing fails.
     */
    private File saveScreenshot(Bitmap bitmap) {
        new StringBuilder().append(Environment.getExternalStorageDirectory().toString()).append("/SmartPanics/");
        File directory = new File(hostContext.getExternalFilesDir(null).toString() + "/SmartPanics/");
        // mkdirs returns false when the directory already exists, so its result is not checked; a
        // missing directory makes the write below fail instead.
        directory.mkdirs();
        File file = new File(directory, "screenshot.jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void shareScreenshot(File file) {
        // The authority must match the FileProvider the app declares, built here as the package
        // name plus ".provider". The read grant lets the chosen app open the content URI.
        Uri uri = FileProvider.getUriForFile(hostContext, hostContext.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Compartir captura de pantalla"));
    }

    private void hideOverlay(View view) {
        cardOverlay.setVisibility(View.GONE);
    }

    /**
     * Returns the label followed by the great-circle distance from the own device: whole
     * kilometres from 1 km up, whole metres below. Example: 1.6 km gives the label, 2 and the
     * kilometres word; 0.4567 km gives the label, 457 and the metres word. ownDevice must be set.
     */
    public String formatDistance(double lat, double lon) {
        // SphericalUtil returns metres, so dividing by 1000 gives kilometres.
        double dist = SphericalUtil.computeDistanceBetween(new LatLng(ownDevice.getLatitud(), ownDevice.getLongitud()), new LatLng(lat, lon)) / 1000.0;
        String format = hostContext.getString(R.string.l_badge_km_from_location);
        String mt = hostContext.getString(R.string.s_meters);
        String km = hostContext.getString(R.string.s_kilometers);

        return dist >= 1.0
                ? format + " " + (int) Math.round(dist) + " " + km
                : format + " " + (int) Math.round(dist * 1000.0) + " " + mt;
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchInformedEvents();
        HomeActivity.refreshBanners();
        Log.d("EnvironmentFragment", "onResume: ");
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        fragmentVisible = menuVisible;
    }

    /**
     * If the map fragment is missing or is not a SupportMapFragment, the exception is swallowed,
     * onMapReady never runs and mapHandle stays null.
     */
    private void initMap() {
        try {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the fix once; a null location leaves lastLocation as it was.
     */
    private void requestLastLocation() {
        new LocationHelper(hostContext)
                .requestCurrentLocation(location -> {
                    if (location != null) {
                        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    }
                    return null;
                });
    }

    /**
     * The result depends only on the literal, so it is the same for every call. As written, the
     * lower-cased literal does not contain "wesafe", so this returns false and every caller takes
     * its non-wesafe branch.
     */
    private boolean isWesafeBuild() {
        String buildFlavor = "signaturePanicAssistant";
        return buildFlavor.toLowerCase().contains("wesafe");
    }

    /**
     * Stores the map, routes marker clicks to onMarkerClick and starts a fresh bounds builder,
     * dropping positions collected before.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapHandle = googleMap;
        googleMap.setOnMarkerClickListener(this);
        boundsBuilder = new LatLngBounds.Builder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopPeriodicRefresh();
    }

    private void stopPeriodicRefresh() {
        Log.e("EnvironmentFragment", "detenerActualizacionPeriodica");
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public boolean onMarkerClick(@androidx.annotation.NonNull Marker mapMarker) {
        // Account markers carry a GalleryImage tag, event markers an AlarmItem tag.
        GalleryImage galleryImage;
        try {
            galleryImage = (GalleryImage) mapMarker.getTag();
        } catch (Exception e) {
            // The event branch depends on this catch: an AlarmItem tag fails the cast, and
            // selectedEvent is set here. For a marker whose tag does cast, selectedEvent keeps its
            // old value.
            selectedEvent = (AlarmItem) mapMarker.getTag();
            galleryImage = null;
        }
        if (galleryImage != null) {
            // Tapping the account whose card is already open closes the card; tapping any other
            // account refills it.
            if (cardAccountInfo.isShown() && textUserName.getText().equals(galleryImage.getUser())) {
                cardAccountInfo.setVisibility(View.GONE);
                updateCardVisibility();
            } else {
                textUserName.setText(galleryImage.getUser());
                textPhone.setText(galleryImage.getTel());
                textLastEvent.setText(galleryImage.getLastEvent());
                // Black person icon chosen by the account's group flag: 1 gives the uniformed
                // icon, any other value the cross icon.
                imageAccountType.setImageDrawable(tintedDrawable(
                        galleryImage.getGroupEnabled() != 1
                                ? R.drawable.ic_cross_with_person_person
                                : R.drawable.ic_consistent_uniformed_person,
                        Color.BLACK));
                showDistanceText(galleryImage.getLatitud(), galleryImage.getLongitud());
                String imageUrl = accountImageUrl(galleryImage);
                // Caches are skipped so a changed photo at the same URL is fetched again; when
                // loading fails, a gray account icon is shown instead.
                Glide.with(hostContext)
                        .load(imageUrl)
                        .error(tintedDrawable(R.drawable.ic_account_circle_black_48dp, Color.GRAY))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageAccountPhoto);
                cardAccountInfo.setVisibility(View.VISIBLE);
                cardMapStatus.setVisibility(View.GONE);
            }
        } else if (selectedEvent != null) {
            if (cardAccountInfo.isShown()) {
                cardAccountInfo.setVisibility(View.GONE);
                updateCardVisibility();
            }
            if (isWesafeBuild()) {
                // likeRecordId must hold this event's record id before sendLikeUpdate builds its
                // URL, so it is set on every selection.
                likeRecordId = Integer.parseInt(selectedEvent.getIdLike());
                showEventDetail(true);
            }
        }
        return false;
    }

    /**
     * Fetches up to 1000 accounts filtered by the configured group and account ids, turns each row
     * that has an IMEI into a GalleryImage in deviceList, then starts the account image chain. A
     * failed request or a JSON error shows the error dialog instead.
     */
    public void loadAccountsData() {
        Log.d("EnvironmentFragment", "getData");
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + port;
        String textAllDevices = "rest/search/smartpaniccuenta?limit=1000&filter=";
        String empresaId = String.valueOf(RenvaTroApplication.mAppConfigData.getGrupoId());
        String cuentaId = String.valueOf(RenvaTroApplication.mAppConfigData.getAccountId());
        // The filter is a JSON array of property and value pairs, URL-encoded below; both ids are
        // inserted as bare numbers.
        String filter = "[{\"property\":\"GrupoId\",\"value\":" + empresaId + "},{\"property\":\"CuentaId\",\"value\":"
                + cuentaId + "}]";
        String cdg = ServerUrls.getQuerySuffix(false);
        // Result shape: <ip>:<port>/rest/search/smartpaniccuenta?limit=1000&filter=<encoded
        // filter>, followed by the suffix from ServerUrls.
        String urlDevices = baseUrl + "/" + textAllDevices + Uri.encode(filter) + cdg;
        Log.i("EnvironmentFragment", "Dispositivos - " + urlDevices);
        new HttpRequest(urlDevices, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    try {
                        JSONObject respObj = new JSONObject(response);
                        JSONArray array = respObj.getJSONArray("rows");
                        for (int i = 0; i < array.length(); ++i) {
                            // Rows with an empty Imei are skipped entirely.
                            if (!array.getJSONObject(i).getString("Imei").equals("")) {
                                GalleryImage galleryImage = new GalleryImage();
                                galleryImage.setImgName(array.getJSONObject(i).getString("usu_cimagen"));
                                galleryImage.setImei(array.getJSONObject(i).getString("Imei"));
                                galleryImage.setTel(array.getJSONObject(i).getString("Telefono"));
                                galleryImage.setUser(array.getJSONObject(i).getString("tel_cnombre"));
                                galleryImage.setLastEvent(array.getJSONObject(i).getString("rec_tfechahora"));
                                galleryImage.parseConfig(array.getJSONObject(i).getString("Config"));
                                // The own device takes the phone's fix rather than the server's
                                // GPS, and so does any row with an empty latitude. When
                                // lastLocation is still null, the coordinates are left unset.
                                if (RenvaTroApplication.getInstance().getDeviceIdentifier().equals(galleryImage.getImei()) ||
                                        array.getJSONObject(i).getString("gps_rLatitud").equals("")) {
                                    if (lastLocation != null) {
                                        galleryImage.setLatitud(lastLocation.latitude);
                                        galleryImage.setLongitud(lastLocation.longitude);
                                    }
                                } else {
                                    galleryImage.setLatitud(Double.parseDouble(array.getJSONObject(i).getString("gps_rLatitud")));
                                    galleryImage.setLongitud(Double.parseDouble(array.getJSONObject(i).getString("gps_rLongitud")));
                                }
                                // Only the own device and accounts with a server latitude are
                                // kept. Example: another account with an empty gps_rLatitud is
                                // dropped even when a phone fix exists.
                                if (RenvaTroApplication.getInstance().getDeviceIdentifier().equals(galleryImage.getImei()) || !(array.getJSONObject(i).getString("gps_rLatitud").equals(""))) {
                                    deviceList.add(galleryImage);
                                }
                            }
                        }
                        // Order matters: the adapter shows deviceList, loadCurrentAccountImage
                        // walks it from accountImageIndex, and resetLayoutState removes the
                        // loading layer.
                        setupLocationAdapter();
                        loadCurrentAccountImage();
                        resetLayoutState();
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached both when the request fails and when the response cannot be parsed.
                showLoadError();
            }
        }, RequestMode.HYBRID).execute();
    }

    /**
     * The horizontal location list moves the camera to an account when one of its items reports
     * that account's coordinates.
     */
    private void setupLocationAdapter() {
        GalleryAdapter adapter = new GalleryAdapter(RenvaTroApplication.getInstance(), deviceList,
                (lat, lng) -> moveCameraTo(lat, lng));
        listLocations.setLayoutManager(new LinearLayoutManager(RenvaTroApplication.getInstance(), LinearLayoutManager.HORIZONTAL, false));
        listLocations.setAdapter(adapter);
    }

    private void moveCameraTo(Double lat, Double lng) {
        mapHandle.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoomLevel));
    }

    /**
     * Each run clears all lists and counters except eventTotal through resetState before
     * requesting. Only the response path continues the load chain, so nothing on the map is
     * rebuilt when the request fails.
     */
    public void loadEventsMine() {
        resetState();
        String token = RenvaTroApplication.mAppConfigData.getLoginToken();
        String deviceId = DeviceInfo.getDeviceId(RenvaTroApplication.getInstance());
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + port;
        String urlPath = "rest/search/getEventosMiEntorno?imei=";
        String encodedImei = deviceId;
        // Result: <ip>:<port>/rest/search/getEventosMiEntorno?imei=<device id>, sent with the
        // login token.
        String fullUrl = baseUrl + "/" + urlPath + encodedImei;

        new HttpRequest(fullUrl, token, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    try {
                        // New list objects replace the ones the previous adapter was built on.
                        setEventList(EnvironmentFragment.this, new ArrayList<>());
                        setFilteredEventList(EnvironmentFragment.this, new ArrayList<>());
                        // This local eventResponse shadows the like-record field, which the loop
                        // reaches through EnvironmentFragment.this.
                        EventListResponse eventResponse = new Gson().fromJson(response, EventListResponse.class);

                        for (int i = 0; i < eventResponse.getRows().size(); i++) {
                            // Like fields are filled from the records only when
                            // fetchInformedEvents returned some; otherwise each event keeps the
                            // like values parsed from this response.
                            if (!EnvironmentFragment.this.eventResponse.getRows().isEmpty()) {
                                updateEventLikeFor(EnvironmentFragment.this, eventResponse.getRows().get(i));
                            }

                            // Only events with evi status "0" enter either list.
                            if (eventResponse.getRows().get(i).getEviIStatus().equals("0")) {
                                eventList.add(eventResponse.getRows().get(i));
                                filteredEventList.add(eventResponse.getRows().get(i));
                            }
                        }

                        // Refresh path. A changed count redraws event markers at once on the
                        // previous ownDevice and resets the list to distance order. An unchanged
                        // count only resorts and schedules the next refresh; the markers then come
                        // back through the account chain, which starts the event chain again once
                        // the own device's marker is placed.
                        if (refreshing) {
                            if (eventList.size() != eventTotal) {
                                currentIndex = 0;
                                eventTotal = eventList.size();
                                // Cancels the previous chain's pending event image so its callback
                                // does not add a marker for the old list.
                                Glide.with(hostContext).clear(imageTarget);
                                // If the distance radio was not already checked, setChecked fires
                                // onDistanceSortChanged, which resorts both lists and rebuilds the
                                // adapter.
                                radioDistance.setChecked(true);
                                radioDateOldest.setChecked(false);
                                radioDateNewest.setChecked(false);
                                // true also rebuilds the adapter, so the list shows the new order.
                                sortEventsFor(EnvironmentFragment.this, true);
                                // Keeps addAccountMarkerOnMap from starting a second chain.
                                mapReady = true;
                                drawFirstEventRoute();
                            } else {
                                // false sorts without rebuilding the adapter, so the list keeps
                                // its current adapter.
                                sortEventsFor(EnvironmentFragment.this, false);
                                schedulePeriodicRefresh();
                            }
                            enableActionButtonsFor(EnvironmentFragment.this);
                        } else {
                            // First load: record the count only; markers are drawn later, once the
                            // own device's marker exists.
                            eventTotal = eventList.size();
                        }
                        // The account load follows in both paths, and it is also what removes the
                        // loading layer.
                        loadAccountsData();
                        return;
                    } catch (Exception ignored) {
                    }
                }
                showLoadErrorFor(EnvironmentFragment.this);
            }
        }).execute();
    }

    /**
     * Gray icons mark the refresh and center buttons as disabled; enableActionButtons turns the
     * icons black again.
     */
    private void disableActionButtons() {
        cardPanic.setEnabled(false);
        imageTool1.setImageTintList(ColorStateList.valueOf(Color.GRAY));
        cardAction.setEnabled(false);
        imageTool2.setImageTintList(ColorStateList.valueOf(Color.GRAY));
    }

    private void enableActionButtons() {
        cardPanic.setEnabled(true);
        imageTool1.setImageTintList(ColorStateList.valueOf(Color.BLACK));
        cardAction.setEnabled(true);
        imageTool2.setImageTintList(ColorStateList.valueOf(Color.BLACK));
    }

    /**
     * Shows the wait text over the map; hideLoadingLayer removes it.
     */
    private void showLoadingLabel() {
        textLoading.setText(getString(R.string.s_action_loading_please_wait));
        layoutLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayer() {
        layoutLoading.setVisibility(View.GONE);
    }

    /**
     * Starts the account image chain at accountImageIndex, which resetState set to 0, or finishes
     * at once when there are no accounts. The buttons are enabled without waiting for the chain to
     * end.
     */
    private void loadCurrentAccountImage() {
        if (deviceList.isEmpty()) {
            onLoadFinished();
        } else {
            loadAccountImage(accountImageUrl(deviceList.get(accountImageIndex)));
        }
        enableActionButtons();
    }

    /**
     * Moves to the next account; when the index reaches the list size, every account marker is
     * placed and the load finishes. Example: with 3 accounts, indices 0, 1 and 2 load images, and
     * the call that makes the index 3 calls onLoadFinished.
     */
    private void advanceAccountImageIndex() {
        accountImageIndex++;
        if (deviceList.size() == accountImageIndex) {
            onLoadFinished();
        } else {
            loadAccountImage(accountImageUrl(deviceList.get(accountImageIndex)));
        }
    }

    /**
     * Enables the map toggle and removes the loading indicators. Only the first successful load
     * moves the camera, to the own device, so later refreshes keep the user's current view.
     */
    private void onLoadFinished() {
        cardToggleMap.setEnabled(true);
        progressLoading.setVisibility(View.GONE);
        hideLoadingLayer();
        if (firstLoad) {
            fitMapCamera(true);
            firstLoad = false;
        }
    }

    /**
     * Builds <ip>:<port>/gallery/<image name>, or returns "" when the account has no image name;
     * that empty URL makes the Glide load fail, so the marker is placed without a photo.
     */
    private String accountImageUrl(GalleryImage image) {
        if (image.getImgName().isEmpty()) return "";

        String fileName = image.getImgName();
        String imageUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + RenvaTroApplication.mAppServerData.getPort();
        String imagePath = "/gallery/" + fileName;
        String glideUrl = imageUrl + imagePath;

        return glideUrl;
    }

    /**
     * With follow, centers on the own device at zoomLevel. Otherwise fits the collected bounds
     * with 300 px padding; when all points coincide the bounds have no size, so it centers on that
     * point at zoomLevel instead. Any exception, such as building bounds with no points or a null
     * ownDevice or map, is ignored and the camera stays where it is.
     */
    private void fitMapCamera(boolean follow) {
        try {
            if (follow) {
                mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(ownDevice.getLatitud(), ownDevice.getLongitud()), zoomLevel));
                return;
            }
            LatLngBounds bounds = boundsBuilder.build();
            if (bounds.southwest.equals(bounds.northeast)) {
                LatLng center = bounds.getCenter();
                mapHandle.moveCamera(CameraUpdateFactory.newLatLngZoom(center, zoomLevel));
            } else {
                mapHandle.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Places one account marker and records its position for fitMapCamera. The marker's position
     * comes from deviceList at accountImageIndex, not from image, so callers must pass that same
     * entry, which both loadAccountImage callbacks do.
     */
    private void addAccountMarkerOnMap(GalleryImage image, Bitmap rawBitmap) {
        Log.d("EnvironmentFragment", "addMarker countCuentas: " + image);
        if (hostContext == null) return;

        Bitmap bitmap = AvatarFactory.Companion.createMarkerBitmap(hostContext, rawBitmap, image.getUser(), 0L);
        LatLng location = new LatLng(image.getLatitud(), image.getLongitud());
        boundsBuilder.include(location);
        MarkerOptions options = buildEventMarkerOptions(bitmap);
        marker = options;
        Marker newMarker = mapHandle.addMarker(options);
        // The GalleryImage tag lets onMarkerClick and toggleFullMap tell account markers apart
        // from event markers.
        newMarker.setTag(image);
        if (RenvaTroApplication.getInstance().getDeviceIdentifier().equals(image.getImei())) {
            ownDevice = image;
            // Distances need ownDevice, so they are computed as soon as it is set, and the list is
            // rebuilt to show them.
            sortAndFilterEvents(true);
            // resetState clears mapReady, so the event marker chain starts once per load. Unless
            // a refresh with a changed event count already started it, it starts when the own
            // device's marker is placed, which is also when ownDevice exists and event distances
            // can be computed.
            if (!mapReady) {
                mapReady = true;
                drawFirstEventRoute();
            }
        } else if (!mapFullMode) {
            // Other accounts stay hidden outside full-map mode; toggleFullMap reveals them.
            newMarker.setVisible(false);
        }
        allMarkerList.add(newMarker);
    }

    /**
     * Builds the account marker options from deviceList at accountImageIndex; the anchor puts the
     * spot 80 percent down the bitmap on the position.
     */
    private MarkerOptions buildEventMarkerOptions(Bitmap bitmap) {
        return new MarkerOptions()
                .position(new LatLng(
                        deviceList.get(accountImageIndex).getLatitud(),
                        deviceList.get(accountImageIndex).getLongitud()))
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .anchor(0.5f, 0.8f);
    }

    /**
     * If getContext() is null the image chain stops here: no marker is added and the index does not
     * advance, so onLoadFinished is not reached.
     */
    private void loadAccountImage(String imageUrl) {
        Log.d("EnvironmentFragment", "LoadAccountImage Url: " + imageUrl);
        if (getContext() == null) return;

        Glide.with(getContext())
                .asBitmap()
                .load(imageUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(new CropTransformation())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        Log.d("EnvironmentFragment", "LoadAccountImage Success");
                        // Guards against a reload that emptied deviceList while this image was
                        // still loading.
                        if (accountImageIndex >= deviceList.size()) {
                            return;
                        }
                        // Photos are scaled to 120 by 120 before becoming marker avatars.
                        Bitmap scaled = DrawableUtils.scaleBitmap(resource, 120, 120);
                        addAccountMarkerOnMap(deviceList.get(accountImageIndex), scaled);
                        advanceAccountImageIndex();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.d("EnvironmentFragment", "LoadAccountImage Failed");
                        // A failed photo still gets a marker, without the photo, and the chain
                        // moves on so one missing image does not stop the remaining accounts. An
                        // index past the end, left by a reload, is caught and logged.
                        try {
                            addAccountMarkerOnMap(deviceList.get(accountImageIndex), null);
                            advanceAccountImageIndex();
                        } catch (Exception e) {
                            Log.d("EnvironmentFragment", "LoadAccountImage Failed exception: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Places the marker for eventList at currentIndex, then calls itself for the next index from
     * the image callback, so events are drawn one at a time in list order. The chain ends when
     * currentIndex reaches eventTotal and then schedules the next refresh. imageUrl must be the
     * image of the event at currentIndex.
     */
    public void loadEventMarkers(String imageUrl) {
        if (hostContext == null) return;

        AlarmItem currentEvent = eventList.get(currentIndex);
        // Events that already have a marker are skipped.
        for (Marker existingMarker : markerList) {
            // markerList is emptied by resetState, so this only matches an event whose RecIid was
            // already drawn during the current load.
            AlarmItem markerEvent = (AlarmItem) existingMarker.getTag();
            if (markerEvent.getRecIid().equals(currentEvent.getRecIid())) {
                currentIndex++;
                // The skip path stops on >= while the image callbacks stop on ==; both end at
                // eventTotal.
                if (currentIndex >= eventTotal) {
                    schedulePeriodicRefresh();
                } else {
                    loadEventMarkers(eventImageUrl(eventList.get(currentIndex)));
                }
                return;
            }
        }

        if (hostContext == null) return;

        imageTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // Guards against a reload that shortened eventList while the image was loading.
                if (currentIndex >= eventList.size()) {
                    Log.d("EnvironmentFragment", "onResourceReady: returning. Count = " + currentIndex);
                    return;
                }

                // Event images are scaled to 115 by 115.
                Bitmap scaled = DrawableUtils.scaleBitmap(resource, 115, 115);
                Log.d("EnvironmentFragment", "onResourceReady: Eventos size: " + eventList.size() + " count: " + currentIndex);
                double lat = Double.parseDouble(eventList.get(currentIndex).getGpsLatitud());
                double lng = Double.parseDouble(eventList.get(currentIndex).getGpsLongitud());
                mapCenter = new LatLng(lat, lng);

                // Both builds use the category icon; only the non-wesafe build adds a title, which
                // the map shows in an info window on tap. Example title: the alarm description, a
                // space, then the event's date and time text.
                MarkerOptions options = isWesafeBuild()
                        ? new MarkerOptions().position(mapCenter)
                        .icon(createEventIcon(hostContext,
                                eventList.get(currentIndex).getCodDescripcion(), scaled))
                        : new MarkerOptions().position(mapCenter)
                        .icon(createEventIcon(hostContext,
                                eventList.get(currentIndex).getCodDescripcion(), scaled))
                        .title(eventList.get(currentIndex).getCodDescripcion() + " " + eventList.get(currentIndex).getRecFechaHora());

                // The AlarmItem tag makes the GalleryImage cast in onMarkerClick fail, which
                // routes a click on this marker to the event branch.
                Marker newMarker = mapHandleOf(EnvironmentFragment.this).addMarker(options);
                newMarker.setTag(eventList.get(currentIndex));
                markerList.add(newMarker);

                currentIndex++;
                // Example: with eventTotal 3, placing index 2 makes currentIndex 3 and starts the
                // one-minute timer instead of another image load.
                if (currentIndex == eventTotal) {
                    startPeriodicRefreshFor(EnvironmentFragment.this);
                } else {
                    loadEventMarkers(eventImageUrl(eventList.get(currentIndex)));
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (currentIndex >= eventList.size()) {
                    return;
                }

                double lat = Double.parseDouble(eventList.get(currentIndex).getGpsLatitud());
                double lng = Double.parseDouble(eventList.get(currentIndex).getGpsLongitud());
                mapCenter = new LatLng(lat, lng);

                // A failed event image falls back to the generic pin, with no category icon and no
                // title, and the chain continues with the next event.
                MarkerOptions options = new MarkerOptions()
                        .position(mapCenter)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));

                Marker newMarker = mapHandleOf(EnvironmentFragment.this).addMarker(options);
                newMarker.setTag(eventList.get(currentIndex));
                markerList.add(newMarker);

                currentIndex++;
                if (currentIndex == eventTotal) {
                    startPeriodicRefreshFor(EnvironmentFragment.this);
                } else {
                    loadEventMarkers(eventImageUrl(eventList.get(currentIndex)));
                }
            }
        };

        Glide.with(hostContext)
                .asBitmap()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageTarget);

        Log.d("EnvironmentFragment", "loading Event image: " + imageUrl);
    }

    /**
     * Builds <ip>:<port>/handler/getImage?u=/images/codala/<RecAlarma>.png; the u value is passed
     * as written, without URL encoding.
     */
    private String eventImageUrl(AlarmItem alarm) {
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + port;
        String pathPrefix = "/handler/getImage?u=";
        String imagePath = "/images/codala/" + alarm.getRecAlarma() + ".png";
        return baseUrl + pathPrefix + imagePath;
    }

    /**
     * Loads the selected event's media list; errors are ignored, so the detail card then simply
     * shows no media.
     */
    private void loadEventMedia() {
        mediaLoader = new EventMediaLoader(ApiClient.getInstance(), AuthProvider.getInstance(), selectedEvent.getRecIid());
        mediaLoader.load(new ApiCallback<List<MediaFile>>() {
            @Override
            public void onSuccess(List<MediaFile> result) {
                showMediaFiles(result);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Sorts media by type: JPG and MP4 go to the swipeable pager with its dot indicator, MP3 to an
     * audio list fragment in the photo container, and any other type, lower-case ones included, is
     * ignored. photoPaths and audioPaths are replaced on each call and later tell showListView
     * what to close.
     */
    public void showMediaFiles(List<MediaFile> mediaList) {
        photoPaths = new ArrayList<>();
        audioPaths = new ArrayList<>();
        for (MediaFile media : mediaList) {
            String extension = media.getType();
            switch (extension) {
                case "JPG":
                case "MP4":
                    photoPaths.add(media.getUrl());
                    break;
                case "MP3":
                    audioPaths.add(media.getUrl());
                    break;
            }
        }

        // The pager and indicator are set only when there are photos or videos; otherwise
        // cardPhotos keeps its current visibility.
        if (photoPaths.size() != 0) {
            mediaAdapter = new MediaPagerAdapter(hostContext, photoPaths);
            viewPagerMedia.setAdapter(mediaAdapter);
            mediaIndicator.setViewPager(viewPagerMedia);
            cardPhotos.setVisibility(View.VISIBLE);
        }

        if (audioPaths.size() != 0) {
            AudioListFragment audioFragment = AudioListFragment.newInstance(audioPaths);
            // replace swaps out an audio list left from an earlier event, so the container holds
            // at most one.
            getParentFragmentManager().beginTransaction().replace(R.id.container_photos, audioFragment).commit();
            photoContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the detail card from selectedEvent, then hides panel A when fromList is true and panel
     * B otherwise; detailShown records that choice for showListView. ownDevice must be set for the
     * distance line. Media arrives later through loadEventMedia.
     */
    private void showEventDetail(Boolean fromList) {
        AlarmAdapter.loadImage(hostContext, selectedEvent.getCodDescripcion(), imageEventIcon, cardDetailBack, eventImageUrl(selectedEvent));
        // Example: a description of "SMARTPANICS: X" is shown as "X".
        textEventTitle.setText(selectedEvent.getCodDescripcion().replace("SMARTPANICS: ", ""));
        textEventDate.setText(selectedEvent.getRecFechaHora());
        textEventPlace.setText(formatDistance(
                Double.parseDouble(selectedEvent.getGpsLatitud()),
                Double.parseDouble(selectedEvent.getGpsLongitud())));
        textObservations.setText(selectedEvent.getRecObservaciones().trim());

        if (Integer.parseInt(selectedEvent.getCountLike()) > 0) {
            textLikeCount.setText(selectedEvent.getCountLike());
            textLikeCount.setVisibility(View.VISIBLE);
        }
        if (selectedEvent.isStatusLike()) {
            imageLikeIcon.setImageResource(R.drawable.ic_baseline_thumb_up_24);
        }
        // Empty observations hide the text view; showListView makes it visible again when the card
        // closes.
        if (textObservations.getText().equals("")) {
            textObservations.setVisibility(View.GONE);
        }
        View panel;
        if (fromList) {
            detailShown = true;
            panel = cardPanelA;
        } else {
            panel = cardPanelB;
        }
        panel.setVisibility(View.GONE);
        cardDetail.setVisibility(View.VISIBLE);
        loadEventMedia();
    }

    private void showDistanceText(double lat, double lng) {
        String distance = formatDistance(lat, lng);
        textDistance.setText(distance);
        textDistance.setVisibility(View.VISIBLE);
    }

    /**
     * mutate gives this drawable its own state, so the tint does not change other uses of the same
     * resource. Returns null when the resource is not found.
     */
    private Drawable tintedDrawable(int resId, int colorArg) {
        Drawable drawable = ContextCompat.getDrawable(hostContext, resId);
        if (drawable != null) {
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable.mutate(), colorArg);
        }
        return drawable;
    }

    /**
     * Returns the bitmap directly for bitmap resources. Other drawables, such as vectors, are
     * drawn onto a new ARGB_8888 bitmap at their intrinsic size, using 1 pixel for a dimension
     * with no intrinsic size, which Android reports as -1. resId must resolve to a drawable.
     */
    public static Bitmap loadDrawableBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1,
                drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Loads all like and report records and always continues to loadEventsMine. On failure an
     * empty EventLikeResponse is stored, so events still load, just without like data.
     */
    private void fetchInformedEvents() {
        String baseUrl = RestConfig.getBaseUrl() + "/";
        String urlPath = "Rest/eventosinformados";
        String url = baseUrl + urlPath;
        Log.i("EnvironmentFragment", "Eventos informados - " + url);
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                if (success) {
                    Log.i("EnvironmentFragment", "URL -> " + url + "\nResponse -> " + response);
                    Gson gson = new Gson();
                    eventResponse = gson.fromJson(response, EventLikeResponse.class);
                    Log.i("EnvironmentFragment", "CANTIDAD EVENTOS INFORMADOS -> " + eventResponse.getRows().size());
                } else {
                    eventResponse = new EventLikeResponse();
                }
                loadEventsMine();
            }
        };
        // null sends no token, unlike the event request in loadEventsMine.
        new HttpRequest(url, null, callback).execute();
    }

    /**
     * POSTs a new record for selectedEvent with evi_iCheck "1". checkType "0" is a like from
     * toggleEventLike; "1", "2", "3" or "" is a report from applyFilter. The success and failure
     * handling below differs by that type.
     */
    private void postLike(String checkType) {
        JSONObject post = new JSONObject();

        try {
            post.put("evi_iCuentaId", RenvaTroApplication.mAppConfigData.getAccountId());
            post.put("Name", "EventosInformados");
            post.put("evi_cUsuarioNombre", RenvaTroApplication.mAppServerData.getName());
            post.put("evi_cAlarma", selectedEvent.getRecAlarma());
            post.put("evi_cAlarmaDesc", selectedEvent.getCodDescripcion());
            post.put("evi_iCheck", "1");
            post.put("evi_iCheckType", checkType);
            post.put("evi_iDevice", RenvaTroApplication.getInstance().getDeviceIdentifier());
            post.put("evi_iRecId", selectedEvent.getRecIid());
            post.put("evi_iStatus", "0");
            post.put("evi_iUsuario", String.valueOf(RenvaTroApplication.getInstance().getAwccUserId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String baseUrl = RestConfig.getBaseUrl();
        String urlPath = "/Rest/eventosinformados/";
        String complete = baseUrl + urlPath;
        String token = RenvaTroApplication.mAppConfigData.getLoginToken();

        Log.i("EnvironmentFragment", "POST BODY -> " + post);
        GeofencePostRequest postRequest =
                new GeofencePostRequest(complete, "application/json", post.toString(), token,
                        new ResponseCallback() {
                            @Override
                            public void onResponse(boolean success, String message) {
                                Log.i("EnvironmentFragment", "POST RESULT -> " + success + "\nPOST RESPONSE -> " + message);
                                // A like reads the new record's Id from the reply and updates the
                                // matching event and the detail card: id, liked state, count plus
                                // one and likeRecordId. Example: a count of "3" becomes "4". A
                                // reply without an integer Id is rethrown as a RuntimeException.
                                if (success) {
                                    if (checkType.equals("0")) {
                                        try {
                                            JSONObject respObj = new JSONObject(message);
                                            for (int i = 0; i < eventList.size(); i++) {
                                                if (eventList.get(i).getRecIid().equals(selectedEvent.getRecIid())) {
                                                    eventList.get(i).setIdLike(String.valueOf(respObj.getInt("Id")));
                                                    eventList.get(i).setStatusLike(true);
                                                    eventList.get(i).setCountLike(String.valueOf(Integer.parseInt(eventList.get(i).getCountLike()) + 1));
                                                    likeRecordId = Integer.parseInt(eventList.get(i).getIdLike());
                                                    Log.i("EnvironmentFragment", "POST ID -> " + likeRecordId);
                                                    imageLikeIcon.setImageResource(R.drawable.ic_baseline_thumb_up_24);
                                                    textLikeCount.setText(eventList.get(i).getCountLike());
                                                    textLikeCount.setVisibility(View.VISIBLE);
                                                    break;
                                                }
                                            }
                                        } catch (JSONException e1) {
                                            throw new RuntimeException(e1);
                                        }
                                    } else {
                                        layoutMenu3.setVisibility(View.GONE);
                                        textStatus.setVisibility(View.VISIBLE);
                                        new Handler(Looper.getMainLooper()).postDelayed(new ReportFormReset(), 2000);
                                    }
                                } else {
                                    // On failure the apply button is re-enabled for either kind,
                                    // so the report can be sent again.
                                    Toast.makeText(hostContext, R.string.s_error_failed_to_update_server, Toast.LENGTH_SHORT).show();
                                    cardFilterApply.setEnabled(true);
                                    cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.colorPrimary));
                                }
                            }
                        });
        postRequest.execute();
    }

    /**
     * PUTs to <base>/Rest/eventosinformados/<likeRecordId> to change the user's existing record,
     * so likeRecordId must already hold that event's record id. On success it flips the event's
     * liked state and moves the count by one; a failure changes nothing. Example: a liked event
     * with count "1" becomes unliked with "0", and the count is hidden.
     */
    private void sendLikeUpdate(String checkValue, String checkType) {
        JSONObject putData = new JSONObject();
        try {
            putData.put("evi_iCuentaId", RenvaTroApplication.mAppConfigData.getAccountId());
            putData.put("Name", "EventosInformados");
            putData.put("evi_cUsuarioNombre", RenvaTroApplication.mAppServerData.getName());
            putData.put("evi_cAlarma", selectedEvent.getRecAlarma());
            putData.put("evi_cAlarmaDesc", selectedEvent.getCodDescripcion());
            putData.put("evi_iCheck", checkValue);
            putData.put("evi_iCheckType", checkType);
            putData.put("evi_iDevice", RenvaTroApplication.getInstance().getDeviceIdentifier());
            putData.put("evi_iRecId", selectedEvent.getRecIid());
            putData.put("evi_iStatus", "0");
            putData.put("evi_iUsuario", String.valueOf(RenvaTroApplication.getInstance().getAwccUserId()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String baseUrl = RestConfig.getBaseUrl();
        String urlPath = "/Rest/eventosinformados/";
        String updateUrl = baseUrl + urlPath + likeRecordId;
        String token = RenvaTroApplication.mAppConfigData.getLoginToken();
        Log.i("EnvironmentFragment", "PUT LIKE BODY -> " + putData);

        ConfigUpdateTask updateTask =
                new ConfigUpdateTask(updateUrl, "application/json", putData.toString(), token, new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String message) {
                        Log.i("EnvironmentFragment", "PUT LIKE RESULT -> " + success + "\nPUT LIKE RESPONSE -> " + message);
                        if (success) {
                            for (int i = 0; i < eventList.size(); i++) {
                                if (eventList.get(i).getRecIid().equals(selectedEvent.getRecIid())) {
                                    if (eventList.get(i).isStatusLike()) {
                                        // A liked event loses one like and gets the empty icon; an
                                        // unliked one gains one and gets the filled icon, before
                                        // the state itself is flipped below.
                                        eventList.get(i).setCountLike(String.valueOf(Integer.parseInt(eventList.get(i).getCountLike()) - 1));
                                        imageLikeIcon.setImageResource(R.drawable.ic_baseline_thumb_up_off_alt_24);
                                    } else {
                                        eventList.get(i).setCountLike(String.valueOf(Integer.parseInt(eventList.get(i).getCountLike()) + 1));
                                        imageLikeIcon.setImageResource(R.drawable.ic_baseline_thumb_up_24);
                                    }
                                    eventList.get(i).setStatusLike(!eventList.get(i).isStatusLike());
                                    if (Integer.parseInt(eventList.get(i).getCountLike()) <= 0) {
                                        textLikeCount.setVisibility(View.GONE);
                                    } else {
                                        textLikeCount.setText(eventList.get(i).getCountLike());
                                        textLikeCount.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                });
        updateTask.execute();
    }

    /**
     * Picks a category pin by substring of the alarm description and uses it instead of the
     * downloaded image; the first matching category wins. Only the insecurity check is
     * case-sensitive; the others test the lower-cased label. With no category match, or no
     * context, the downloaded image is used.
     */
    private BitmapDescriptor createEventIcon(Context context, String label, Bitmap baseIcon) {
        if (context == null) {
            return BitmapDescriptorFactory.fromBitmap(baseIcon);
        }

        int drawableRes;
        String mjer = label;
        if (mjer.contains(AlarmAdapter.CATEGORY_INSECURITY)) {
            drawableRes = R.drawable.ic_pin_insecurity;
        } else if (mjer.toLowerCase().contains(AlarmAdapter.CATEGORY_ACCIDENT)) {
            drawableRes = R.drawable.ic_pin_accident;
        } else if (mjer.toLowerCase().contains(AlarmAdapter.CATEGORY_FIRE)) {
            drawableRes = R.drawable.ic_pin_fire;
        } else if (mjer.toLowerCase().contains(AlarmAdapter.CATEGORY_LOST_PET)) {
            drawableRes = R.drawable.ic_pin_lost_pet;
        } else if (mjer.toLowerCase().contains(AlarmAdapter.CATEGORY_LOST_OBJECT)) {
            drawableRes = R.drawable.ic_pin_lost_object;
        } else if (mjer.toLowerCase().contains(AlarmAdapter.CATEGORY_COMMUNITY_HELP)) {
            drawableRes = R.drawable.ic_pin_community_help;
        } else {
            return BitmapDescriptorFactory.fromBitmap(baseIcon);
        }

        Bitmap bitmap = loadDrawableBitmap(context, drawableRes);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Removes any pending run before posting, so at most one refreshTask is queued at a time;
     * 60000 ms is one minute.
     */
    private void schedulePeriodicRefresh() {
        Log.e("EnvironmentFragment", "iniciarActualizacionPeriodica");
        stopPeriodicRefresh();
        handler.postDelayed(refreshTask, 60000L);
    }

    /**
     * These static helpers only forward to the instance members named inside them.
     */
    private static void enableActionButtonsFor(EnvironmentFragment fragment) {
        fragment.enableActionButtons();
    }

    private static void updateEventLikeFor(EnvironmentFragment fragment, AlarmItem alarm) {
        fragment.applyLikeState(alarm);
    }

    private static void showLoadErrorFor(EnvironmentFragment fragment) {
        fragment.showLoadError();
    }

    private static void startPeriodicRefreshFor(EnvironmentFragment fragment) {
        fragment.schedulePeriodicRefresh();
    }

    private static GoogleMap mapHandleOf(EnvironmentFragment fragment) {
        return fragment.mapHandle;
    }

    private static void setEventList(EnvironmentFragment fragment, ArrayList list) {
        fragment.eventList = list;
    }

    private static void setFilteredEventList(EnvironmentFragment fragment, ArrayList list) {
        fragment.filteredEventList = list;
    }

    private static void sortEventsFor(EnvironmentFragment fragment, boolean filterOwn) {
        fragment.sortAndFilterEvents(filterOwn);
    }

    /**
     * Counts this event's like records (check 1, type 0) and, from the current user's records with
     * type below 1, takes the record id and the liked state. Example: records from user 5 (check
     * 1, type 0) and from the current user 7 (check 0, type -1) give count 1, idLike from user 7's
     * record and no liked flag. The liked flag is only ever set to true here.
     */
    private void applyLikeState(AlarmItem alarm) {
        int likeCount = 0;
        for (EventLikeRow row : eventResponse.getRows()) {
            // A non-numeric RecIid makes parseInt throw, which loadEventsMine turns into the error
            // dialog.
            if (row.getiRecId() == Integer.parseInt(alarm.getRecIid())) {
                if (row.getiCheck() == 1 && row.getiCheckType() == 0) {
                    likeCount++;
                }
                // Compares the record's user with the current user's numeric id.
                if (row.getiUsuario() == Integer.parseInt(String.valueOf(RenvaTroApplication.getInstance().getAwccUserId()))) {
                    if (row.getiCheckType() < 1) {
                        // Ids arrive as decimal text, for example "57.0", and are stored as "57".
                        alarm.setIdLike(row.getId().replace(".0", ""));
                        Log.i("EnvironmentFragment", "El evento tiene ID");
                        if (row.getiCheck() == 1 && row.getiCheckType() == 0) {
                            alarm.setStatusLike(true);
                            Log.i("EnvironmentFragment", "El evento tiene status TRUE");
                        }
                    }
                }
            }
        }
        // Written even when no record matches, so an event without records shows a count of 0.
        alarm.setCountLike(String.valueOf(likeCount));
    }

    /**
     * Sets firstLoad again so the next success recenters the camera, shows the empty state with
     * the user marker, and reports a server error; the dialog's result is ignored.
     */
    private void showLoadError() {
        firstLoad = true;
        showEmptyState();
        hideLoadingLayer();
        new ConfirmDialog(hostContext, null, getString(R.string.s_error_server), false,
                null, result -> EnvironmentFragment.ignoreAlertResult(result)).show();
    }

    private static void ignoreAlertResult(Object i) {
    }

    /**
     * Shown only while no load has finished successfully since the last error.
     */
    private void showNoDataDialog() {
        if (firstLoad) {
            new ConfirmDialog(hostContext, null,
                    getString(R.string.s_caption_no_data_available), false,
                    null,
                    result -> EnvironmentFragment.ignoreDialogResult(result)).show();
        }
    }

    private static void ignoreDialogResult(Object i) {
    }

    /**
     * Starts the event marker chain at currentIndex, normally 0. With no events it draws nothing,
     * shows the no-data dialog only when the fragment is visible and the context is set, and
     * schedules no refresh.
     */
    private void drawFirstEventRoute() {
        if (eventList.isEmpty() && hostContext != null) {
            if (fragmentVisible) {
                showNoDataDialog();
                return;
            }
            return;
        }

        if (!eventList.isEmpty()) {
            loadEventMarkers(eventImageUrl(eventList.get(currentIndex)));
        }
    }

    /**
     * Manual reload. Unlike refreshTask, it refetches the like records first through
     * fetchInformedEvents, which then calls loadEventsMine.
     */
    private void onRefreshClicked(View view) {
        mapHandle.clear();
        showLoadingLabel();
        disableActionButtons();
        refreshing = true;
        stopPeriodicRefresh();
        fetchInformedEvents();
    }

    /**
     * List click handler. position indexes eventList, which matches the adapter because
     * refreshEventAdapter rebuilds it after each reorder. Opens the detail card with fromList
     * false, so the card covers panel B.
     */
    private void selectEvent(int position) {
        selectedEvent = eventList.get(position);
        likeRecordId = Integer.parseInt(selectedEvent.getIdLike());
        showEventDetail(false);
    }

    /**
     * Restores the report form after a successful report: hides the status, shows menu 3,
     * preselects type 1 and re-enables the apply button.
     */
    class ReportFormReset implements Runnable {
        ReportFormReset() {
        }

        @Override
        public void run() {
            cardLikeStatus.setVisibility(View.GONE);
            textStatus.setVisibility(View.GONE);
            layoutMenu3.setVisibility(View.VISIBLE);
            radioType1.setChecked(true);
            radioType2.setChecked(false);
            radioType3.setChecked(false);
            cardFilterApply.setEnabled(true);
            cardFilterApply.setCardBackgroundColor(hostContext.getColor(R.color.colorPrimary));
        }
    }

    /**
     * Nearest first, by the kilometres stored in sortAndFilterEvents.
     */
    private static int compareByDistance(AlarmItem a, AlarmItem b) {
        return a.getDistance().compareTo(b.getDistance());
    }

    /**
     * Reorders "d/m/y rest" as "y/m/d rest" so that text order follows the date.
     */
    private static String chronoKey(String dateTime) {
        // Example: "dd/mm/yyyy hh:mm" becomes "yyyy/mm/dd hh:mm". Text order matches date order
        // only when day and month are zero-padded to two digits.
        String[] parts = dateTime.split(" ", 2);
        String[] date = parts[0].split("/");
        return date[2] + "/" + date[1] + "/" + date[0] + (parts.length > 1 ? " " + parts[1] : "");
    }

    /**
     * Date comparisons are string comparisons of getRecFechaHora reordered by chronoKey as
     * year, month, day and time.
     */
    private static int compareByDateNewestFirst(AlarmItem a, AlarmItem b) {
        return chronoKey(b.getRecFechaHora()).compareTo(chronoKey(a.getRecFechaHora()));
    }

    /**
     * Compares only the third slash field of the date part, the year under the d/m/y layout, as
     * text, latest year first.
     */
    private static int compareByDayDescOrder(AlarmItem a, AlarmItem b) {
        return b.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(a.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    /**
     * Oldest first; compareByDateAscAlt and compareByDateAsc have the same body.
     */
    private static int compareByDateAscNewest(AlarmItem a, AlarmItem b) {
        return chronoKey(a.getRecFechaHora()).compareTo(chronoKey(b.getRecFechaHora()));
    }

    private static int compareByDayAscOrder(AlarmItem a, AlarmItem b) {
        return a.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(b.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    private static int compareByDateAscAlt(AlarmItem a, AlarmItem b) {
        return chronoKey(a.getRecFechaHora()).compareTo(chronoKey(b.getRecFechaHora()));
    }

    private static int compareByDayAscAlt(AlarmItem a, AlarmItem b) {
        return a.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(b.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    /**
     * Newest first; same order as compareByDateNewestFirst and compareByDateDescAlt.
     */
    private static int compareByDateDesc(AlarmItem a, AlarmItem b) {
        return chronoKey(b.getRecFechaHora()).compareTo(chronoKey(a.getRecFechaHora()));
    }

    private static int compareByDayDesc(AlarmItem a, AlarmItem b) {
        return b.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(a.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    private static int compareByDistanceAsc(AlarmItem a, AlarmItem b) {
        return a.getDistance().compareTo(b.getDistance());
    }

    /**
     * Same body as compareByDistanceAsc, so it also orders nearest first.
     */
    private static int compareByDistanceDesc(AlarmItem a, AlarmItem b) {
        return a.getDistance().compareTo(b.getDistance());
    }

    private static int compareByDateDescAlt(AlarmItem a, AlarmItem b) {
        return chronoKey(b.getRecFechaHora()).compareTo(chronoKey(a.getRecFechaHora()));
    }

    private static int compareByDayDescAlt(AlarmItem a, AlarmItem b) {
        return b.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(a.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    private static int compareByDateAsc(AlarmItem a, AlarmItem b) {
        return chronoKey(a.getRecFechaHora()).compareTo(chronoKey(b.getRecFechaHora()));
    }

    private static int compareByDayAsc(AlarmItem a, AlarmItem b) {
        return a.getRecFechaHora().split(" ")[0].split("/")[2].compareTo(b.getRecFechaHora().split(" ")[0].split("/")[2]);
    }

    /**
     * Recomputes each event's distance in kilometres from the own device, skipped while ownDevice
     * is null, sorts eventList by whichever order radio is checked, then copies that order into
     * filteredEventList. filterOwn only decides whether the list adapter is rebuilt.
     */
    private void sortAndFilterEvents(boolean filterOwn) {
        for (int i = 0; i < eventList.size(); i++) {
            if (ownDevice != null) {
                double dist = SphericalUtil.computeDistanceBetween(
                        new LatLng(ownDevice.getLatitud(), ownDevice.getLongitud()),
                        new LatLng(
                                Double.parseDouble(eventList.get(i).getGpsLatitud()),
                                Double.parseDouble(eventList.get(i).getGpsLongitud())))
                        / 1000.0;
                eventList.get(i).setDistance(dist);
            }
        }

        // With no order radio checked, eventList keeps the server order.
        if (radioDistance.isChecked()) {
            Collections.sort(eventList, (a, b) -> compareByDistance(a, b));
        }
        if (radioDateNewest.isChecked()) {
            Collections.sort(eventList, (a, b) -> compareByDateDesc(a, b));
            // Collections.sort is stable, so sorting by the full date and then by the third
            // field groups events by that field and keeps the first order inside each group.
            // Swapping the two calls would lose the inner order.
            Collections.sort(eventList, (a, b) -> compareByDayDesc(a, b));
        }
        // Oldest first by full date and time, then a stable sort by year ascending that keeps that
        // order inside each year.
        if (radioDateOldest.isChecked()) {
            Collections.sort(eventList, (a, b) -> compareByDateAsc(a, b));
            Collections.sort(eventList, (a, b) -> compareByDayAsc(a, b));
        }

        // filteredEventList becomes the snapshot toggleOwnEventsFirst restores, so it is taken
        // after sorting.
        filteredEventList.clear();
        filteredEventList.addAll(eventList);
        if (filterOwn) {
            refreshEventAdapter();
        }
    }

    /**
     * Reacts only to checking. Both lists are resorted; when own events were on top, the flag is
     * cleared and toggleOwnEventsFirst pulls them to the top of the new order and sets the flag
     * again.
     */
    private void onDistanceSortChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) return;

        Collections.sort(filteredEventList, (a, b) -> compareByDistanceAsc(a, b));
        Collections.sort(eventList, (a, b) -> compareByDistanceDesc(a, b));

        // Trace: ownEventsFirst true becomes false, toggleOwnEventsFirst then sees false, moves
        // own events to the top, flips the flag back to true and rebuilds the adapter.
        if (ownEventsFirst) {
            ownEventsFirst = !ownEventsFirst;
            toggleOwnEventsFirst();
        } else {
            refreshEventAdapter();
        }
    }

    /**
     * Builds a new adapter over eventList each time, using the own device's coordinates for
     * distances, so ownDevice must be set. Clicks reach selectEvent with the adapter position.
     */
    private void refreshEventAdapter() {
        AlarmAdapter adapter = new AlarmAdapter(RenvaTroApplication.getInstance(), eventList,
                ownDevice.getLatitud(), ownDevice.getLongitud(),
                position -> selectEvent(position));
        listEvents.setAdapter(adapter);
    }

    /**
     * Newest first by full date and time, then a stable sort by year that keeps that order,
     * applied to both lists; own events are pulled up again as in onDistanceSortChanged.
     */
    private void onDateNewestChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) return;

        Collections.sort(filteredEventList, (a, b) -> compareByDateNewestFirst(a, b));
        Collections.sort(eventList, (a, b) -> compareByDateDescAlt(a, b));
        Collections.sort(filteredEventList, (a, b) -> compareByDayDescOrder(a, b));
        Collections.sort(eventList, (a, b) -> compareByDayDescAlt(a, b));

        if (ownEventsFirst) {
            ownEventsFirst = !ownEventsFirst;
            toggleOwnEventsFirst();
        } else {
            refreshEventAdapter();
        }
    }

    /**
     * Oldest first by full date and time, then a stable sort by year ascending, applied to both
     * lists; own events are pulled up again as in onDistanceSortChanged.
     */
    private void onDateOldestChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) return;

        Collections.sort(filteredEventList, (a, b) -> compareByDateAscNewest(a, b));
        Collections.sort(eventList, (a, b) -> compareByDateAscAlt(a, b));
        Collections.sort(filteredEventList, (a, b) -> compareByDayAscOrder(a, b));
        Collections.sort(eventList, (a, b) -> compareByDayAscAlt(a, b));

        if (ownEventsFirst) {
            ownEventsFirst = !ownEventsFirst;
            toggleOwnEventsFirst();
        } else {
            refreshEventAdapter();
        }
    }

    /**
     * Ignores isChecked and flips the current grouping, so the check box and ownEventsFirst stay
     * in step only while every change goes through this listener.
     */
    private void onFilterToggled(CompoundButton buttonView, boolean isChecked) {
        toggleOwnEventsFirst();
    }

    // Moves the current account's events to the top, or restores the previous order.
    private void toggleOwnEventsFirst() {
        if (ownEventsFirst) {
            // Restores the last sorted snapshot that sortAndFilterEvents or a sort handler left in
            // filteredEventList.
            eventList.clear();
            eventList.addAll(filteredEventList);
        } else {
            // Own events are those whose CueIId equals the configured account id.
            List<AlarmItem> ownList = new ArrayList<>();
            for (int i = 0; i < eventList.size(); i++) {
                if (eventList.get(i).getCueIId().equals(String.valueOf(RenvaTroApplication.mAppConfigData.getAccountId()))) {
                    ownList.add(eventList.get(i));
                    // Removing shifts later items left, so i steps back to examine the item that
                    // moved into this slot.
                    eventList.remove(i);
                    i--;
                }
            }
            // Inserting from the end at index 0 keeps own events in their previous order. Example:
            // [A, o1, B, o2] becomes [o1, o2, A, B].
            for (int i = ownList.size() - 1; i >= 0; --i) {
                eventList.add(0, ownList.get(i));
            }
        }
        ownEventsFirst = !ownEventsFirst;
        refreshEventAdapter();
    }

    /**
     * These location callbacks do nothing; lastLocation is set only by requestLastLocation.
     */
    @Override public void onLocationChanged(@androidx.annotation.NonNull Location location) {}

    @Override public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override public void onProviderEnabled(@androidx.annotation.NonNull String provider) {}

    @Override public void onProviderDisabled(@androidx.annotation.NonNull String provider) {}
}
