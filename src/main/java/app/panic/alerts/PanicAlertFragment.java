/*
 * Builds the home screen's grid of alarm and typed-alert buttons and turns a press on one into an
 * alert, a host callback or a new screen. The root layout's change listener refreshes the shared
 * item list with rebuildItems() and then has setupRecycler() make the adapter, the sound pool and
 * a grid whose column spans depend on how many items there are. Presses arrive through
 * itemListener, which checks runtime permissions, vibrates, hands the alert to AlertSender and
 * reports to the host Listener. The clickLocked flag is shared by the click, hover and release
 * callbacks and decides whether hover and release play sounds. Each permission result is reported
 * through AlertSender, and a Snackbar then offers to ask again or to open the app settings.
 */
package app.panic.alerts;

import permissions.DeviceInfo;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;

import model.AlertButton;
import model.AlertCounts;
import login.LoginResponse;
import alerts.AlertSender;

import java.util.ArrayList;
import java.util.List;

public class PanicAlertFragment extends Fragment {

    /**
     * The Selected methods are called from handleItemAction when an item's action type is 1 to 4.
     * The Sent methods are called after a send when handleItemAction returned true, except
     * onMyWaySent, which is called whenever a listener is set.
     */
    public interface PanicActionListener {
        void onSosSelected(AlarmModel alarm);
        void onFireSelected(AlarmModel alarm, String letter);
        void onAssistanceSelected(AlarmModel alarm);
        /**
         * Receives only item.getAlarmId() and not the whole model.
         */
        void onMyWaySelected(int id);

        void onSosSent();
        void onFireSent();
        void onAssistanceSent();
        void onMyWaySent();
    }

    /** The home screen: the alarm buttons' actions and the typed-alert buttons' pages, compose screen and call. */
    public interface Listener extends PanicActionListener {
        void onAlarmDetail(AlarmModel alarm, String name);
        void onComposeAlert(AlarmModel alarm);
        void onCallPhone(AlarmModel alarm);
        void onCategorySelected(int category);
    }

    private static final String TAG = "g";
    /**
     * Taken from getContext() in onCreate and used later by setupRecycler and vibrate2, so it is
     * null until onCreate has run.
     */
    Context context;
    RecyclerView recyclerView;
    RelativeLayout rootLayout;
    /**
     * The list is refilled in place by rebuildItems. The same object is handed to the adapter and
     * read by the span lookup, so its size sets the grid shape.
     */
    List<AlarmModel> items;
    AlertItemAdapter adapter;
    Listener actionListener;

    /**
     * Starts as the height stored in the app's global data and is replaced by the root layout's
     * measured height whenever its bottom edge moves. It is passed to the adapter on each
     * setupRecycler.
     */
    int viewHeight;
    private LoginResponse alertSettings;
    /**
     * Each value stays -1 until rebuildItems runs, and a value of 0 leaves that button out of the
     * grid.
     */
    int sosValue = -1, assistanceValue = -1, fireValue = -1, onMyWayValue = -1, estoyAquiValue = -1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement Listener. Otherwise attaching fails with a
            // ClassCastException.
            actionListener = (Listener) context;
        } catch (ClassCastException e) {
            // Rethrows with a message that names the host context so that the failing activity can
            // be identified.
            throw new ClassCastException(context.toString()
                    + " must implement OnAlarmasInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Created here so that the layout listener, which runs later, always finds a list to clear
        // and fill.
        items = new ArrayList<>();
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_panic_buttons, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        // Gives the adapter a height to use before the first layout change is measured.
        viewHeight = RenvaTroApplication.mAppGlobalData.getViewHeight();
        rootLayout = view.findViewById(R.id.rootLayout);

        // The grid is built only from this listener, because onCreateView itself never calls
        // rebuildItems or setupRecycler. On the first layout the old bottom is 0, so a non-zero
        // bottom triggers the first build, and later size changes rebuild it.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (oldBottom != bottom) {
                            // Layout bottom has changed: store the new height and rebuild the grid
                            RenvaTroApplication.mAppGlobalData.setViewHeight(rootLayout.getHeight());
                            viewHeight = rootLayout.getHeight();
                            // rebuildItems calls getString, which needs an attached fragment. When
                            // detached, the item list is left as it was and only the recycler is
                            // set up again.
                            if (getContext() != null) {
                                rebuildItems();
                            }
                            setupRecycler();
                        }
                    }
                });

        return view;
    }

    /**
     * A new pool is created by each setupRecycler that has a context. The two sound ids stay 0
     * until those loads run.
     */
    private SoundPool soundPool;
    private int hoverSoundId = 0;
    private int selectSoundId = 0;

    /**
     * Can be called more than once, because the field is set to null after release. onDestroy
     * calls it.
     */
    public void releaseSoundPool() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    /**
     * Values come from the login response when present, else from local settings. A value of 0
     * hides that button. Names always come from local settings. An empty name gets the translated
     * default in upper case with a type-specific picture, while a custom name gets the generic
     * picture. The add order (SOS, fire, assistance, on my way, i-am-here, typed alerts) fixes grid
     * positions for the span lookup. Alarm types 1 to 6 must match the switch in onItemClicked.
     */
    public void rebuildItems() {
        // The login response is read again on every rebuild and kept in alertSettings for the
        // constructor arguments below.
        AppConfigData settings = RenvaTroApplication.mAppConfigData;
        alertSettings = RenvaTroApplication.getLoginResponse();
        if (alertSettings != null) {
            sosValue = alertSettings.getSosValue();
            assistanceValue = alertSettings.getAssistanceValue();
            fireValue = alertSettings.getFireValue();
            onMyWayValue = alertSettings.getOnMyWayValue();
            estoyAquiValue = alertSettings.getEstoyAquiValue();
        } else {
            sosValue = settings.getSosButtonVisible();
            assistanceValue = settings.getEmergencyButtonVisible();
            fireValue = settings.getFireButtonVisible();
            onMyWayValue = settings.getOnMyWayButtonVisible();
            estoyAquiValue = settings.getIAmHereButtonVisible();
        }

        // Supplies each button's URL: button 1 for SOS, 2 for fire, 3 for assistance, 4 for on my
        // way and 5 for i-am-here.
        AlertCounts counts = settings.getAlertCounts();
        // Clearing first stops repeated layout changes from adding the same buttons twice.
        items.clear();

        if (sosValue != 0) {
            String alarmName = settings.getBtnSos();
            int alarmPicture = R.drawable.alarma_large_ashmore;
            if (alarmName.equals(""))
            {
                alarmName = getString(R.string.bt_pan_sos).toUpperCase();
                alarmPicture = R.drawable.alarma_large_dark;
            }
            // The last five arguments come from the login response, or are 0 and empty strings
            // when no login response is available.
            AlarmModel item = new AlarmModel(1, alarmName, alarmPicture, settings.getSosAlarmCode(), sosValue, counts.getButton1Url(),
                    alertSettings == null ? 0 : alertSettings.getSosAlertId(),
                    alertSettings == null ? "" : alertSettings.getSosName(),
                    alertSettings == null ? "" : alertSettings.getSosDescription(),
                    alertSettings == null ? "" : alertSettings.getSosReceiver(),
                    alertSettings == null ? "" : alertSettings.getSosPhone()
                    );
            items.add(item);
        }
        if (fireValue != 0) {
            String alarmName = settings.getBtnFire();
            int alarmPicture = R.drawable.alarma_large_ashmore;
            if (alarmName.equals(""))
            {
                alarmName = getString(R.string.bt_pan_fire).toUpperCase();
                alarmPicture = R.drawable.alarma_large_fire;
            }

            AlarmModel item = new AlarmModel(2, alarmName, alarmPicture, settings.getFireAlarmCode(), fireValue, counts.getButton2Url(),
                    alertSettings == null ? 0 : alertSettings.getFireAlertId(),
                    alertSettings == null ? "" : alertSettings.getFireName(),
                    alertSettings == null ? "" : alertSettings.getFireDescription(),
                    alertSettings == null ? "" : alertSettings.getFireReceiver(),
                    alertSettings == null ? "" : alertSettings.getFirePhone()
            );
            items.add(item);
        }
        if (assistanceValue != 0) {
            String alarmName = settings.getBtnAssistance();
            int alarmPicture = R.drawable.alarma_large_ashmore;
            if (alarmName.isEmpty())
            {
                alarmName = getString(R.string.bt_pan_assistance).toUpperCase();
                alarmPicture = R.drawable.alarma_large_asistence;
            }

            AlarmModel item = new AlarmModel(3, alarmName, alarmPicture, settings.getAssistanceAlarmCode(), assistanceValue, counts.getButton3Url(),
                    alertSettings == null ? 0 : alertSettings.getAssistanceAlertId(),
                    alertSettings == null ? "" : alertSettings.getAssistanceName(),
                    alertSettings == null ? "" : alertSettings.getAssistanceDescription(),
                    alertSettings == null ? "" : alertSettings.getAssistanceReceiver(),
                    alertSettings == null ? "" : alertSettings.getAssistancePhone()
            );
            items.add(item);
        }
        if (onMyWayValue != 0) {
            String alarmName = settings.getBtnOnMyWay();
            int alarmPicture = R.drawable.alarma_large_ashmore;
            if (alarmName.equals(""))
            {
                alarmName = getString(R.string.bt_pan_on_my_way).toUpperCase();
                alarmPicture = R.drawable.alarma_large_on_my_way;
            }
            // Uses the SOS delayed code and the shorter constructor, so this button carries no
            // login alert id, name, description, receiver or phone.
            AlarmModel item = new AlarmModel(4, alarmName, alarmPicture, settings.getSosDelayedCode(), onMyWayValue, counts.getButton4Url());
            items.add(item);
        }
        // The two branches build the same item except for the picture.
        if (estoyAquiValue != 0) {
            String alarmName = settings.getBtnIAmHere();
            AlarmModel item;
            if (alarmName.equals(""))
            {
                alarmName = getString(R.string.bt_pan_i_am_here).toUpperCase();
                int alarmPicture = R.drawable.alarma_large_i_am_here;
                item = new AlarmModel(5, alarmName, alarmPicture, settings.getIAmHereAlarmCode(), estoyAquiValue, counts.getButton5Url());
            }
            else
            {
                int alarmPicture = R.drawable.alarma_large_ashmore;
                item = new AlarmModel(5, alarmName, alarmPicture, settings.getIAmHereAlarmCode(), estoyAquiValue, counts.getButton5Url());
            }
            items.add(item);
        }
        // The login's typed-alert buttons follow the alarm buttons while alerts are enabled.
        if (settings.getAlertsEnabled() == 1 && settings.getAlerts() != null) {
            for (AlertButton alert : settings.getAlerts()) {
                // Each typed alert gets the generic picture along with its own name, format, URL
                // and target.
                items.add(new AlarmModel(alert.getName(), R.drawable.alarma_large_ashmore, alert.getFormat(), alert.getUrl(), alert.getTarget()));
            }
        }
    }

    /**
     * A new adapter and a new sound pool are made only when a context is available. The grid and
     * its span lookup are rebuilt on every call.
     */
    public void setupRecycler() {
        if (context != null) {
            adapter = new AlertItemAdapter(context, itemListener);
            // The pool allows at most two streams at once. The load calls return the ids that the
            // hover and release callbacks play.
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            hoverSoundId = soundPool.load(context, R.raw.blip, 1);
            selectSoundId = soundPool.load(context, R.raw.select, 1);
        }

        GridLayoutManager glm;
        // More than three items use two columns. One to three items use a single column, and the
        // recycler is shrunk to wrap its content and centred in the root layout.
        if (items.size() > 3) {
            glm = new GridLayoutManager(context, 2);
        } else {
            glm = new GridLayoutManager(context, 1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RecyclerView.LayoutParams.WRAP_CONTENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            recyclerView.setLayoutParams(params);
        }
        // With 4 items, positions 0 and 1 each span both columns and positions 2 and 3 share a
        // row, giving rows of 1, 1 and 2. With 5 items, only position 0 spans the full width and
        // the other four form two rows of two. Any other count gives each item one span. The
        // adapter is told the span of the position being measured.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (items.size()) {
                    case 4:
                        if (position < 2) {
                            adapter.setSpanCount(2);
                            return 2;
                        } else {
                            adapter.setSpanCount(1);
                            return 1;
                        }
                    case 5:
                        if (position == 0) {
                            adapter.setSpanCount(2);
                            return 2;
                        } else {
                            adapter.setSpanCount(1);
                            return 1;
                        }
                    default:
                        adapter.setSpanCount(1);
                        return 1;
                }
            }
        });
        // The layout manager, height and items are set on the adapter before it is attached to the
        // recycler.
        recyclerView.setLayoutManager(glm);
        adapter.setViewHeight(viewHeight);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        HomeActivity.refreshBanners();
        // Clears a lock left by a click that started another screen, so that hover and release
        // sounds work again on return.
        clickLocked = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        clickLocked = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSoundPool();
    }

    /**
     * Set at the start of every click and cleared on release, resume and pause. While it is set,
     * hover plays no sound and release shows no snackbar and plays no sound.
     */
    private boolean clickLocked = false;

    public AlertItemAdapter.AlertItemListener itemListener = new AlertItemAdapter.AlertItemListener() {
        @Override
        public void onItemClicked(AlarmModel item) {
            // Locking first means the release that follows this click only clears the lock.
            clickLocked = true;
            // When any required permission is missing, the missing ones are requested and nothing
            // is sent for this press.
            if (findMissingPermissions().size() != 0) {
                requestPermissions(findMissingPermissions());
                return;
            }
            switch (item.getAlarmType()) {
                case 1:
                    vibrate2();
                    // The SOS alert uses the login response's SOS phone, or an empty phone when
                    // there is no login response.
                    new AlertSender().send("SOS", RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getSosPhone(), "");
                    if (actionListener != null) {
                        // handleItemAction returns true only for an action type outside 1 to 4. In
                        // that case onSosSent is reported; otherwise the matching Selected
                        // callback has already run.
                        if (handleItemAction(item, "SOS"))
                            actionListener.onSosSent();
                        break;
                    }
                    // Without a listener the SOS press continues into the FIRE case
                case 2:
                    vibrate2();
                    // A custom fire button name is sent as the alert label, and "FIRE" is sent
                    // when the name is empty.
                    if (!RenvaTroApplication.mAppConfigData.getBtnFire().equals(""))
                        new AlertSender().send(RenvaTroApplication.mAppConfigData.getBtnFire(), RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getFirePhone(), "");
                    else
                        new AlertSender().send("FIRE", RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getFirePhone(), "");
                    if (actionListener != null) {
                        if (handleItemAction(item, "FIRE"))
                            actionListener.onFireSent();
                    }
                    break;
                case 3:
                    vibrate2();
                    if (!RenvaTroApplication.mAppConfigData.getBtnAssistance().equals("")) {
                        new AlertSender().send(RenvaTroApplication.mAppConfigData.getBtnAssistance(), RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getAssistancePhone(), "");
                    }
                    else {
                        new AlertSender().send("ASSISTANCE", RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getAssistancePhone(), "");
                    }
                    if (actionListener != null) {
                        if (handleItemAction(item, "ASSISTANCE"))
                            actionListener.onAssistanceSent();
                    }
                    break;
                case 4:
                    vibrate2();
                    // The on-my-way alert reuses the SOS phone. onMyWaySent does not depend on the
                    // item's action type.
                    new AlertSender().send("ON MY WAY", RenvaTroApplication.getLoginResponse() == null ? "" : RenvaTroApplication.getLoginResponse().getSosPhone(), "");
                    if (actionListener != null) {
                        actionListener.onMyWaySent();
                    }
                    break;
                case 5:
                    vibrate2();
                    // I-am-here sends nothing here. It opens the compose screen with the name, the
                    // fixed code "SPEA" and the i-am-here flag.
                    Intent intent = new Intent(getActivity(), AlertaComposeActivity.class);
                    intent.putExtra("EXTRA_NAME", getString(R.string.bt_pan_i_am_here));
                    Log.i("ACTIVADO EVENTO *** ESTOY AQUI *** ", "");
                    Log.i("SIGNATURE: signaturePanicAssistant", "CODIGO ENVIADO: SPEA");
                    intent.putExtra("EXTRA_ALERT_CODE", "SPEA");
                    intent.putExtra("EXTRA_IS_ESTOY_AQUI", true);

                    startActivity(intent);
                    break;
                case 6:
                    vibrate2();
                    // A typed alert without a page opens the compose screen with its code; one with
                    // a page opens it in its own screen (target 0) or inside Home.
                    if (item.url().isEmpty()) {
                        actionListener.onComposeAlert(item);
                    } else if (item.getTarget() == 0) {
                        startActivity(new Intent(getActivity(), ShowWebViewActivity.class).putExtra("EXTRA_URL", item.url()));
                    } else {
                        actionListener.onAlarmDetail(item, item.getName());
                    }
                    break;
            }
        }

        @Override
        public void onItemHovered(AlarmModel item) {
            // Plays the hover blip at half volume only when the sound setting is 1 and no click is
            // in progress.
            if (!clickLocked && RenvaTroApplication.mAppGlobalData.getSound() == 1)
                soundPool.play(hoverSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
        }

        @Override
        public void onItemReleased(AlarmModel item) {
            // Runs only when no click came before this release. It requests missing permissions,
            // or otherwise shows the broadcast snackbar for 1.5 seconds, and plays the select
            // sound when sound is enabled.
            if (!clickLocked) {
                if (findMissingPermissions().size() != 0) {
                    requestPermissions(findMissingPermissions());
                }
                else {
                    showSnackbar(getView(), getString(R.string.panics_broadcasted), 1500);
                }
                if (RenvaTroApplication.mAppGlobalData.getSound() == 1)
                    soundPool.play(selectSoundId, 0.5f, 0.5f, 0, 0, 1.0f);
            }

            // The lock is cleared in every case so that the next press starts unlocked.
            clickLocked = false;
        }
    };

    // Hands the item to the listener by its action type; returns true when no action type applies
    private boolean handleItemAction(AlarmModel item, String letter) {
        // Stays true only when the action type matches none of the cases below.
        boolean result = true;
        switch (item.getActionType()) {
            case 1:
                actionListener.onSosSelected(item);
                result = false;
                break;
            case 2:
                actionListener.onFireSelected(item, letter);
                result = false;
                break;
            case 3:
                actionListener.onAssistanceSelected(item);
                result = false;
                break;
            case 4:
                actionListener.onMyWaySelected(item.getAlarmId());
                result = false;
                break;
        }
        return result;
    }

    /*****************************************************************
     *                          PERMISOS
     ******************************************************************/
    private void openAppSettings() {
        // Opens the system details page for this app's package, where the user can grant
        // permissions that can no longer be requested from a dialog.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getActivity().getPackageName(),
                null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Checks seven permissions: six fixed ones, plus notifications on API 33 and later or external
     * storage writes below that. It returns the ones not granted in that order, and an empty list
     * when all are granted. requireContext throws if the fragment is not attached.
     */
    private ArrayList<String> findMissingPermissions() {
        ArrayList<String> items = new ArrayList<>();
        items.add(Manifest.permission.ACCESS_FINE_LOCATION);
        items.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        items.add(Manifest.permission.CAMERA);
        items.add(Manifest.permission.RECORD_AUDIO);
        items.add(Manifest.permission.CALL_PHONE);
        items.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            items.add(Manifest.permission.POST_NOTIFICATIONS);
        else
            items.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ArrayList<String> missingItems = new ArrayList<>();

        for (String item: items) {
            if (ContextCompat.checkSelfPermission(requireContext(), item) != PackageManager.PERMISSION_GRANTED) {
                missingItems.add(item);
            }
        }

        return missingItems;
    }

    /**
     * Request code 1 is the code onRequestPermissionsResult checks. The request is made on the
     * host activity.
     */
    private void requestPermissions(ArrayList<String> items) {
        String[] array = new String[items.size()];
        array = items.toArray(array);
        ActivityCompat.requestPermissions(requireActivity(), array, 1);
    }

    private void onRetryPermissions(@NonNull View view) {
        requestPermissions(findMissingPermissions());
    }

    private void onOpenSettings(@NonNull View view) {
        openAppSettings();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // The value must be at least 14 characters long, because its first 8 characters and
            // characters 8 to 13 are sent as two separate arguments.
            String imei = DeviceInfo.currentTimestamp();
            // An empty result array means the request was cancelled, so every requested permission
            // is then reported as denied.
            if (grantResults.length > 0) {
                String permission = "";
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        new AlertSender().send("Permission granted by user: " + permissions[i], imei.substring(0, 8), imei.substring(8, 14), "", "", "");
                    }
                    else {
                        new AlertSender().send("Permission denied by user: " + permissions[i], imei.substring(0, 8), imei.substring(8, 14), "", "", "");
                        // Only the last denied permission is kept, and that one alone decides
                        // which snackbar action is offered.
                        permission = permissions[i];
                    }
                }
                if (!permission.isEmpty()) {
                    // When the system will not show a rationale, for example after the user chose
                    // not to be asked again, OK opens the app settings; otherwise OK asks for the
                    // missing permissions again.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        R.string.permission_denied_explanation, Snackbar.LENGTH_SHORT)
                                .setAction("OK", view -> {
                                    onOpenSettings(view);
                                }).show();
                    }
                    else {
                        Snackbar.make(getActivity().findViewById(android.R.id.content),
                                        R.string.permission_denied_explanation, Snackbar.LENGTH_SHORT)
                                .setAction("OK", view -> {
                                    onRetryPermissions(view);
                                }).show();
                    }
                }
            }
            else {
                for (int i = 0; i < permissions.length; i++) {
                    new AlertSender().send("Permission denied by user: " + permissions[i], imei.substring(0,8), imei.substring(8,14), "", "", "");
                }
            }
        }
    }

    /*
     * Muestra un Snackbar durante mSeconds milisegundos
     *
     * @param view View
     * @param any String
     * @param mSeconds int
     */
    public void showSnackbar(View view, String any, int mSeconds) {
        // An indefinite snackbar plus a delayed dismiss gives an exact duration in milliseconds,
        // such as the 1500 passed from onItemReleased. The no-argument Handler uses the calling
        // thread's looper, so this must run on a looper thread such as the main thread.
        final Snackbar snackbar = Snackbar.make(view, any, Snackbar.LENGTH_INDEFINITE);
        snackbar.getView().setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.background_green_snackbar));
        snackbar.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                snackbar.dismiss();
            }
        }, mSeconds);
    }

    public void vibrate2(){
        // Vibrates for 500 milliseconds using the context set in onCreate, so it must not be
        // called before onCreate.
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        //deprecated in API 26
        v.vibrate(500);
    }
}
