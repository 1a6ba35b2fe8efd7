/*
 * Builds the settings screen: it inflates a view binding, points each settings row at another
 * fragment (through HomeActivity.Companion.addFragment) or at an activity, and hides rows
 * according to flags in RenvaTroApplication.mAppConfigData and the login response features.
 * onCreateView runs initViews, which caches the row views and attaches their listeners. onResume
 * then re-checks the tracking row and reapplies labels and row visibility, so initViews must have
 * filled the text fields before updateTexts runs. Two rows start network calls. Logout sends an
 * IMEI update and, on success, wipes local state and restarts the app. Tracking looks up the
 * accounts of the configured group and account and opens tracking settings for the one whose IMEI
 * is this device's id.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import permissions.DeviceInfo;
import permissions.FeatureFlags;
import permissions.ServerUrls;
import permissions.ServerConfig;

import app.photo.PhotoFragment;

import confirmdialog.TrackingSettingsFragment;

import binding.SettingsBinding;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Account;
import com.renvatro.android.smartpanicsNG.features.btbutton.BtButtonHomeFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.BtButtonTypeFragment;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtScanActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ServerFragment;
import com.renvatro.android.smartpanicsNG.features.flowinit.SplashActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.log.LogActivity;
import com.renvatro.android.smartpanicsNG.features.settings.myalarms.SettingsMyAlarmsFragment;
import com.renvatro.android.smartpanicsNG.features.settings.test.SettingsTestFragment;

import app.alarm.widgets.ConfirmDialog;

import app.location.GeofenceHelper;

import http.HttpRequest;
import http.ResponseCallback;

import app.fragments.LanguageFragment;
import app.fragments.TermsFragment;
import app.fragments.VersionFragment;

import state.AppState;
import tracking.TrackingConfig;

import network.RequestMode;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SettingsFragment extends Fragment {

    /**
     * Companion has no members, and its private constructor means only code inside this class can
     * create one.
     */
    public static final Companion Companion = new Companion();

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Assigned in onCreateView; initViews and setupTrackingView read every view field below from
     * it, so neither may run before inflation.
     */
    private SettingsBinding binding;
    private TextView textViewLanguage;
    private TextView textViewTest;
    private TextView textViewLog;
    private TextView textViewConnection;
    private TextView textViewAlarm;
    private TextView textViewSecurity;
    private TextView textViewTracking;
    private TextView textViewSuggestClient;
    private TextView textViewTerms;
    private TextView textViewPanicBtn;
    private LinearLayout viewTest;
    private View viewConexion;
    private View viewAlarms;
    /**
     * Reassigned on each setupTrackingView call and read later by the checkTrackingAccount
     * callback to re-enable the row, so the callback acts on whichever view was bound last.
     */
    private LinearLayout viewSeguimiento;
    private LinearLayout llLogOff;

    /**
     * Re-evaluating the tracking row here picks up server or tracking settings changed while this
     * screen was hidden, and updateTexts re-reads every label string each time the fragment
     * returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        setupTrackingView();
        updateTexts();
    }

    /**
     * Gates the panic button row: returns true only when the needed permissions are already held,
     * so a tap that fails here does nothing beyond a toast and the user must tap again after
     * granting.
     */
    private boolean hasRequiredPermissions() {
        // On Android 12 (API S) and later, only BLUETOOTH_CONNECT is checked, but both connect and
        // scan are requested; on older versions this branch is skipped and only location matters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            // The request goes through the host activity with code 9000, so the grant result is
            // delivered to the activity rather than to this fragment.
            ActivityCompat.requestPermissions(
                    requireActivity(),
                    new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                    9000
            );
            showMessage(getString(R.string.bt_alert_permission_scan));
            return false;
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showMessage(getString(R.string.bt_msg_permission));
            return false;
        }
        return true;
    }

    /**
     * The row is shown only when all three hold: a non-null server IP, a tracking interval above
     * zero, and tracking mode 1. For example, interval 0 or mode 2 hides it with GONE, so it takes
     * no layout space.
     */
    private void setupTrackingView() {
        viewSeguimiento = binding.viewSeguimiento;

        if (RenvaTroApplication.mAppServerData.getIp() != null &&
                TrackingConfig.getInterval() > 0 &&
                RenvaTroApplication.mAppConfigData.getTrackingMode() == 1) {
            viewSeguimiento.setVisibility(View.VISIBLE);
            // The row is disabled on tap so repeated taps cannot start several lookups.
            // checkTrackingAccount turns it back on when the request fails, parsing throws, a
            // row cannot be parsed, or no row matches this device.
            viewSeguimiento.setOnClickListener(v -> {
                viewSeguimiento.setEnabled(false);
                checkTrackingAccount();
            });
        } else {
            viewSeguimiento.setVisibility(View.GONE);
        }
    }

    /**
     * Caches the label views for updateTexts and wires every row; it is called once per inflated
     * view, from onCreateView.
     */
    protected void initViews() {
        textViewLanguage = binding.textViewLanguage;
        textViewTest = binding.textViewTest;
        textViewLog = binding.textViewLog;
        textViewConnection = binding.textViewConnection;
        textViewAlarm = binding.textViewAlarm;
        textViewSecurity = binding.textViewSecurity;
        textViewTracking = binding.textViewTracking;
        textViewSuggestClient = binding.textViewSuggestClient;
        textViewTerms = binding.textViewTerms;
        textViewPanicBtn = binding.textViewPanicBtn;
        viewAlarms = binding.viewAlarms;
        viewTest = binding.viewTest;
        viewConexion = binding.viewConexion;
        llLogOff = binding.llLogOff;

        View viewLenguaje = binding.viewLenguaje;
        viewLenguaje.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new LanguageFragment());
        });

        // A language flag of 0 hides the row; the listener stays attached but cannot be reached
        // while the row is gone.
        if (RenvaTroApplication.mAppConfigData.getLanguageEnabled() == 0) {
            viewLenguaje.setVisibility(View.GONE);
        }

        viewAlarms.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new SettingsMyAlarmsFragment());
        });

        viewTest.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new SettingsTestFragment());
        });

        View viewLog = binding.viewLog;
        viewLog.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), LogActivity.class);
            startActivity(intent);
        });

        viewConexion.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new ServerFragment());
        });

        View viewSeguridad = binding.viewSeguridad;
        viewSeguridad.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new SeguridadFragment());
        });

        View viewSuggestClient = binding.viewSuggestClient;
        viewSuggestClient.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new SuggestClientFragment());
        });

        if (RenvaTroApplication.mAppConfigData.getSuggestClientEnabled() == 0) {
            viewSuggestClient.setVisibility(View.GONE);
        }

        View viewTerms = binding.viewTerms;
        viewTerms.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new TermsFragment());
        });

        View viewVersion = binding.viewVersion;
        viewVersion.setOnClickListener(v -> {
            HomeActivity.Companion companion = HomeActivity.Companion;
            FragmentManager fragmentManager = getParentFragmentManager();
            companion.addFragment(fragmentManager, new VersionFragment());
        });

        // Tap order: permission check first, then a paired button opens its home screen, and only
        // an unpaired button is routed by the configured button type.
        View viewPanicBtn = binding.viewPanicBtn;
        viewPanicBtn.setOnClickListener(v -> {
            if (!hasRequiredPermissions()) {
                return;
            }

            // Pairing takes precedence, so the type-specific setup screens below are reached only
            // while no button is paired.
            if (AppState.isBtButtonPaired()) {
                HomeActivity.Companion companion = HomeActivity.Companion;
                FragmentManager fragmentManager = getParentFragmentManager();
                companion.addFragment(fragmentManager, new BtButtonHomeFragment());
                return;
            }

            // Types 1, 3 and 4 push fragments and type 2 starts an activity; any other nonzero
            // type makes the tap do nothing.
            int btBtnType = RenvaTroApplication.mAppConfigData.getBtButtonType();
            if (btBtnType == 1) {
                HomeActivity.Companion companion = HomeActivity.Companion;
                FragmentManager fragmentManager = getParentFragmentManager();
                companion.addFragment(fragmentManager, new ConfigurationActivity());
            } else if (btBtnType == 2) {
                startActivity(new Intent(requireContext(), ValrtScanActivity.class));
            } else if (btBtnType == 3) {
                HomeActivity.Companion companion = HomeActivity.Companion;
                FragmentManager fragmentManager = getParentFragmentManager();
                companion.addFragment(fragmentManager, BtButtonTypeFragment.Companion.newInstance(3));
            } else if (btBtnType == 4) {
                HomeActivity.Companion companion = HomeActivity.Companion;
                FragmentManager fragmentManager = getParentFragmentManager();
                companion.addFragment(fragmentManager, BtButtonTypeFragment.Companion.newInstance(4));
            }
        });

        // Type 0 hides the row entirely, so its listener never fires in that configuration.
        if (RenvaTroApplication.mAppConfigData.getBtButtonType() == 0) {
            viewPanicBtn.setVisibility(View.GONE);
        }

        // Terms is forced visible each time the views are set up, regardless of any earlier state
        // of that view.
        viewTerms.setVisibility(View.VISIBLE);
        setupLogOff();
        setupTrackingView();
    }

    /**
     * The confirm dialog hands back its result as an Object that is cast to Boolean; only true
     * sends the logout request, and any other answer leaves the session as it is.
     */
    private void setupLogOff() {
        llLogOff.setOnClickListener(view -> {
            new ConfirmDialog(requireContext(), null, getString(R.string.settings_question_logout), true,
                    PhotoFragment.Companion.capitalize(getString(R.string.settings_logout)), o -> {
                if ((Boolean) o) {
                    sendLogOff();
                }
            }).show();
        });
    }

    // On success, clears the local state and restarts the app from the splash screen.
    private void sendLogOff() {
        // The request targets ServerConfig's base URL, not the IP and port used by the tracking
        // lookup, and carries the user id, device identifier and user token as query parameters.
        String url = ServerConfig.getBaseUrl() +
                String.format("/Rest/search/SmartPanicUpdIMEI?id=%s&IMEI=%s&oauth_token=%s",
                        RenvaTroApplication.getInstance().getAwccUserId(),
                        RenvaTroApplication.getInstance().getDeviceIdentifier(),
                        RenvaTroApplication.getInstance().getAwccUserToken());
        // The application context is captured now because the callback may run after the fragment
        // is detached, when requireContext would throw IllegalStateException.
        final Context appContext = requireContext().getApplicationContext();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                if (isSuccess) {
                    Log.i(SettingsFragment.TAG, "Response: " + response);
                    // getActivity may return null once the fragment is detached; the cast also
                    // assumes the host is a HomeActivity.
                    HomeActivity activity = (HomeActivity) getActivity();
                    Context context = appContext;
                    // Geofences are removed and application data cleared before the splash screen
                    // starts, so the restarted flow finds no leftover session.
                    GeofenceHelper geofenceHelper = new GeofenceHelper(context);
                    geofenceHelper.removeGeofences();
                    RenvaTroApplication.getInstance().clearApplicationData();
                    Intent intent = new Intent(context, SplashActivity.class);
                    // NEW_TASK is required because the start comes from the application context,
                    // and CLEAR_TASK drops the existing back stack so the user cannot navigate
                    // back into the logged-out screens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);

                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        };

        new HttpRequest(url, null, callback).execute();
    }

    // Opens the tracking settings of the account whose IMEI matches this device.
    public final void checkTrackingAccount() {
        // This URL is assembled from the stored server IP and port. With group 5 and account 12,
        // the filter text is [{"property":"GrupoId","value":5},{"property":"CuentaId","value":12}]
        // before Uri.encode, and the values are inserted without quotes.
        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String baseUrl = RenvaTroApplication.mAppServerData.getIp() + ":" + port;
        baseUrl = baseUrl + "/rest/search/smartpaniccuenta?limit=1000&filter=" + Uri.encode(
                "[{\"property\":\"GrupoId\",\"value\":" + RenvaTroApplication.mAppConfigData.getGrupoId() + "},{\"property\":\"CuentaId\",\"value\":" + RenvaTroApplication.mAppConfigData.getAccountId() + "}]"
        );
        String url = baseUrl + ServerUrls.getQuerySuffix(false);
        new HttpRequest(url, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                // Every failure path re-enables the tracking row. A successful match leaves it
                // disabled while the tracking settings fragment is shown.
                ArrayList<Account> accountArrayList = new ArrayList<>();
                if (isSuccess) {
                    try {
                        // The device id is fetched inside the try, so a detached fragment
                        // (requireContext throwing) is handled like a parse error.
                        String device = DeviceInfo.getDeviceId(requireContext());
                        JSONObject json = new JSONObject(response);
                        // getJSONArray throws when the response has no "rows" array; the catch
                        // below then turns the row back on.
                        JSONArray rows = json.getJSONArray("rows");
                        boolean found = false;
                        for (int i = 0; i < rows.length(); i++) {
                            Account account = new Account();
                            JSONObject accountJson = rows.getJSONObject(i);
                            // Rows are parsed in order. The first row parseJson rejects ends the
                            // loop, so later rows are never compared even if one would match.
                            if (account.parseJson(accountJson)) {
                                accountArrayList.add(account);
                                // Objects.equals is null-safe: an account with no IMEI matches
                                // only if the device id is also null.
                                if (Objects.equals(account.getImei(), device)) {
                                    found = true;
                                    Fragment frag = new TrackingSettingsFragment();
                                    // The user id, the IMEI and a DIMEN flag of true are passed to
                                    // TrackingSettingsFragment through its argument bundle.
                                    Bundle bundle = new Bundle();
                                    bundle.putString(TrackingSettingsFragment.USER_ID_KEY, account.getId());
                                    bundle.putString("IMEI", account.getImei());
                                    bundle.putBoolean("DIMEN", true);
                                    frag.setArguments(bundle);
                                    HomeActivity.Companion companion = HomeActivity.Companion;
                                    FragmentManager fragmentManager = getParentFragmentManager();
                                    companion.addFragment(fragmentManager, frag);
                                }
                            } else {
                                viewSeguimiento.setEnabled(true);
                                break;
                            }
                        }
                        // Covers an empty rows array and a loop that finished without a match,
                        // both of which otherwise would leave the row disabled.
                        if (!found) {
                            viewSeguimiento.setEnabled(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        viewSeguimiento.setEnabled(true);
                    }
                } else {
                    viewSeguimiento.setEnabled(true);
                }
            }
        }, RequestMode.HYBRID).execute();
    }

    /**
     * The binding is inflated without attaching to the container, because the fragment manager
     * adds the returned root itself; initViews runs before returning so every listener exists once
     * the view is displayed.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        binding = SettingsBinding.inflate(inflater, container, false);
        initViews();
        HomeActivity.refreshBanners();
        RelativeLayout root = binding.getRoot();
        return root;
    }

    /**
     * Each label goes through PhotoFragment.Companion.capitalize, so the same capitalization
     * applies to every string resource. Test is always shown; connection and alarms follow the
     * login response feature values.
     */
    private void updateTexts() {
        textViewLanguage.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_languageApp)));
        textViewTest.setText(PhotoFragment.Companion.capitalize(getString(R.string.go_to_settings)));
        textViewLog.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_logs)));
        textViewConnection.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_server)));
        textViewAlarm.setText(PhotoFragment.Companion.capitalize(getString(R.string.my_alarms)));
        textViewSecurity.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_security)));
        textViewTracking.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_tracking)));
        textViewSuggestClient.setText(PhotoFragment.Companion.capitalize(getString(R.string.suggest_a_partner)));
        textViewTerms.setText(PhotoFragment.Companion.capitalize(getString(R.string.settings_terms)));
        textViewPanicBtn.setText(PhotoFragment.Companion.capitalize(getString(R.string.panic_button_settings)));

        viewTest.setVisibility(View.VISIBLE);
        viewConexion.setVisibility(this.toVisibility(RenvaTroApplication.Companion.getLoginResponse().getFeatures().getConnectionVisible()));
        viewAlarms.setVisibility(this.toVisibility(RenvaTroApplication.Companion.getLoginResponse().getFeatures().getAlarmsVisible()));
    }

    /**
     * Maps a feature flag to a view visibility: 0 gives GONE and any other value, such as 1 or -1,
     * gives VISIBLE.
     */
    private int toVisibility(int value) {
        return value == 0 ? View.GONE : View.VISIBLE;
    }

    /**
     * Posting to the main looper lets network callbacks call this from any thread; requireContext
     * is evaluated only when the runnable runs, so it throws if the fragment has been detached by
     * then.
     */
    public final void showMessage(String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Has no fields or methods; its only constructor is private.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}
