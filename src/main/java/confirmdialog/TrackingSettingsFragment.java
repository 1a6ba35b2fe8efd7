/*
 * Shows and edits a user's tracking settings: an on/off switch, a frequency spinner, a speed limit
 * seek bar, and battery and heartbeat switches, all filled from server JSON. onViewCreated binds
 * views and listeners, then either reapplies a response kept across recreation or calls
 * loadGroupConfig. That callback stores the raw text in CONFIG_RESPONSE and passes it to
 * applyGroupConfig, which fills the controls. Saving merges the control values into the "Config"
 * string of that stored response and sends it back; on success it reapplies the reply and may
 * queue a push message to the other device. When the device id matches the "IMEI" argument,
 * applyGroupConfig also writes the values into TrackingConfig and starts or stops the tracking
 * service.
 */
package confirmdialog;

import permissions.DeviceInfo;
import permissions.ServerUrls;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonParseException;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.settings.SeguimientoActivity;
import com.renvatro.android.smartpanicsNG.service.impl.BatteryService;

import app.alarm.widgets.ConfirmDialog;

import network.RequestMode;

import http.ConfigUpdateTask;
import http.GeofencePostRequest;
import http.HttpRequest;
import http.ResponseCallback;

import preferences.AppPreferences;
import tracking.TrackingConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the views of R.layout.fragment_confirmdialog. deviceId must be set in onViewCreated
 * before applyGroupConfig or sendPushUpdate run, because both call deviceId.equals.
 */
public class TrackingSettingsFragment extends Fragment {
    private static final String TAG = SeguimientoActivity.class.getSimpleName();
    /**
     * No-op callback handed to the warning dialog in setTrackingEnabled, so closing that dialog
     * does nothing.
     */
    private static void ignore(Object o) {}
    String userId;
    /**
     * Id of the device whose settings are shown; it is compared with this device's deviceId to
     * tell the own configuration apart from another member's.
     */
    String imei;
    /**
     * Push token of the other device; when it is null, sendPushUpdate sends nothing.
     */
    private String pushToken;
    TextView speedLabel;
    public static String USER_ID_KEY = "ID_USUARIO";
    /** The same key, as GroupMemberFragment names it. */
    public static String MEMBER_ID_KEY = USER_ID_KEY;
    /**
     * Last spinner position picked other than the manual item; choosing the manual item leaves it
     * unchanged.
     */
    int frequencyIndex;
    private AppCompatButton refreshButton;
    private AppCompatButton retryButton;
    private CardView topCard;
    private CardView saveCard;
    private LinearLayout speedLayout;
    private LinearLayout batteryLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout disabledLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView statusText;
    private Spinner frequencySpinner;
    SwitchCompat trackingSwitch;
    SwitchCompat batterySwitch;
    SwitchCompat heartbeatSwitch;
    /**
     * Raw text of the last server response, from a load or from a successful save. saveGroupConfig
     * builds its request body from it, and onSaveInstanceState keeps it so a recreated fragment
     * redraws without another request. It stays empty until the first load succeeds.
     */
    private String CONFIG_RESPONSE = "";
    LinearLayout trackingOptionsLayout;
    AppCompatSeekBar speedSeekBar;
    private boolean warningShown=false;
    private boolean pendingState=false;
    /**
     * Screen variant read from the "OPCION" argument: 1 reveals the battery section under the
     * infrastructure title, 2 reveals the speed section, and any other value reveals both.
     */
    private int mode = 0;
    private boolean savedTrackingEnabled =false;
    private boolean savedBattery =false;
    private boolean savedHeartbeat =false;


    /**
     * Writes the controls in the units the restore path reads back: speed as km/h (progress × 10)
     * and frequency as a spinner position. If a view is not bound yet, the exception stops the
     * remaining puts, and the partial bundle is still saved by the super call.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        try{
            outState.putString("response", CONFIG_RESPONSE);
            outState.putInt("freqindex", frequencySpinner.getSelectedItemPosition());
            outState.putBoolean("enabled", trackingSwitch.isChecked());
            outState.putInt("speed", toSpeedKmh(speedSeekBar.getProgress()));
            outState.putBoolean("battery", batterySwitch.isChecked());
            outState.putBoolean("heartBeat", heartbeatSwitch.isChecked());
        } catch (Exception e) {
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because the argument, adapter and listener steps below all
        // use the bound fields.
        bindViews(view);
        readArguments();
        setupFrequencySpinner();
        batterySwitch.setChecked(false);
        heartbeatSwitch.setChecked(false);
        // A max progress of 14 gives speeds from 0 to 140 km/h in 10 km/h steps through
        // toSpeedKmh.
        speedSeekBar.setMax(14);
        bindListeners();
        speedSeekBar.setProgress(speedToSeek(0));
        // Must be set before applyGroupConfig runs, since that method compares it with imei.
        this.deviceId = DeviceInfo.getDeviceId(getContext());
        progressLayout.setVisibility(View.GONE);
        // speedToSeek(0) is 0, so the label reads "0Km/h" until a config is applied.
        final int step = speedToSeek(0);
        speedLabel.setText(step + "Km/h");

        // Puts back the values saved by onSaveInstanceState. Speed is converted from km/h to a
        // seek step, so a saved 60 becomes progress 6.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("response")) {
                CONFIG_RESPONSE = savedInstanceState.getString("response");
            }

            if (savedInstanceState.containsKey("freqindex")) {
                int savedIndex = savedInstanceState.getInt("freqindex");
                frequencySpinner.setSelection(savedIndex);
                // The selection listener is attached only after the restored selection is set.
                setupFrequencyListener();
            }

            if (savedInstanceState.containsKey("speed")) {
                int speed = savedInstanceState.getInt("speed");
                speedSeekBar.setProgress(speedToSeek(speed));
            }

            if (savedInstanceState.containsKey("enabled")) {
                setTrackingEnabled(savedInstanceState.getBoolean("enabled"));
            }

            if (savedInstanceState.containsKey("battery")) {
                boolean battery = savedInstanceState.getBoolean("battery");
                batterySwitch.setChecked(battery);
            }
            if (savedInstanceState.containsKey("heartBeat")) {
                boolean heartBeat = savedInstanceState.getBoolean("heartBeat");
                heartbeatSwitch.setChecked(heartBeat);
            }
        }
        // The switch is forced off here, so the options stay hidden until applyGroupConfig sets
        // the switch from the config's trackingEnabled.
        setTrackingEnabled(false);
        titleText.setText(mode == 1 ? R.string.label_infrastructure : R.string.title_activity_tracking);
        // A kept response is reapplied directly; otherwise the config is fetched, which shows the
        // progress panel.
        if (CONFIG_RESPONSE != null && !CONFIG_RESPONSE.isEmpty()) {
            applyGroupConfig(CONFIG_RESPONSE);
        } else {
            loadGroupConfig();
        }

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // trackingOptionsLayout is bound here rather than in bindViews. setTrackingEnabled uses
        // it, so that method must only run after this.
        View rootView = inflater.inflate(R.layout.fragment_confirmdialog, container, false);
        trackingOptionsLayout = rootView.findViewById(R.id.tracking_options_layout);
        TextView frequencyLabel = rootView.findViewById(R.id.tvTituloFrecuencia);
        frequencyLabel.setText(getString(R.string.label_frecuencia)+":" );
        return rootView;

    }

    /**
     * The option order defines the positions 0, 1 and 2 that getSelectedFrequency,
     * getTrackingDistance, getTrackingTime, frequencyFromDistance and the selection listener rely
     * on, with 2 being the manual item.
     */
    private void setupFrequencySpinner() {
        String opcion1 = getResources().getString(R.string.label_cada_min);
        String opcion2 = getResources().getString(R.string.cada_seg);
        String opcion3 = getResources().getString(R.string.label_manual);

        String[] options = new String[] {
                opcion1,
                opcion2,
                opcion3
        };

        // Crear el adaptador
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_item, options);
        adapter.setDropDownViewResource(R.layout.spinner_item); // layout del ítem en dropdown
        frequencySpinner.setAdapter(adapter);
    }
    /**
     * Shows the overlay used when the group config blocks editing, and hides the status text.
     */
    private void showGroupDisabled() {
        disabledLayout.setVisibility(View.VISIBLE); // CONTROLES APAGADOS
        statusText.setVisibility(View.GONE);
    }
    private void bindViews(View view) {
        topCard = view.findViewById(R.id.topCard);
        saveCard = view.findViewById(R.id.saveCard);
        backButton = view.findViewById(R.id.ivBackButton);
        titleText = view.findViewById(R.id.tvTitulo);
        statusText = view.findViewById(R.id.tvSeguimientoDesactivado);
        speedLayout = view.findViewById(R.id.ll_opciones_velocidad);
        batteryLayout = view.findViewById(R.id.ll_opciones_telemetria);
        frequencySpinner = view.findViewById(R.id.spFrecuenciaActualizacion);
        batterySwitch = view.findViewById(R.id.scCargaBateria);
        trackingSwitch = view.findViewById(R.id.scSeguimiento);
        errorLayout = view.findViewById(R.id.rl_retry_layout);
        refreshButton = view.findViewById(R.id.btnRetry);
        disabledLayout = view.findViewById(R.id.rl_retry_layout2);
        retryButton = view.findViewById(R.id.btnRetry2);
        progressLayout = view.findViewById(R.id.rl_progress_layout);
        speedLabel = view.findViewById(R.id.tvVelocidad);
        heartbeatSwitch = view.findViewById(R.id.scControlActividad);
        speedSeekBar = view.findViewById(R.id.sbVelocidad);
    }

    /**
     * Maps the spinner position to 0, 1 or 2. Any other value, including the -1 a spinner reports
     * when nothing is selected, falls to 2.
     */
    private int getSelectedFrequency() {
        int position = frequencySpinner.getSelectedItemPosition();
        if (position == 0) return 0;
        if (position == 1) return 1;
        return 2;
    }

    private final int frequencyOneIndex = 1;

    /**
     * Resets the panels to a loading state, then requests ip:port/Rest/SmartPanic/<userId> plus
     * the query suffix. The callback below runs when the request finishes.
     */
    private void loadGroupConfig() {

        errorLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        disabledLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        String controllerUrl = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + controllerUrl
                + "/Rest/SmartPanic/" + userId;

        String url = baseUrl + ServerUrls.getQuerySuffix(true);
        String CGEToken =  RenvaTroApplication.mAppConfigData.getLoginToken();
        Log.i("GROUP",url);
        HttpRequest loadConfigTask = new HttpRequest(
                url,
                new ResponseCallback() {
                    @Override
                    public void onResponse(boolean success, String response) {

                        // 🔒 Seguridad si la View ya no existe
                        if (progressLayout != null) {
                            progressLayout.setVisibility(View.GONE);

                        }

                        // 🔒 Seguridad si el activity ya murió
                        if (getActivity() == null) return;
                        // On failure, every content section is hidden and only the error panel
                        // with its retry button is left.
                        if (!success) {
                            disabledLayout.setVisibility(View.GONE);
                            statusText.setVisibility(View.GONE);
                            speedLayout.setVisibility(View.GONE);
                            batteryLayout.setVisibility(View.GONE);
                            errorLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Stored before applying, so a later save or recreation reuses this
                            // exact text.
                            CONFIG_RESPONSE = response;
                            applyGroupConfig(response);
                        }
                    }
                },
                RequestMode.HYBRID
        );

        loadConfigTask.execute();
    }


    /**
     * Distance for the selected frequency: position 1 gives 1500, position 2 gives 500, and
     * position 0 gives 3000. frequencyFromDistance reverses this, so a saved 1500 selects position
     * 1 again.
     */
    private int getTrackingDistance() {
        int position = getSelectedFrequency();

        if (position == 1) return 1500;
        if (position == 2) return 500;
        return 3000;
    }
    private final int distanceThreshold = 500;
    private final int maxTrackingTime = 2000;
    private final int defaultFrequency = 1;
    private final int defaultDistance = 5;
    private final int defaultSpeedLimit = 60;

    private final int defaultTrackingTime = 10;
    private final int minSpeedProgress = 0;
    private final int maxSpeedLimit = 140;
    private final int maxTrackingInterval = 3000;
    private final int distanceMultiplier = 30;
    private final int timeThreshold = 1500;
    private final int shortTrackingDistance = 15;
    private final int shortTrackingTime = 500;
    private final int minTrackingDistance = 5;
    /**
     * Time value sent along with the distance: 15 for position 1, 5 for position 2, and 30
     * otherwise. The spinner is restored from the distance alone, never from this value.
     */
    private int getTrackingTime() {
        int position = getSelectedFrequency();

        if (position == 1) return 15;
        if (position == 2) return 5;
        return 30;
    }
    /**
     * Leaves this screen by popping the parent fragment manager's back stack.
     */
    private void navigateBack(View v) {
        getParentFragmentManager().popBackStack();
    }
    private void bindListeners() {

        backButton.setOnClickListener(this::navigateBack);
        final TrackingSettingsFragment fragInstance = this;
        // The error panel's button and the disabled panel's button both reload the config from
        // scratch.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupConfig();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGroupConfig();
            }
        });

        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The battery service is started or stopped from the switch before the save
                // request, so it follows the switch even when the save fails.
                toggleBatteryService();

                saveGroupConfig();

            }
        });

        trackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                trackingOptionsLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                // setTrackingEnabled calls setChecked with the same value. CompoundButton only
                // notifies on a real change, so this does not loop back into this listener.
                setTrackingEnabled(isChecked);
            }
        });

        // The battery and heartbeat switches need no live reaction; their states are read when
        // saving.
        batterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        heartbeatSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for user drags and for setProgress calls alike, so the label also follows
                // restored and loaded values. For example, progress 8 shows "80Km/h".
                int speedToShow = fragInstance.toSpeedKmh(progress);
                speedLabel.setText(speedToShow+"Km/h");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // adjustTime logs the progress plus 5, so step 3 logs 8.
                fragInstance.adjustTime(progress);
            }
        });

    }

    /**
     * Every key is optional; a missing bundle or key leaves the field at its default (null, or
     * mode 0).
     */
    private void readArguments() {
        Bundle getArgs = getArguments();
        if (getArgs == null) {
            return;
        }
        if (getArgs.containsKey(USER_ID_KEY)) {
            userId = getArgs.getString(USER_ID_KEY);
        }
        if (getArgs.containsKey("IMEI")) {
            imei = getArgs.getString("IMEI");
        }
        if (getArgs.containsKey("PUSH_TOKEN")) {
            pushToken = getArgs.getString("PUSH_TOKEN");
        }
        if (getArgs.containsKey("OPCION")) {
            this.mode = getArgs.getInt("OPCION");
        }
    }

    private String deviceId;


    /**
     * Needs CONFIG_RESPONSE to hold a loaded response with a "Config" key; otherwise parsing
     * throws and the catch shows the error toast.
     */
    void saveGroupConfig() {

        progressLayout.setVisibility(View.VISIBLE);

        try {

            // The whole previous response is reused as the request body, so fields other than
            // Config go back unchanged.
            JSONObject jsonObject = new JSONObject(CONFIG_RESPONSE);
            JSONObject jsonconfig;
            // Config is a JSON document stored as a string inside the response. A blank value
            // starts from an empty object, and any keys not written below are kept.
            if (jsonObject.getString("Config").trim().equals(""))
                jsonconfig = new JSONObject();
            else
                jsonconfig = new JSONObject(jsonObject.getString("Config"));

            // Encoding shared with applyGroupConfig: 2 means on and 1 means off, while 0 is read
            // there as the locked state.
            jsonconfig.put("trackingEnabled", trackingSwitch.isChecked() ? 2:1);
            jsonconfig.put("trackingDistance", getTrackingDistance());
            jsonconfig.put("trackingTime", getTrackingTime());
            // Progress is sent as km/h, so progress 6 sends 60.
            jsonconfig.put("speedmax", toSpeedKmh(speedSeekBar.getProgress()));
            jsonconfig.put("battcontrol", batterySwitch.isChecked());
            jsonconfig.put("HBcontrol", heartbeatSwitch.isChecked());

            // Written back as text, keeping the string-in-JSON shape that applyGroupConfig parses.
            jsonObject.put("Config", jsonconfig.toString());

            String controllerUrl = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
            String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + controllerUrl
                    + "/Rest/SmartPanic/" + userId;

            String url = baseUrl + ServerUrls.getQuerySuffix(true);
            String token =  RenvaTroApplication.mAppConfigData.getLoginToken();
            ConfigUpdateTask updateUser = new ConfigUpdateTask(
                    url,
                    "application/json",
                    jsonObject.toString(),
                    token,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, String response) {
                            // 🔒 Seguridad si el activity ya murió
                            if (!isAdded()) return;

                            // 🔒 Seguridad si la View ya no existe
                            if (progressLayout != null) {
                                progressLayout.setVisibility(View.GONE);

                            }
                            if (success) {
                                Toast.makeText(getActivity(), getString(R.string.alert_success_config_sev), Toast.LENGTH_LONG).show();
                                // The reply replaces the stored response and is redrawn, so it is
                                // expected in the same shape as the load response.
                                CONFIG_RESPONSE = response;
                                applyGroupConfig(response);
                                // The push goes out only after the server has accepted the change.
                                sendPushUpdate();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.alert_error_search), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            updateUser.execute();

        } catch (Exception e) {
            // Reached for a malformed or empty CONFIG_RESPONSE or a missing Config key; no request
            // is sent in that case.
            progressLayout.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.alert_error_search), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the server push queue to send the other device an UPDATE_LOGIN data message. It is
     * skipped when there is no push token, or when the settings are this device's own, which
     * applyGroupConfig has already applied locally.
     */
    private void sendPushUpdate() {
        if (pushToken == null || deviceId.equals(imei)) return;

        JSONObject json = new JSONObject();
        try {
            json.put("Name", "");
            json.put("ppq_estado", 0);

            // The push message is built as text and stored as the single string field ppq_msg,
            // with the token placed between quotes as given.
            String payload = "{"
                    + "\"data\":{"
                    + "\"action\":\"UPDATE_LOGIN\""
                    + "},"
                    + "\"notification\":{"
                    + "\"content_available\":true"
                    + "},"
                    + "\"to\":\"" + pushToken + "\""
                    + "}";

            json.put("ppq_msg", payload);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted to ip:port/rest/p_push_queue/ with the login token. The reply is only logged, and
        // any exception while sending is ignored.
        String controllerUrl = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + controllerUrl
                + "/rest/p_push_queue/";
        String url = baseUrl + ServerUrls.getQuerySuffix(true);
        String token =  RenvaTroApplication.mAppConfigData.getLoginToken();
        android.util.Log.i("PUSH REQUEST", url);

        try {
            GeofencePostRequest checkIn = new GeofencePostRequest(
                    url,
                    "application/json",
                    json.toString(),
                    token,
                    new ResponseCallback() {
                        @Override
                        public void onResponse(boolean success, String response) {
                            android.util.Log.i("PUSH REQUEST", "Push notification requested for user");
                        }


                    }

            );
            checkIn.execute();
        } catch (Exception ex) {

        }
    }



    /**
     * Logs and returns the time plus 5, so 3 gives 8.
     */
    private int adjustTime(int time) {
        int correctedValue = time + 5;
        Log.i("TIME","REAL "+correctedValue);
        return correctedValue;
    }
    /**
     * Converts a seek step to km/h by multiplying by 10, so step 14 gives 140.
     */
    private int toSpeedKmh(int value) {
        int multiplied = value * 10;
        Log.i("VELOCIDAD","REAL "+multiplied);
        return multiplied;
    }

    /**
     * Converts km/h to a seek step by integer division, so values round down: 65 gives 6. Values
     * above 140 give steps past the max of 14, and SeekBar clamps those to 14.
     */
    private int speedToSeek(int speedKmh) {
        Log.i("VELOCIDAD","VEL "+speedKmh);
        int result = speedKmh / 10;
        Log.i("VELOCIDAD","CALC "+result);
        return result;
    }

    /**
     * Looks for a running service whose component class name equals serviceClass's name.
     */
    public boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With the switch off, a stop action is sent only if BatteryService is running. With it on, a
     * plain start intent is sent every time. Both go through startForegroundService.
     */
    private void toggleBatteryService() {

        Intent serviceIntent;

        if (!batterySwitch.isChecked()) {
            if (!isServiceRunning(getContext(), BatteryService.class)) return;

            serviceIntent = new Intent(getContext(), BatteryService.class);
            serviceIntent.setAction("com.renvatro.android.smartpanicsNG.STOP_BATTERY_SERVICE");
        } else {
            serviceIntent = new Intent(getContext(), BatteryService.class);
        }

        ContextCompat.startForegroundService(requireContext(),serviceIntent);
    }
    /**
     * Reverses getTrackingDistance by ranges: up to 500 gives 2, 501 to 1500 gives 1, and above
     * 1500 gives 0. For example, 1000 selects position 1 and 3000 selects position 0.
     */
    public int frequencyFromDistance(int distance) {
        if (distance <= 500) return 2;
        if (distance > 500 && distance <= 1500) return 1;
        return 0;
    }

    /**
     * Fills the controls from a response; it is called after a load, after a successful save, and
     * on recreation.
     */
    void applyGroupConfig(@NonNull String exampleJson) {

        // 🔒 Seguridad si ya no existe el contexto
        if (getActivity() == null) return;
        try {
            Log.i("GROUP", exampleJson);

            JSONObject jsonObject = new JSONObject(exampleJson);

            try {

                // getString throws when Config is missing, which lands in the outer catch; blank
                // text counts as an empty config.
                String configJson = jsonObject.getString("Config");
                if (configJson.trim().equals(""))
                    configJson = "{}";

                JSONObject jsonconfig = new JSONObject(configJson);

                // groupEnabled 1 locks another member's settings: the disabled overlay is shown
                // and no control is filled. The device's own settings stay editable.
                int groupEnabled = jsonconfig.optInt("groupEnabled", 0);
                if (groupEnabled == 1 && !this.deviceId.equals(imei)) {
                    this.showGroupDisabled();
                    return;
                }
                // Missing keys fall back to values from AppPreferences; only the value 2 turns the
                // switch on.
                int trackingEnabled =
                        jsonconfig.optInt("trackingEnabled", AppPreferences.getTrackingEnabled());
                boolean state = trackingEnabled == 2;
                setTrackingEnabled(state);
                int value3 = jsonconfig.optInt("trackingDistance", AppPreferences.getTrackingDistance());
                frequencySpinner.setSelection(frequencyFromDistance(value3));
                // The listener is re-attached after the programmatic selection and replaces any
                // earlier one.
                setupFrequencyListener();
                int mValue3 = jsonconfig.optInt("speedmax", AppPreferences.getSpeedMax());
                speedSeekBar.setProgress(speedToSeek(mValue3));
                // These two default to false rather than to the stored preferences, unlike the
                // own-device branch below.
                heartbeatSwitch.setChecked(jsonconfig.optBoolean("HBcontrol", false));
                batterySwitch.setChecked(jsonconfig.optBoolean("battcontrol", false));

                // The same value is read again: 0 locks every control and greys the save card,
                // while 1 and 2 unlock them.
                boolean enabled = jsonconfig.optInt("trackingEnabled", AppPreferences.getTrackingEnabled()) != 0;

                if (!enabled) {
                    trackingSwitch.setEnabled(false);
                    frequencySpinner.setEnabled(false);
                    saveCard.setEnabled(false);
                    saveCard.setCardBackgroundColor(requireContext().getColor(R.color.switchoff));

                    speedSeekBar.setEnabled(false);
                    batterySwitch.setEnabled(false);
                    heartbeatSwitch.setEnabled(false);

                    disabledLayout.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);

                } else {
                    trackingSwitch.setEnabled(true);
                    frequencySpinner.setEnabled(true);
                    saveCard.setEnabled(true);
                    saveCard.setCardBackgroundColor(requireContext().getColor(R.color.colorPrimary));

                    speedSeekBar.setEnabled(true);
                    batterySwitch.setEnabled(true);
                    heartbeatSwitch.setEnabled(true);

                    disabledLayout.setVisibility(View.GONE);
                }

                // Hidden first, then shown again by each mode case.
                saveCard.setVisibility(View.GONE);

                // mode 1 reveals the battery section and clears the status text, mode 2 reveals
                // the speed section with the restore title, and other modes reveal both. Each case
                // records the current switch states in the saved fields it handles.
                switch (mode) {

                    case 1:

                        statusText.setText("");
                        batteryLayout.setVisibility(View.VISIBLE);
                        saveCard.setVisibility(View.VISIBLE);
                        savedBattery = batterySwitch.isChecked();
                        savedHeartbeat = heartbeatSwitch.isChecked();
                        break;

                    case 2:

                        statusText.setText(requireContext().getString(R.string.title_restore));
                        statusText.setVisibility(View.VISIBLE);
                        speedLayout.setVisibility(View.VISIBLE);
                        saveCard.setVisibility(View.VISIBLE);
                        savedTrackingEnabled = trackingSwitch.isChecked();
                        break;

                    default:

                        statusText.setText(requireContext().getString(R.string.title_restore));
                        statusText.setVisibility(View.VISIBLE);
                        speedLayout.setVisibility(View.VISIBLE);
                        batteryLayout.setVisibility(View.VISIBLE);
                        saveCard.setVisibility(View.VISIBLE);
                        savedTrackingEnabled = trackingSwitch.isChecked();
                        savedBattery = batterySwitch.isChecked();
                        savedHeartbeat = heartbeatSwitch.isChecked();
                        break;
                }

                // Runs only for this device's own settings: values go into TrackingConfig with
                // AppPreferences as the fallback. The tracking service runs only when
                // trackingEnabled is 2; any other value stops it.
                if (this.deviceId.equals(imei)) {

                    TrackingConfig.setTrackingDistance(jsonconfig.optInt("trackingDistance", AppPreferences.getTrackingDistance()));
                    TrackingConfig.setTrackingEnabled(jsonconfig.optInt("trackingEnabled", AppPreferences.getTrackingEnabled()));
                    TrackingConfig.setTrackingTime(jsonconfig.optInt("trackingTime", AppPreferences.getTrackingTime()));
                    TrackingConfig.setSpeedMax(jsonconfig.optInt("speedmax", AppPreferences.getSpeedMax()));
                    TrackingConfig.setBatteryControl(jsonconfig.optBoolean("battcontrol", AppPreferences.getBatteryControl()));
                    TrackingConfig.setHeartbeatControl(jsonconfig.optBoolean("HBcontrol", AppPreferences.getHeartbeatControl()));

                    if (TrackingConfig.getTrackingEnabled() == 2) {
                        RenvaTroApplication.getInstance().startTrackingService(false);
                    } else {
                        RenvaTroApplication.getInstance().stopTrackingService();
                    }
                }

            } catch (JsonParseException e) {
                this.disabledLayout.setVisibility(View.GONE);
                this.statusText.setVisibility(View.GONE);
                this.speedLayout.setVisibility(View.GONE);
                this.batteryLayout.setVisibility(View.GONE);
                this.errorLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Malformed JSON or a missing Config ends here, with the same error panel as a failed
            // load.
            e.printStackTrace();
            this.disabledLayout.setVisibility(View.GONE);
            this.statusText.setVisibility(View.GONE);
            this.speedLayout.setVisibility(View.GONE);
            this.batteryLayout.setVisibility(View.GONE);
            this.errorLayout.setVisibility(View.VISIBLE);
        }
    }
    void showTrackingDialog() {
        // Shows ConfirmDialogFragment in the child fragment manager without a tag.
        ConfirmDialogFragment dialog = ConfirmDialogFragment.companion.create();
        dialog.show(getChildFragmentManager(), null);
    }
    /**
     * Sets the switch and the options visibility together. The warning dialog appears only while
     * warningShown is true, and the flag is cleared first so the dialog shows once.
     */
    public void setTrackingEnabled(boolean enabled) {

        trackingSwitch.setChecked(enabled);

        if (enabled) {
            if(warningShown) {
                this.warningShown = false;
                new ConfirmDialog(requireContext(), null, getString(R.string.warning_turn_on_track), false, null, TrackingSettingsFragment::ignore).show();
            }
            this.trackingOptionsLayout.setVisibility(View.VISIBLE);
        } else {
            this.trackingOptionsLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Called after each programmatic selection. Choosing the manual item with tracking on opens
     * the confirm dialog and leaves frequencyIndex as it was; other positions are stored.
     */
    public void setupFrequencyListener() {
        frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (position == 2) { // 👉 Es el item manual
                    if (trackingSwitch.isChecked()) {
                        showTrackingDialog();
                    }
                } else {
                    frequencyIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
