/*
 * Runs the first connection screen. The user grants the required permissions, then reaches a
 * server in one of three ways: typing an address and port, scanning a QR code, or, when the app_id
 * resource is positive, picking a country and a provider fetched with Retrofit. bindViews binds
 * the shared views and then wires either the provider flow or the manual flow from appId, so the
 * fields of each flow are set only by its own setup method. Typed addresses have their spaces
 * removed, are stored through AppSettings and are probed with ProviderConnector; on success the
 * application's server data is updated and the next activity starts. The QR scanner (request 1)
 * and the provider picker (request 2) report back through onActivityResult. A hidden logo-tap
 * counter reveals a button that writes a diagnostic text file to the cache directory and shares it
 * with a send intent.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import app.api.ApiClientFactory;
import app.api.ProviderApi;
import app.api.RequestFactories;
import app.alarm.widgets.ConfirmDialog;
import app.binding.ContentPanelBinding;
import app.prefs.AppSettings;
import app.prefs.ConfigPrefs;

import adapters.CountryAdapter;
import alerts.AlertSender;
import base.BaseActivity;
import callbacks.LogCallback;
import license.LicenseManager;
import logs.LogCollector;
import message.MessageEnvelope;
import model.country.AppCountry;
import model.country.AppEntry;
import model.Provider;
import io.reactivex.observers.DisposableSingleObserver;
import permissions.AlarmConstants;
import permissions.ByteEncoder;
import permissions.DeviceInfo;
import permissions.ServerConfig;
import provider.ui.ProviderConnector;
import qr.QrConnectionData;
import io.reactivex.disposables.CompositeDisposable;
import tracking.TrackingConfig;
import ui.viewextensions.ViewExtensionsKt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionFirstStepShowDataActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Maneja el proceso de conexión inicial:
 * - Muestra elección de tipo de conexión (manual, QR, proveedor).
 * - Permite escaneo de códigos QR.
 * - Valida IP + puerto.
 * - Soporta flujos para aplicaciones con proveedores.
 * - Envía logs por correo.
 */
public final class ConnectionFirstStepActivity extends BaseActivity {

    /**
     * Log tag for the lifecycle, connection and provider-processing messages.
     */
    private static final String TAG = "@-" + ConnectionFirstStepActivity.class.getSimpleName();

    // Companion object
    public static final Companion companion = new Companion(null);
    /**
     * Has no members. The public constructor takes the marker argument and delegates to the
     * private one, so the static companion field can be built by passing null.
     */
    public static final class Companion {
        private Companion() {}
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // ==========================
    // Variables principales
    // ==========================
    private String backButtonPressed = "";
    /**
     * Set in onCreate whenever the launch intent carries any extras. onStart then clears both
     * fields instead of restoring the stored address.
     */
    private boolean hasBackButtonExtra;

    /**
     * Becomes true once the permission prompt has been shown, or at launch when nothing is
     * missing. btnComenzar uses it to choose between asking for permissions and revealing the
     * connection-type choice, and it is forwarded to the next activity as an intent extra.
     */
    private boolean permissionRequested;
    /**
     * Inflated in onCreate; its fields supply most views bound in bindViews and setupManualFlow.
     */
    private ContentPanelBinding binding;

    /**
     * True while the provider flow has a step 2. populateCountries clears it when the application
     * has exactly one country, so btnForm and btnVolver then move directly between step 1 and step
     * 3.
     */
    private boolean step2Flow = true;
    private RelativeLayout layLoading;
    private AppCompatEditText inputIp;
    private AppCompatEditText inputPuerto;

    private androidx.cardview.widget.CardView btnReadQR;
    private Spinner spnCountry;
    private androidx.cardview.widget.CardView btnProvider;
    private androidx.cardview.widget.CardView btnAssociate;

    private LinearLayout llOtherProvider;
    private ImageView image;
    private androidx.appcompat.widget.AppCompatButton btnSendLog;

    private androidx.cardview.widget.CardView btnForm;
    private LinearLayout llBotones;
    private LinearLayout llStep1;
    private LinearLayout llStep2;
    private LinearLayout llStep3;
    private ScrollView svStep1;
    private LinearLayout llSelectTypeConn;
    private LinearLayout llConnManual;
    private LinearLayout llConnSuccess;
    private LinearLayout llConnError;
    private androidx.cardview.widget.CardView btnVolver;
    private androidx.cardview.widget.CardView btnComenzar;
    private androidx.cardview.widget.CardView btnManual;
    private LinearLayout llSteps;
    private LinearLayout llPermInfo;
    private LinearLayout llSelectTypeConnInfo;
    private LinearLayout llInfo;
    private TextView tvNombre;
    private ImageView ivFlecha;

    /**
     * Parsed from the app_id string resource in onCreate, and parseInt throws on non-numeric text.
     * A value above zero wires the provider flow and anything else wires the manual flow.
     * btnVolver and startConnection, however, test for zero rather than sign.
     */
    private int appId;
    /**
     * Used for the application request in fetchAppEntry and the provider request in
     * requestProviders.
     */
    private ProviderApi providerApi;

    /**
     * Holds the observer from connectToServer, so onDestroy can dispose a probe that is still
     * pending.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counted down by imgLogoAction; the send-log button appears when it reaches zero.
     */
    private int logoTaps = 4;

    // =======================================
    // Input Watcher (IP + Puerto)
    // =======================================
    private final TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // no-op
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // no-op
        }

        @Override
        public void afterTextChanged(Editable s) {
            int ipLen = String.valueOf(inputIp.getText()).length();
            int portLen = String.valueOf(inputPuerto.getText()).length();

            boolean valid = ipLen > 0 && portLen > 0;

            btnAssociate.setCardBackgroundColor(valid
                    ? getColor(R.color.colorTextBlue)
                    : getColor(R.color.colorWhiteDisabled));
            btnAssociate.setEnabled(valid);
        }
    };

    /**
     * Last list received by providersCallback, or an empty list after the spinner returns to its
     * placeholder row. Both provider-picker buttons check it before opening the picker.
     */
    private List<? extends Provider> providers;

    /**
     * Handles the reply from requestProviders, and every outcome hides the overlay. A successful
     * reply with a null or empty body, or an HTTP error, clears the IP and port fields and shows
     * the NoProviders toast. A network failure only hides the overlay and leaves the previous
     * providers list in place.
     */
    private Callback<List<Provider>> providersCallback = new Callback<List<Provider>>() {
        @Override
        public void onFailure(Call<List<Provider>> call,
                      Throwable t) {
            showLoading(false);
        }

        @Override
        public void onResponse(Call<List<Provider>> call,
                      Response<List<Provider>> response) {
            showLoading(false);

            if (response.isSuccessful()) {
                providers = response.body();
                if (providers == null || providers.isEmpty()) {
                    inputIp.setText("");
                    inputPuerto.setText("");
                    Toast.makeText(ConnectionFirstStepActivity.this,
                            R.string.NoProviders,
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this,
                        R.string.NoProviders,
                        Toast.LENGTH_SHORT).show();
                inputIp.setText("");
                inputPuerto.setText("");
            }
        }
    };

    /**
     * Handles the reply from fetchAppEntry. A successful reply with a body fills the country
     * spinner. An HTTP error or a network failure shows the NoProviders toast. A successful reply
     * with a null body only hides the overlay.
     */
    private Callback<AppEntry> appCallback = new Callback<AppEntry>() {
        @Override
        public void onFailure(Call<AppEntry> call,
                      Throwable t) {

            Toast.makeText(ConnectionFirstStepActivity.this,
                    R.string.NoProviders,
                    Toast.LENGTH_SHORT).show();

            showLoading(false);
        }

        @Override
        public void onResponse(Call<AppEntry> call,
                      Response<AppEntry> response) {
            showLoading(false);

            if (response.isSuccessful()) {
                AppEntry entry = response.body();
                if (entry != null) {
                    populateCountries(entry);
                }
            } else {
                Toast.makeText(ConnectionFirstStepActivity.this,
                        R.string.NoProviders,
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The order matters here. Extras are read first. appId and providerApi are set before
     * bindViews, because bindViews chooses the flow from appId and the provider flow fetches data
     * at once. The layout must be inflated and set before any view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");


        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any extras bundle must carry the back_button_pressed string, otherwise
            // requireNonNull throws and creation fails.
            backButtonPressed = Objects.requireNonNull(extras.getString("back_button_pressed"));
            hasBackButtonExtra = true;
        }

        appId = Integer.parseInt(getString(R.string.app_id));
        providerApi = RequestFactories.createProviderApi();

        binding = ContentPanelBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        ConfigPrefs.getInstance(this);
        initPermissionState();
        bindViews();

        // When no permission is missing at launch, the intro scroll view and the start button are
        // skipped and the connection-type choice appears directly. permissionRequested is set so a
        // later btnComenzar tap would not prompt again.
        if (getMissingPermissions().isEmpty()) {
            svStep1.setVisibility(View.GONE);
            btnComenzar.setVisibility(View.GONE);
            permissionRequested = true;
            llStep1.setVisibility(View.VISIBLE);
            llSelectTypeConn.setVisibility(View.VISIBLE);
            btnReadQR.setVisibility(View.VISIBLE);
            btnManual.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the pending server probe, if any, so its callbacks do not run after the
        // activity is gone.
        disposables.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restores the last saved address and port into the fields. An opening with extras clears
        // both fields instead, and an empty saved value leaves its field as it is.
        String storedIp = AppSettings.getServerAddress();
        String storedPort = AppSettings.getPort();

        if (hasBackButtonExtra) {
            inputIp.setText("");
            inputPuerto.setText("");
            return;
        }

        assert storedIp != null;
        if (storedIp.length() > 0) inputIp.setText(storedIp);

        assert storedPort != null;
        if (storedPort.length() > 0) inputPuerto.setText(storedPort);
    }

    @Override
    protected void onStop() {
        super.onStop();

        String ipValue = new Regex(" ")
                .replace(String.valueOf(inputIp.getText()), "");

        String puertoValue = new Regex(" ")
                .replace(String.valueOf(inputPuerto.getText()), "");

        saveServerSettings(ipValue, puertoValue);
    }

    @Override
    public void onBackPressed() {
        // Back resets the application's in-memory server data to an empty IP and port "0" before
        // closing the screen.
        RenvaTroApplication.mAppServerData.setIp("");
        RenvaTroApplication.mAppServerData.setPort("0");
        finish();
    }

    // ====================================================
    // BIND VIEWS & UI SETUP
    // ====================================================
    protected void bindViews() {
        // Binds the shared views and then wires the flow chosen by appId. Both log-collector
        // callbacks call this method again, which re-registers every listener and reruns the
        // chosen setup method; in the provider flow that includes another application fetch.
        inputIp = binding.configEditTextProjectTitle;
        inputPuerto = binding.inputFieldName;
        layLoading = findViewById(R.id.layLoading);

        btnAssociate = binding.branchIosCard6;
        btnReadQR = binding.branchIosCard5;
        btnVolver = binding.branchIosCard4;
        svStep1 = binding.configScrollView;
        tvNombre = binding.configTextViewDescription;
        ivFlecha = binding.configImageView;

        btnComenzar = binding.appInfoCard;

        llSelectTypeConn = binding.constraintLayout10;
        btnManual = binding.branchIosGradleCard10;

        llSteps = binding.constraintLayout15;
        llInfo = binding.constraintLayout17;
        llPermInfo = binding.constraintLayout18;
        llSelectTypeConnInfo = binding.constraintLayout11;
        llStep1 = binding.constraintLayout12;

        // Starts disabled. The text watcher, a spinner selection, processProvider or btnVolver
        // enable it again.
        btnAssociate.setEnabled(false);

        binding.configTextViewSdkName.setText(getString(R.string.app_version) + " V25.07.25");

        if (appId > 0) setupProviderFlow();
        else setupManualFlow();

        // startConnection chooses from appId and the visible panel whether to probe a server or
        // move on.
        btnAssociate.setOnClickListener(v -> startConnection());

        btnReadQR.setOnClickListener(v -> {
            // Scanning requires that no permission is missing. If they are all granted but the
            // camera is not, a toast explains and the camera permission is requested with code 1,
            // so the user taps again after granting it. The scanner's result arrives in
            // onActivityResult under request code 1.
            if (getMissingPermissions().isEmpty()) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(this,
                            QrScannerActivity.class), 1);
                } else {
                    Toast.makeText(this,
                            R.string.necesita_permiso_camara,
                            Toast.LENGTH_LONG).show();

                    ActivityCompat.requestPermissions(this,
                            new String[] { Manifest.permission.CAMERA }, 1);
                }
            } else {
                // Info dialog whose OK callback does nothing, so the user stays on this screen.
                new ConfirmDialog(this,
                        getString(R.string.info),
                        getString(R.string.permissions_required_message),
                        false,
                        getString(R.string.ok),
                        dialog -> {}
                ).show();
            }
        });

        // Handles back navigation within the screen. In the provider flow it goes from step 2 to
        // step 1, or from step 3 to step 2 (re-enabling associate) when step2Flow is true,
        // otherwise from step 3 to step 1; with neither step shown it does nothing. In the manual
        // flow it returns from the error panel to the form, or from the form to the
        // connection-type choice, clearing both fields.
        btnVolver.setOnClickListener(v -> {
            if (appId != 0) {
                if (llStep2.isShown()) {
                    llBotones.setVisibility(View.GONE);
                    llStep2.setVisibility(View.GONE);
                    llStep1.setVisibility(View.VISIBLE);
                } else {
                    if (!llStep3.isShown()) return;
                    llStep3.setVisibility(View.GONE);
                    if (step2Flow) {
                        llStep2.setVisibility(View.VISIBLE);
                        btnAssociate.setEnabled(true);
                        btnAssociate.setCardBackgroundColor(getColor(R.color.colorTextBlue));
                        return;
                    }
                    llBotones.setVisibility(View.GONE);
                    llStep1.setVisibility(View.VISIBLE);
                }
            } else {
                if (!llConnError.isShown()) {
                    llConnManual.setVisibility(View.GONE);
                    llSelectTypeConn.setVisibility(View.VISIBLE);
                    inputIp.setText("");
                    inputPuerto.setText("");
                    btnVolver.setVisibility(View.GONE);
                    btnReadQR.setVisibility(View.VISIBLE);
                    btnManual.setVisibility(View.VISIBLE);
                    btnAssociate.setVisibility(View.GONE);
                    return;
                }
                llConnError.setVisibility(View.GONE);
                llConnManual.setVisibility(View.VISIBLE);
                btnAssociate.setVisibility(View.VISIBLE);
            }
        });

        // The first tap asks for the missing permissions and shows the hint arrow. The next tap
        // hides the intro and shows the connection-type choice, whatever the user answered to the
        // prompt.
        btnComenzar.setOnClickListener(v -> {
            if (!permissionRequested) {
                permissionRequested = true;
                tvNombre.setText(getString(R.string.please_accept_the_permission_request));
                ivFlecha.setVisibility(View.VISIBLE);
                requestMissingPermissions(getMissingPermissions());
            } else {
                svStep1.setVisibility(View.GONE);
                btnComenzar.setVisibility(View.GONE);
                llStep1.setVisibility(View.VISIBLE);
                llSelectTypeConn.setVisibility(View.VISIBLE);
                btnReadQR.setVisibility(View.VISIBLE);
                btnManual.setVisibility(View.VISIBLE);
            }
        });
    }

    // ====================================================
    // Loading & Info panels
    // ====================================================

    public int getAppId() {
        return this.appId;
    }

    /**
     * Toggles the full-screen loading overlay. Callers show it before a network call or log
     * export, and the matching callback hides it.
     */
    public void showLoading(boolean visible) {
        layLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes all three info panels and shows the step list again. Its View parameter lets a layout
     * onClick attribute call it.
     */
    public final void btnCerrarInfo(View view) {
        ViewExtensionsKt.setGone(llInfo);
        ViewExtensionsKt.setGone(llPermInfo);
        ViewExtensionsKt.setGone(llSelectTypeConnInfo);
        ViewExtensionsKt.setVisible(llSteps);
    }
    /**
     * Like btnCerrarInfo, but leaves the connection-type info panel as it is.
     */
    public final void btnCloseInfo(View view) {
        llInfo.setVisibility(View.GONE);
        llPermInfo.setVisibility(View.GONE);
        llSteps.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the overlay and asks LogCollector for the stored entries, passing -1 as given. The
     * result is cast to a list of MessageEnvelope and written on the thread pool by LogFileTask,
     * whose onPostExecute hides the overlay and opens the share chooser. An exception from the
     * cast or from starting the task is ignored.
     */
    public final void btnEnviarLog(View view) {

        showLoading(true);

        new LogCollector().collect(
                new LogCallback() {
                    @Override
                    public void onResult(Object result) {
                        try {
                            logTask = new LogFileTask((List<MessageEnvelope>) result);
                            if (logTask != null) {
                                logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } catch (Exception e) {
                        }

                        // Both collector callbacks rebind the views once collection reports back.
                        bindViews();
                    }

                    @Override
                    public void onDone() {
                        bindViews();
                    }
                },
                -1
        );
    }

    /**
     * Most recent export task; each send replaces it.
     */
    private LogFileTask logTask;
    /**
     * Only the tap that brings the counter exactly to zero reveals the button. Starting from 4,
     * that is the fourth tap; later taps go negative and change nothing.
     */
    public final void imgLogoAction(View view) {
        logoTaps--;
        if (logoTaps == 0) {
            btnSendLog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes a plain-text diagnostic report on a background thread and returns the file, or null
     * if any step throws. Lines end in carriage returns. The sections are login and configuration
     * data, tracking info, push token, an encoded summary, device details, app version, and then
     * one line per log entry.
     */
    public final class LogFileTask extends AsyncTask<Void, Void, File> {
        private List<MessageEnvelope> logList;

        public LogFileTask(List<MessageEnvelope> mLogList) {
            super();
            this.logList = mLogList;
        }

        @Override
        protected File doInBackground(Void... params) {
            File file = null;
            try {
                // The date is formatted day, month, year with a fixed US locale, giving eight
                // ASCII digits. The file name combines it with the stored phone, or an empty
                // string when the phone is null.
                Date date = Calendar.getInstance().getTime();
                DateFormat dateFormat = new SimpleDateFormat("ddMMyyyy", Locale.US);
                String fecha = "";

                try {
                    fecha = dateFormat.format(date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Object phoneLogin = "";
                if(RenvaTroApplication.mAppServerData.getPhone() != null) {
                    phoneLogin = RenvaTroApplication.mAppServerData.getPhone();
                }
                // Placed in the app cache directory. FileOutputStream truncates an existing file
                // of the same name, so two exports on one day for the same phone keep only the
                // later one.
                file = new File(ConnectionFirstStepActivity.this.getCacheDir(),
                        "SP-Logs-Android-" + phoneLogin + "_" + fecha + ".txt");

                FileOutputStream fileOutputStream = new FileOutputStream(file);

                // Each description falls back to NO DATA when its value is null or an empty
                // string.
                String fireAlarmDes = "NO DATA";
                if (RenvaTroApplication.mAppConfigData.getBtnFire() != null &&
                        !Intrinsics.areEqual(RenvaTroApplication.mAppConfigData.getBtnFire(), "")) {
                    fireAlarmDes = RenvaTroApplication.mAppConfigData.getBtnFire();
                }

                String assistanceAlarmDes = "NO DATA";
                if (RenvaTroApplication.mAppConfigData.getBtnAssistance() != null &&
                        !Intrinsics.areEqual(RenvaTroApplication.mAppConfigData.getBtnAssistance(), "")) {
                    assistanceAlarmDes = RenvaTroApplication.mAppConfigData.getBtnAssistance();
                }

                // IP, port, name, phone and device id are joined with pipe separators, converted
                // to UTF-8 bytes and passed to ByteEncoder. The resulting text is written under
                // Additional at the end of the login section.
                String data = RenvaTroApplication.mAppServerData.getIp()
                        + "|" + RenvaTroApplication.mAppServerData.getPort()
                        + "|" + RenvaTroApplication.mAppServerData.getName()
                        + "|" + RenvaTroApplication.mAppServerData.getPhone()
                        + "|" + DeviceInfo.getDeviceId(ConnectionFirstStepActivity.this);

                byte[] bytes = data.getBytes(Charsets.UTF_8);

                String byteCode = ByteEncoder.encode(bytes);

                byte[] headerBytes = "Login Data\r".getBytes(Charsets.UTF_8);
                fileOutputStream.write(headerBytes);

                // Maps tracking status 0, 1 and 2 to the three labels; any other value leaves the
                // label empty.
                String status = "";
                if (TrackingConfig.getTrackingStatus() == 0) {
                    status = "NOT AVAILABLE";
                } else if (TrackingConfig.getTrackingStatus() == 1) {
                    status = "DISABLED";
                } else if (TrackingConfig.getTrackingStatus() == 2) {
                    status = "ENABLED";
                }

                // Each field goes on its own carriage-return line. A null getter result prints as
                // the text null through string concatenation.
                String loginData = "IP Login: " + RenvaTroApplication.mAppServerData.getIp()
                        + "\r" + "Port Login: " + RenvaTroApplication.mAppServerData.getPort()
                        + "\r" + "Name: " + RenvaTroApplication.mAppServerData.getName()
                        + "\r" + "Phone Number: " + RenvaTroApplication.mAppServerData.getPhone()
                        + "\r" + "IpReader Email: " + RenvaTroApplication.mAppConfigData.getEmail()

                        + "\r" + "Alarm Call Number: " + RenvaTroApplication.mAppConfigData.getCallPhone()
                        + "\r" + "Sos Alarm Code: " + RenvaTroApplication.mAppConfigData.getSosAlarmCode()
                        + "\r" + "Sos Cancel Alarm Code: " + RenvaTroApplication.mAppConfigData.getSosCancelAlarmCode()
                        + "\r" + "Assistance Alarm Code: " + RenvaTroApplication.mAppConfigData.getAssistanceAlarmCode()
                        + "\r" + "Assistance Cancel Alarm Code: " + RenvaTroApplication.mAppConfigData.getAssistanceAlarmCode()
                        + "\r" + "Fire Alarm Code: " + RenvaTroApplication.mAppConfigData.getFireAlarmCode()
                        + "\r" + "Fire Cancel Alarm Code: " + RenvaTroApplication.mAppConfigData.getFireCancelAlarmCode()
                        + "\r" + "Test Alarm Code: " + RenvaTroApplication.mAppConfigData.getTestAlarmCode()

                        + "\r" + "Fire Alarm Descripcion: " + fireAlarmDes
                        + "\r" + "Assistance Alarm Descripcion: " + assistanceAlarmDes

                        + "\r" + "Delayed ON MY WAY timer start: " + RenvaTroApplication.mAppConfigData.getSosDelayedTimerStartCode()
                        + "\r" + "Delayed ON MY WAY timer cancel: " + RenvaTroApplication.mAppConfigData.getSosDelayedTimerCancelCode()
                        + "\r" + "Delayed ON MY WAY fire now: " + RenvaTroApplication.mAppConfigData.getSosDelayedNowCode()
                        + "\r" + "Delayed ON MY WAY set min: " + RenvaTroApplication.mAppConfigData.getSosDelayedMinCode()

                        + "\r\r" + "TRACKER INFO: "
                        + "\r" + "Tracking Enabled: " + status
                        + "\r" + "Tracking Distance: " + TrackingConfig.getTrackingDistance() + "m"
                        + "\r" + "Tracking Time: " + TrackingConfig.getTrackingTime() + "'"

                        + "\r\r" + "Push Token: " + RenvaTroApplication.mAppConfigData.getPushToken()

                        + "\r\r" + "Additional: " + byteCode + "\r\r";

                byte[] loginBytes = loginData.getBytes(Charsets.UTF_8);
                fileOutputStream.write(loginBytes);

                // Only densityDpi is taken from these metrics; width and height are read from the
                // default display directly.
                DisplayMetrics metrics = new DisplayMetrics();
                ConnectionFirstStepActivity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

                String deviceData = "Device Model: " + Build.MODEL
                        + "\r" + "System version: " + System.getProperty("os.version")
                        + "\r" + "Screen resolution: " + ConnectionFirstStepActivity.this.getWindowManager().getDefaultDisplay().getWidth()
                        + ", " + ConnectionFirstStepActivity.this.getWindowManager().getDefaultDisplay().getHeight()
                        + "(" + metrics.densityDpi + "dpi)"
                        + "\r\r";

                byte[] deviceBytes = deviceData.getBytes(Charsets.UTF_8);
                fileOutputStream.write(deviceBytes);

                android.content.pm.PackageManager pm = ConnectionFirstStepActivity.this.getPackageManager();
                // getPackageInfo can throw for an unknown package name; the outer catch then turns
                // the whole report into a null result.
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(ConnectionFirstStepActivity.this.getPackageName(), 0);

                String appVersion = "Application Version: " + packageInfo.versionName + "\r\r";
                byte[] versionBytes = appVersion.getBytes(Charsets.UTF_8);
                fileOutputStream.write(versionBytes);

                byte[] alarmsHeader = "Alarms Data\r".getBytes(Charsets.UTF_8);
                fileOutputStream.write(alarmsHeader);

                int size = this.logList.size();
                // Each entry becomes one space-separated line: day, hour, the action (or the name
                // when the action is empty), code, ack and JSON.
                for (int i = 0; i < size; i++) {
                    String lineData =
                            logList.get(i).getDay() + " " +
                            logList.get(i).getHour() + " " +
                            (Intrinsics.areEqual(logList.get(i).getAction(), "") ? logList.get(i).getName()
                                    : logList.get(i).getAction()) + " " +
                            logList.get(i).getCode() + " " +
                            logList.get(i).getAck() + " " +
                            logList.get(i).getJson() +
                            "\r";

                    byte[] lineBytes = lineData.getBytes(Charsets.UTF_8);
                    fileOutputStream.write(lineBytes);
                }

            } catch (Exception e) {
                // Any failure returns null, even if part of the file was already written, so
                // onPostExecute shares nothing.
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // Runs on the main thread. The overlay is hidden first, whether or not a file was
            // produced.
            super.onPostExecute(file);
            showLoading(false);

            if (file != null) {
                Context context = ConnectionFirstStepActivity.this.getApplicationContext();
                // The file is exposed as a content URI through FileProvider with this fixed
                // authority. The send intent is addressed to the configured email and carries the
                // file as a plain-text attachment through the system chooser.
                Uri uri = FileProvider.getUriForFile(context,
                        "com.renvatro.android.PanicAssistant.provider",
                        file);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.EMAIL",
                        new String[] { RenvaTroApplication.mAppConfigData.getEmail() });
                intent.putExtra("android.intent.extra.SUBJECT", "Log SmartPanics");
                intent.putExtra("android.intent.extra.TEXT", "");
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.setType("text/plain");
                ConnectionFirstStepActivity
                        .this.startActivity(Intent.createChooser(intent, "SmartPanics Logs"));
            }

        }
    }

    /**
     * Replaces the step list with the info panel without opening a specific sub-panel.
     */
    public final void infoManual(View view) {
        ViewExtensionsKt.setGone(llSteps);
        ViewExtensionsKt.setVisible(llInfo);
    }

    /**
     * Shows the permission info inside the info panel and hides the step list. infoPermissions
     * does the same with plain setVisibility calls.
     */
    public final void infoPermisos(View view) {
        ViewExtensionsKt.setGone(llSteps);
        ViewExtensionsKt.setVisible(llPermInfo);
        ViewExtensionsKt.setVisible(llInfo);
    }

    public final void infoPermissions(View view) {
        llSteps.setVisibility(View.GONE);
        llPermInfo.setVisibility(View.VISIBLE);
        llInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the connection-type info inside the info panel and hides the step list.
     */
    public final void infoTipoConn(View view) {
        ViewExtensionsKt.setGone(llSteps);
        ViewExtensionsKt.setVisible(llSelectTypeConnInfo);
        ViewExtensionsKt.setVisible(llInfo);
    }

    // ====================================================
    // Provider Flow
    // ====================================================
    @SuppressLint("StringFormatInvalid")
    private void setupProviderFlow() {
        // Binds the views used only in the provider flow, wires the step navigation and the two
        // provider-picker buttons, hides the btnFacturar view and starts loading the application
        // entry. The provider and associate buttons stay disabled until a country is chosen or a
        // single-country entry arrives.
        spnCountry = findViewById(R.id.spnCountry);
        btnProvider = findViewById(R.id.btnProveedor);
        image = findViewById(R.id.idImage);
        llOtherProvider = findViewById(R.id.llOtherProvider);
        btnSendLog = findViewById(R.id.btnSendLog);

        btnForm = findViewById(R.id.btnForm);
        llBotones = findViewById(R.id.llBotones);
        llStep2 = findViewById(R.id.llStep2);
        llStep3 = findViewById(R.id.llStep3);

        // Moves from step 1 to step 2, or directly to step 3 when step2Flow is false, but only
        // when no permission is missing.
        btnForm.setOnClickListener(v -> {
            if (getMissingPermissions().isEmpty()) {
                llStep1.setVisibility(View.GONE);
                llBotones.setVisibility(View.VISIBLE);
                if (step2Flow) llStep2.setVisibility(View.VISIBLE);
                else llStep3.setVisibility(View.VISIBLE);
            } else {
                new ConfirmDialog(this,
                        getString(R.string.info),
                        getString(R.string.permissions_required_message),
                        false,
                        getString(R.string.ok),
                        dialog -> {}
                ).show();
            }
        });

        // Opens the picker with the current providers serialized as JSON and appId under PAIS_KEY.
        // The choice comes back through onActivityResult with request code 2.
        btnProvider.setOnClickListener(v -> {
            if (providers != null && !providers.isEmpty()) {
                Intent intent = new Intent(this,
                        SelectProviderActivity.class);
                Gson gson = new Gson();
                intent.putExtra(
                        SelectProviderActivity.Companion.getITEMS_KEY(),
                        gson.toJson(providers)
                );
                intent.putExtra(
                        SelectProviderActivity.Companion.getPAIS_KEY(),
                        appId
                );
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(this, R.string.NoProviders, Toast.LENGTH_SHORT).show();
            }
        });

        // Same behaviour as the provider button. This view is shown once a provider has been
        // chosen, so the user can pick a different one.
        llOtherProvider.setOnClickListener(v -> {
            if (providers != null && !providers.isEmpty()) {
                Intent intent = new Intent(this,
                        SelectProviderActivity.class);
                Gson gson = new Gson();
                intent.putExtra(
                        SelectProviderActivity.Companion.getITEMS_KEY(),
                        gson.toJson(providers)
                );
                intent.putExtra(
                        SelectProviderActivity.Companion.getPAIS_KEY(),
                        appId
                );
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(this, R.string.NoProviders, Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.btnFacturar).setVisibility(View.GONE);

        fetchAppEntry();

        // populateCountries or a spinner selection enables these again.
        btnProvider.setEnabled(false);
        btnAssociate.setEnabled(false);
        spnCountry.setEnabled(true);
    }

    private void fetchAppEntry() {
        // Sends appId as a string. appCallback hides the overlay and fills the country list.
        showLoading(true);
        providerApi.fetchApplication(String.valueOf(appId)).enqueue(appCallback);
    }

    // ====================================================
    // Manual Flow
    // ====================================================
    private void setupManualFlow() {
        // Binds the manual, success and error panels and attaches the shared watcher to both
        // fields. btnManual then swaps the connection-type choice for the manual form and shows
        // btnVolver and the associate button.
        llConnManual = binding.constraintLayout14;
        llConnSuccess = binding.constraintLayout16;
        llConnError = binding.constraintLayout13;
        btnSendLog = findViewById(R.id.btnSendLog);

        inputIp.addTextChangedListener(inputWatcher);
        inputPuerto.addTextChangedListener(inputWatcher);

        btnManual.setOnClickListener(v -> {
            llSelectTypeConn.setVisibility(View.GONE);
            llConnManual.setVisibility(View.VISIBLE);

            btnVolver.setVisibility(View.VISIBLE);
            btnReadQR.setVisibility(View.GONE);
            btnManual.setVisibility(View.GONE);
            btnAssociate.setVisibility(View.VISIBLE);
        });
    }

    // ====================================================
    // Association Start
    // ====================================================
    private void startConnection() {
        // Takes one of four paths. In the manual flow with the form visible, it probes the typed
        // server. In the provider flow with step 2 hidden, it probes the address in the fields. In
        // the manual flow otherwise (for example from the success panel), it moves to the next
        // activity. In the provider flow with step 2 shown, it advances to step 3.
        if (appId == 0 && llConnManual.isShown()) {
            // Spaces are removed and the values saved before validation, so an empty field still
            // overwrites the stored address.
            String ip = new Regex(" ")
                    .replace(String.valueOf(inputIp.getText()), "");
            String port = new Regex(" ")
                    .replace(String.valueOf(inputPuerto.getText()), "");

            saveServerSettings(ip, port);

            Log.d(TAG, "Connecting to: " + ip + ":" + port);
            new AlertSender().send("Connecting to : " + ip + ":" + port);

            if (ip.equals("") || port.equals("")) {
                Toast.makeText(this,
                        R.string.error_login_enter_server_data,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!StringsKt.startsWith(ip, "http", false)) {
                ip = AlarmConstants.HTTP + "://" + ip;
            }

            connectToServer(ip, port);
        }
        else if (appId != 0 && !llStep2.isShown()) {
            String ip = new Regex(" ")
                    .replace(String.valueOf(inputIp.getText()), "");
            String port = new Regex(" ")
                    .replace(String.valueOf(inputPuerto.getText()), "");

            saveServerSettings(ip, port);

            Log.d(TAG, "Connecting to: " + ip + ":" + port);
            new AlertSender().send("Connecting to : " + ip + ":" + port);

            if (ip.equals("") || port.equals("")) {
                Toast.makeText(this,
                        R.string.error_login_enter_server_data,
                        Toast.LENGTH_LONG).show();
                return;
            }

            if (!StringsKt.startsWith(ip, "http", false)) {
                ip = AlarmConstants.HTTP + "://" + ip;
            }

            connectToServer(ip, port);

        } else if (appId == 0) {
            // Already connected in manual mode: continue to the next step
            Intent intent = new Intent(this, ConnectionSecondStepActivity.class);
            // The permission flag is forwarded under the key permisisionRequested.
            intent.putExtra("permisisionRequested", permissionRequested);
            if (appId > 0) {
                intent = new Intent(this, SplashActivity.class);
            }
            // NEW_TASK together with CLEAR_TASK removes this activity and everything below it from
            // the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // Step 2 is finished, so step 3 opens and associate stays disabled until a provider
            // fills the fields.
            llStep2.setVisibility(View.GONE);
            llStep3.setVisibility(View.VISIBLE);
            btnAssociate.setEnabled(false);
            btnAssociate.setCardBackgroundColor(getColor(R.color.colorWhiteDisabled));
        }
    }

    // ====================================================
    // Providers
    // ====================================================
    private void requestProviders(String countryId, String appId) {
        // The caller shows the loading overlay first, and providersCallback hides it.
        providerApi.fetchProviders(countryId, appId)
                .enqueue(providersCallback);
    }

    /**
     * With exactly one country, the spinner is hidden, that country's providers load at once and
     * step2Flow is cleared so navigation skips step 2. Otherwise the countries are sorted by name,
     * a placeholder row is inserted first, and spinner selections drive the provider request.
     */
    private void populateCountries(AppEntry appEntry) {
        List<AppCountry> paises = appEntry.getAplicacionPaises();
        assert paises != null;
        boolean hasSinglePais = hasSingleCountry(paises);

        if (hasSinglePais) {
            spnCountry.setVisibility(View.GONE);
            btnProvider.setEnabled(true);

            AppCountry ipCountry = paises.get(0);
            showLoading(true);
            requestProviders(ipCountry.getIdPais().toString(),
                    ipCountry.getIdApp().toString());

            step2Flow = false;
            return;
        }

        // Sorts the entry's own list in place by country name, so that list must be mutable; the
        // insert below relies on the same.
        CollectionsKt.sortWith(paises, (o1, o2) ->
                o1.getPais().getNombre().compareTo(o2.getPais().getNombre()));

        // The placeholder shifts every real country up by one, so spinner position n maps to
        // paises.get(n) and position 0 means that no country is chosen.
        paises.add(0, AppCountry.getFirstRow(getString(R.string.select_country)));

        ArrayAdapter<String> adapterCountries =
                new CountryAdapter(this, R.layout.country_row, paises);
        adapterCountries.setDropDownViewResource(R.layout.country_row);
        spnCountry.setAdapter(adapterCountries);

        spnCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView,
                                       int position, long id) {
                // Every selection first disables associate. A real country then turns associate
                // and the provider button on and requests that country's providers. The
                // placeholder clears the providers list and both fields.
                btnAssociate.setEnabled(false);

                if (position > 0) {
                    btnProvider.setEnabled(true);
                    AppCountry ipSelectedCountry = paises.get(position);

                    showLoading(true);
                    requestProviders(ipSelectedCountry.getIdPais().toString(),
                            ipSelectedCountry.getIdApp().toString());

                    btnAssociate.setCardBackgroundColor(getColor(R.color.colorTextBlue));
                    btnAssociate.setEnabled(true);

                } else {
                    btnAssociate.setCardBackgroundColor(getColor(R.color.colorWhiteDisabled));
                    btnAssociate.setEnabled(false);
                    btnProvider.setEnabled(false);
                    providers = CollectionsKt.emptyList();

                    inputIp.setText("");
                    inputPuerto.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {}
        });
    }

    // ====================================================
    // Provider processing
    // ====================================================
    private void processProvider(String json) {
        // Parses a provider from JSON, loads its image with Glide, fills the IP and port, enables
        // associate, swaps the provider button for the other-provider link and passes the dealer
        // to LicenseManager. Any exception, for example malformed JSON or a null port, is logged,
        // and the steps after it are skipped.
        try {
            Gson gson = new Gson();
            Provider provider = gson.fromJson(json, Provider.class);
            if (provider == null) return;

            // The image path is built from appId and the provider id; appId 3 with provider id 17
            // ends in 3/17.jpeg.
            String imageUrl =
                    "https://images.example/providerImages/"
                            + appId + "/" + provider.getId() + ".jpeg";

            Log.d("ImageProviderAdapter", "Imagen: " + imageUrl);

            // Center-crops the image, rounds its corners with a radius of 25 pixels and shows a
            // grey placeholder while it loads.
            RequestOptions requestOptions = (RequestOptions) ((RequestOptions) ((RequestOptions) new RequestOptions().centerCrop())
                    .transform(new RoundedCorners(25)))
                    .placeholder(new ColorDrawable(Color.GRAY));

            RequestOptions requestOptionsFin = requestOptions;

            Glide.with(this)
                    .load(imageUrl)
                    .apply(requestOptionsFin)
                    .into(image);

            inputIp.setText(provider.getIp());
            inputPuerto.setText(provider.getPuerto().toString());

            btnAssociate.setEnabled(true);
            btnAssociate.setCardBackgroundColor(
                    getColor(R.color.colorTextBlue)
            );

            image.setVisibility(View.VISIBLE);
            btnProvider.setVisibility(View.GONE);
            llOtherProvider.setVisibility(View.VISIBLE);
            LicenseManager.applyDealer(provider.getDealer());

        } catch (Exception e) {
            Log.d(TAG, "processProvider exception: " + e.getMessage());
        }
    }

    // ====================================================
    // Helpers
    // ====================================================
    private boolean hasSingleCountry(List<? extends AppCountry> paises) {
        // True only for exactly one entry; an empty list returns false and takes the spinner path.
        return paises.size() == 1;
    }

    /**
     * Stored through AppSettings, which onStart reads back.
     */
    private void saveServerSettings(String ip, String port) {
        AppSettings.setServerAddress(ip);
        AppSettings.setPort(port);
    }

    /**
     * Set to true for QR codes that start with pais. Plain QR codes and picker results set it to
     * false.
     */
    private void setSignatureProvider(boolean state) {
        AppSettings.setSignatureQrProvider(state);
    }

    /**
     * Probes ip:port through ProviderConnector with a single-result observer that disposables
     * holds. On success the shared API clients and request factories are reset and the address is
     * saved in the application's server data. The manual flow then shows its success panel;
     * otherwise SplashActivity opens when appId is positive, or ConnectionSecondStepActivity when
     * it is not, and this activity finishes.
     */
    private void connectToServer(String ip, String port) {
        showLoading(true);
        DisposableSingleObserver<String> observer = new DisposableSingleObserver<String>() {
            @Override
            public void onError(Throwable e) {
                // In manual mode a failure replaces the form and associate button with the error
                // panel. btnVolver then returns from the error panel to the form.
                showLoading(false);
                // Outside the manual flow a failure only hides the overlay.
                if (getAppId() == 0) {
                    llConnManual.setVisibility(View.GONE);
                    btnAssociate.setVisibility(View.GONE);
                    llConnError.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onSuccess(String s) {
                showLoading(false);
                ApiClientFactory.resetClients();
                RequestFactories.resetFactories();

                RenvaTroApplication.mAppServerData.setIp(ip);
                RenvaTroApplication.mAppServerData.setPort(port);

                // The success panel replaces the form and btnVolver is hidden. With the form gone,
                // the next associate tap takes the appId == 0 branch of startConnection and moves
                // on.
                if (getAppId() == 0) {
                    llConnManual.setVisibility(View.GONE);
                    llConnSuccess.setVisibility(View.VISIBLE);
                    btnVolver.setVisibility(View.GONE);
                    return;
                }

                Intent intent = new Intent(ConnectionFirstStepActivity.this, ConnectionSecondStepActivity.class);
                intent.putExtra("permisisionRequested", permissionRequested);
                if (getAppId() > 0) {
                    intent = new Intent(ConnectionFirstStepActivity.this, SplashActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
                finish();
            }
        };
        ProviderConnector.connect(ip + ":" + port, observer);

        // Added after connect is called, so onDestroy can dispose it while the probe is pending.
        disposables.add(observer);
    }

    // ====================================================
    // QR Result
    // ====================================================
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the QR scanner and 2 is the provider picker; other codes do nothing
        // further.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 1: // QR scanner result
                if (resultCode != RESULT_OK) return;

                String qr = (data != null) ? data.getStringExtra("code") : null;
                // A case-sensitive pais prefix marks the QR text as provider JSON. The signature
                // flag is set, processProvider fills the fields and startConnection runs at once,
                // with no tap on associate.
                boolean isProviderQr =
                        qr != null && StringsKt.startsWith(qr, "pais", false);

                if (isProviderQr) {
                    setSignatureProvider(true);
                    processProvider(qr);
                    startConnection();
                    return;
                }

                setSignatureProvider(false);
                QrConnectionData qrData = QrConnectionData.parse(qr);

                // Plain codes are parsed into connection fields, and an empty IP or port makes the
                // scan do nothing. Otherwise every field goes to the show-data screen, tagged
                // from_activity act_first_step, the API clients are reset and this activity
                // finishes.
                if (qrData.getIp().length() == 0 ||
                        qrData.getPort().length() == 0) return;

                Intent intent = new Intent(this,
                        ConnectionFirstStepShowDataActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("protocol", qrData.getProtocol());
                intent.putExtra("ip", qrData.getIp());
                intent.putExtra("port", qrData.getPort());
                intent.putExtra("name", qrData.getName());
                intent.putExtra("phone", qrData.getPhone());
                intent.putExtra("accountId", qrData.getAccountId());
                intent.putExtra("grupoId", qrData.getGroupId());
                intent.putExtra("from_activity", "act_first_step");

                ApiClientFactory.resetClients();
                RequestFactories.resetFactories();

                startActivity(intent);
                finish();
                return;

            case 2: // Provider selection
                String provider = (data != null)
                        ? data.getStringExtra(SelectProviderActivity.Companion.getPROVIDER_KEY())
                        : null;
                // A picker result is applied only with RESULT_OK and a provider extra present. It
                // clears the signature flag and fills the fields but starts no connection, so the
                // associate tap stays with the user.
                if (resultCode == RESULT_OK && provider != null) {
                    setSignatureProvider(false);
                    processProvider(provider);
                }
                break;
        }
    }

}
