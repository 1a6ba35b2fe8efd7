/*
 * Collects a person's name and phone, plus server and account data, from the launching intent and
 * shows them. It stores the server address and port through AppSettings and logs the device in
 * against that server. onResume drives the flow: it reads the extras, works out the address and
 * fills the screen. When a session token exists, it picks the device login (ExtendedCredentials
 * through DevicePoster) if both group and account ids are non-empty, and the alert login
 * (BasicCredentials through AlertPoster) otherwise; the test button and EventBus login events make
 * the same choice. A reply with a token goes to handleLoginConfig or handleHomeLogin, depending on
 * whether the application companion's shared server data has an ip, and both continue to the home
 * or terms screen. A failed device login is retried once before connectFailed runs, and every
 * network callback is kept in one holder that onDestroy clears.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import permissions.AccessGate;

import permissions.AlarmCallbacks;

import app.tasks.SettingTask;

import provider.ui.ProviderConnector;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;

import app.binding.CardListBinding;
import app.binding.SingleRelativeBinding;

import app.request.AlertPoster;
import app.request.DevicePoster;

import credentials.BasicCredentials;
import credentials.ExtendedCredentials;

import login.LoginResponse;

import callbacks.ApiCallback;
import callbacks.StringCallback;

import api.ApiClient;

import auth.AuthProvider;

import holders.CallbackHolder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SeguridadFragment;

import alerts.AlertSender;

import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import base.BaseActivity;

import license.LicenseManager;

import app.prefs.AppSettings;

import preferences.AppPreferences;

import ui.viewextensions.ViewExtensionsKt;

/**
 * The fields below persist across resumes, and onResume only overwrites those whose extra is
 * present, so a value missing from a later intent keeps whatever an earlier pass stored.
 */
public final class ConnectionFirstStepShowDataActivity extends BaseActivity implements AlarmCallbacks {
    /**
     * Companion has no members besides its constructors; this instance is built through the public
     * constructor that takes the marker argument.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Assigned in onCreate from the inflated layout; bindViews reads every child view through it,
     * so bindViews must run after onCreate has set it.
     */
    private CardListBinding binding;
    /**
     * The view fields stay null until bindViews runs; each later use checks for null and throws an
     * uninitialized-property exception naming the field instead of failing silently.
     */
    private ScrollView svStep1;
    private RelativeLayout layLoading;
    private CardView btnStart;
    private CardView btnTest;
    private CardView btnCancel;
    private LinearLayout llScanned;
    private TextView tvName;
    private ImageView ivArrow;
    private TextView textName;
    private TextView textPhone;
    private View txNoAccount;

    /**
     * Every callback created by connectToServer, loginWithAlert, loginWithDevice and loginRetry is
     * added here before its request is issued; onDestroy clears the holder before calling super.
     */
    private final CallbackHolder callbacks = new CallbackHolder();

    /**
     * Chooses where onBackPressed goes; null means the activity simply finishes.
     */
    private String fromActivity;
    private String protocol;
    private String ip;
    private String port;
    /**
     * Keeps its default of 0 unless the extra is present; in that case getIntExtra falls back to
     * 3. It is only written to the log.
     */
    private int partsSize;
    private String name;
    private String phone;
    /**
     * onCreate sets this and grupoId to an empty string, so the alert login is chosen unless the
     * extras supply both ids as non-empty strings.
     */
    private String accountId;
    private String grupoId;
    private String resolvedUrl;
    /**
     * Starts empty rather than null so it can be passed on without a null check; it goes to the QR
     * landing chooser on back and to the landing page when the welcome dialog is confirmed.
     */
    private String landingUrl = "";
    /**
     * Starts true and is set to false on the first device-login error, which triggers loginRetry.
     * Nothing here sets it back to true, so each activity instance retries at most once, and later
     * device-login errors go straight to connectFailed.
     */
    private boolean retryAllowed = true;

    /**
     * Delegates to initPermissionState, the same call onCreate makes before binding views.
     */
    @Override
    public void onRefresh() {
        initPermissionState();
    }

    /**
     * Delivered by EventBus only between onStart and onStop, while this activity is registered.
     * The event's payload is ignored; it only re-runs the login choice, which here treats a null
     * or empty id the same way onResume does.
     */
    @Subscribe
    public final void onEventLogin(LoginResponse loginResponse) {
        if (this.grupoId == null ||
                Intrinsics.areEqual(this.grupoId, "") ||
                this.accountId == null ||
                Intrinsics.areEqual(this.accountId, "")) {
            loginWithAlert();
        } else {
            loginWithDevice();
        }
    }

    /**
     * Routing depends on fromActivity. With "act_second_step" it goes to the second connection
     * step, with "act_first_step" to the first step, and with any other non-null value to the QR
     * landing chooser, carrying landingUrl. finish runs in every case, including when fromActivity
     * is null.
     */
    @Override
    public void onBackPressed() {
        if (this.fromActivity != null) {
            Intent intent = new Intent();
            String activity = this.fromActivity;
            if(activity != null){
                if (Intrinsics.areEqual(activity, "act_second_step")) {
                    intent.setClass(this,ConnectionSecondStepActivity.class);
                    startActivity(intent);
                } else if (Intrinsics.areEqual(activity,"act_first_step")) {
                    intent.setClass(this,ConnectionFirstStepActivity.class);
                    // The first step is started with its own intent, which carries the
                    // back_button_pressed extra.
                    Intent backIntent = new Intent(this,ConnectionFirstStepActivity.class);
                    backIntent.putExtra("back_button_pressed", "back_button_pressed");
                    startActivity(backIntent);
                } else {
                    intent.setClass(this,ConnectionChooseQRLandingActivity.class);
                    intent.putExtra("landingUrl", landingUrl);
                    startActivity(intent);
                }
            }

        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null check after inflating mirrors the other lazily set view fields; setContentView
        // then uses the inflated root.
        CardListBinding inflated = CardListBinding.inflate(getLayoutInflater());
        this.binding = inflated;
        if (inflated == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            inflated = null;
        }
        setContentView(inflated.getRoot());
        Log.d("@-ConnFirstStepShowData", "onCreate");
        // Both ids are reset here, before onResume reads any extras, so a missing accountId or
        // grupoId extra leaves them empty and the alert login is used.
        String emptyId = "";
        this.accountId = emptyId;
        this.grupoId = emptyId;
        initPermissionState();
        bindViews();
        // With no permission missing, the start card is skipped and the scanned layout with the
        // test and cancel cards is shown at once, the same view state onStartClick sets once
        // permissions are granted.
        if (getMissingPermissions().size() == 0) {
            ViewExtensionsKt.setGone(svStep1);
            ViewExtensionsKt.setGone(btnStart);
            ViewExtensionsKt.setVisible(btnCancel);
            ViewExtensionsKt.setVisible(btnTest);
            ViewExtensionsKt.setVisible(llScanned);
        }
    }

    @Override
    protected void onDestroy() {
        callbacks.clear();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        // Each extra is read only when present; a missing key keeps the field's previous value.
        // For landingUrl, checkNotNull throws if the key is present but maps to null.
        if (intent.hasExtra("protocol")) {
            protocol = intent.getStringExtra("protocol");
        }
        if (intent.hasExtra("name")) {
            name = intent.getStringExtra("name");
        }
        if (intent.hasExtra("phone")) {
            phone = intent.getStringExtra("phone");
        }
        if (intent.hasExtra("accountId")) {
            accountId = intent.getStringExtra("accountId");
        }
        if (intent.hasExtra("grupoId")) {
            grupoId = intent.getStringExtra("grupoId");
        }
        if (intent.hasExtra("from_activity")) {
            fromActivity = intent.getStringExtra("from_activity");
        }
        if (intent.hasExtra("landingUrl")) {
            String stringExtra = getIntent().getStringExtra("landingUrl");
            Intrinsics.checkNotNull(stringExtra);
            this.landingUrl = stringExtra;
        }
        if (intent.hasExtra("ip")) {
            ip = getIntent().getStringExtra("ip");
        }
        if (intent.hasExtra("port")) {
            port = getIntent().getStringExtra("port");
        }
        if (intent.hasExtra("partsSize")) {
            partsSize = intent.getIntExtra("partsSize", 3);
        }
        RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
        // This branch runs when the shared server data has no ip, or when the config_logo_compacto
        // resource parses to a value other than 0. name, phone, ip, port and protocol must be
        // non-null here, or checkNotNull throws. The address is saved only when name, phone, ip
        // and port are all non-empty.
        if (!(app.getMAppServerData().getIp() != null) || Integer.parseInt(getString(R.string.config_logo_compacto)) != 0) {
            CharSequence charSequence = this.name;
            Intrinsics.checkNotNull(charSequence);
            if (charSequence.length() > 0) {
                CharSequence charSequence2 = this.phone;
                Intrinsics.checkNotNull(charSequence2);

                if (charSequence2.length() > 0) {
                    CharSequence charSequence3 = ConnectionFirstStepShowDataActivity.this.ip;
                    Intrinsics.checkNotNull(charSequence3);
                    if (charSequence3.length() > 0) {
                        CharSequence charSequence4 = ConnectionFirstStepShowDataActivity.this.port;
                        Intrinsics.checkNotNull(charSequence4);
                        if (charSequence4.length() > 0) {
                            CharSequence charSequence5 = ConnectionFirstStepShowDataActivity.this.protocol;
                            Intrinsics.checkNotNull(charSequence5);
                            if (charSequence5.length() == 0) {
                                ConnectionFirstStepShowDataActivity.this.protocol = "http";
                                app.getMAppServerData().setIp(ConnectionFirstStepShowDataActivity.this.ip);
                                app.getMAppServerData().setPort(ConnectionFirstStepShowDataActivity.this.port);
                                String url = ConnectionFirstStepShowDataActivity.this.protocol + "://" + ConnectionFirstStepShowDataActivity.this.ip;
                                String portValue = ConnectionFirstStepShowDataActivity.this.port;
                                Intrinsics.checkNotNull(portValue);
                                saveServerSettings(url, portValue);
                            } else {
                                app.getMAppServerData().setIp(ConnectionFirstStepShowDataActivity.this.protocol + "://" + ConnectionFirstStepShowDataActivity.this.ip);
                                app.getMAppServerData().setPort(ConnectionFirstStepShowDataActivity.this.port);
                                String url2 = ConnectionFirstStepShowDataActivity.this.protocol + "://" + ConnectionFirstStepShowDataActivity.this.ip;
                                String portValue = ConnectionFirstStepShowDataActivity.this.port;
                                Intrinsics.checkNotNull(portValue);
                                saveServerSettings(url2, portValue);
                            }
                        }
                    }
                }
            }
        } else {
            // When the shared data already has an ip and the resource parses to 0, the intent's ip
            // and port are replaced by the shared values, and nothing is saved.
            ConnectionFirstStepShowDataActivity.this.ip = app.getMAppServerData().getIp();
            ConnectionFirstStepShowDataActivity.this.port = String.valueOf(app.getMAppServerData().getPort());
        }


        Log.d("@-ConnFirstStepShowData", "landing url: " + this.landingUrl);
        Log.d("@-ConnFirstStepShowData", "parts: " + this.partsSize + " /name: " + this.name + " /phone: " + this.phone + " /CuentaId: " + this.accountId + " /GrupoId: " + this.grupoId);
        // Runs after the address branch, so it sees the protocol after an empty one has possibly
        // been replaced by "http".
        updateDisplayedInfo();

        // A login starts automatically only when a session token is stored. A null or empty
        // grupoId or accountId selects the alert login; otherwise the device login runs.
        if (AppPreferences.getSessionToken() != null) {
            CharSequence charSequence7 = this.grupoId;
            if (charSequence7 == null || charSequence7.length() <= 0) {
                loginWithAlert();
            } else {
                CharSequence charSequence8 = this.accountId;
                if (charSequence8 == null || charSequence8.length() <= 0) {
                    loginWithAlert();
                } else {
                    loginWithDevice();
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Registration here and unregistration in onStop limit onEventLogin to the visible
        // lifetime of the activity.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Caches the views from the binding into fields and wires the three cards to the static click
     * handlers. The loading overlay comes from a separate SingleRelativeBinding bound to the
     * toolbar binding's root view, not directly from the main binding.
     */
    protected void bindViews() {
        SingleRelativeBinding ui = this.binding.configsToolbar;
        Intrinsics.checkNotNullExpressionValue(ui, "viewLoading");
        SingleRelativeBinding binding = SingleRelativeBinding.bind(ui.getRootView());
        Intrinsics.checkNotNullExpressionValue(binding, "bind(...)");
        this.svStep1 = this.binding.configScrollView;
        this.btnStart = this.binding.appInfoCard;
        this.llScanned = this.binding.constraintLayout6;
        this.tvName = this.binding.configTextViewDescription;
        this.ivArrow = this.binding.ImageView1;
        this.layLoading = binding.container;
        this.btnTest = this.binding.androidGradleCard3;
        this.btnCancel = this.binding.androidCard3;
        this.textName = this.binding.configTextViewAppName;
        this.textPhone = this.binding.configTextViewDialCode;
        this.txNoAccount = this.binding.configTextViewLicenseName;
        TextView textView = this.binding.configTextViewVersion;
        Intrinsics.checkNotNullExpressionValue(textView, "tvAppVersion");
        // The version label shows the app name followed by a fixed suffix.
        textView.setText(getString(R.string.app_name) + " V25.07.25");

        CardView cardView = this.btnStart;
        if (cardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnStart");
            cardView = null;
        }
        // Each listener forwards to a static handler that receives this activity explicitly as
        // this$0.
        cardView.setOnClickListener(
                new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConnectionFirstStepShowDataActivity.onStartClick(ConnectionFirstStepShowDataActivity.this, view);
            }
        });

        CardView cardView2 = this.btnTest;
        if (cardView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnTest");
            cardView2 = null;
        }
        cardView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConnectionFirstStepShowDataActivity.onTestClick(ConnectionFirstStepShowDataActivity.this, view);
            }
        });

        CardView cardView3 = this.btnCancel;
        if (cardView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
            cardView3 = null;
        }
        cardView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ConnectionFirstStepShowDataActivity.onCancelClick(ConnectionFirstStepShowDataActivity.this, view);
            }
        });
    }

    /**
     * While any permission is missing, the label is changed to the choose-account text, the arrow
     * is shown and the missing permissions are requested, so the layout does not change. Once none
     * are missing, the start screen is hidden and the scanned layout with the test and cancel
     * cards is shown.
     */
    private static final void onStartClick(ConnectionFirstStepShowDataActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        if (this$0.getMissingPermissions().size() != 0) {
            TextView textView = this$0.tvName;
            if (textView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tvName");
                textView = null;
            }
            textView.setText(this$0.getString(R.string.v_choose_account));
            ImageView imageView = this$0.ivArrow;
            if (imageView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("ivArrow");
                imageView = null;
            }
            ViewExtensionsKt.setVisible(imageView);
            this$0.requestMissingPermissions(this$0.getMissingPermissions());
        } else {
            View view = this$0.svStep1;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("svStep1");
                view = null;
            }
            ViewExtensionsKt.setGone(view);
            CardView cardView = this$0.btnStart;
            if (cardView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnStart");
                cardView = null;
            }
            ViewExtensionsKt.setGone(cardView);
            CardView cardView2 = this$0.btnCancel;
            if (cardView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnCancel");
                cardView2 = null;
            }
            ViewExtensionsKt.setVisible(cardView2);
            CardView cardView3 = this$0.btnTest;
            if (cardView3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("btnTest");
                cardView3 = null;
            }
            ViewExtensionsKt.setVisible(cardView3);
            LinearLayout linearLayout = this$0.llScanned;
            if (linearLayout == null) {
                Intrinsics.throwUninitializedPropertyAccessException("llScanned");
                linearLayout = null;
            }
            ViewExtensionsKt.setVisible(linearLayout);
        }

    }

    /**
     * The no-account text is hidden first, so a message left by an earlier failed login does not
     * stay on screen. Without READ_PHONE_STATE, only the permission-denied toast appears.
     */
    private static final void onTestClick(ConnectionFirstStepShowDataActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View view2 = this$0.txNoAccount;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("txNoAccount");
            view2 = null;
        }
        view2.setVisibility(View.GONE);
        if (ContextCompat.checkSelfPermission(this$0, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            // With name and phone both non-empty, a login always happens. The device login runs
            // when grupoId and accountId are also non-empty; the alert login runs otherwise.
            String charSequence = this$0.name;
            if (charSequence != null) {
                Intrinsics.checkNotNull(charSequence);
                if (charSequence.length() != 0) {
                    CharSequence charSequence2 = this$0.phone;
                    if (charSequence2 != null) {
                        Intrinsics.checkNotNull(charSequence2);
                        if (charSequence2.length() != 0) {
                            CharSequence charSequence3 = this$0.grupoId;
                            if (charSequence3 != null) {
                                Intrinsics.checkNotNull(charSequence3);
                                if (charSequence3.length() != 0) {
                                    CharSequence charSequence4 = this$0.accountId;
                                    if (charSequence4 != null) {
                                        Intrinsics.checkNotNull(charSequence4);
                                        if (charSequence4.length() != 0) {
                                            this$0.loginWithDevice();
                                            return;
                                        }
                                    }
                                }
                            }
                            // Reached when grupoId or accountId is null or empty while name and
                            // phone are set.
                            this$0.loginWithAlert();
                            return;
                        }
                    }
                }
            }
            String value;

            // When the shared data has an ip, the field is used as it is, because onResume has
            // copied the shared value, which may already carry a scheme, into the field.
            if ((RenvaTroApplication.mAppServerData.getIp() != null)) {
                value = this$0.ip;
                Intrinsics.checkNotNull(value);
            } else {
                value = this$0.protocol + "://" + this$0.ip;
            }
            String portValue = this$0.port;
            Intrinsics.checkNotNull(portValue);
            this$0.connectToServer(value, portValue);


        } else {
            Toast.makeText(this$0, R.string.v_permission_denied, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Cancel uses the same navigation as the system back button.
     */
    private static final void onCancelClick(ConnectionFirstStepShowDataActivity this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.onBackPressed();
    }

    /**
     * Shows the loading overlay and saves the address and port before the check, so AppSettings
     * keep the tried values even if it fails. The URL joins address and port with ":". On success,
     * the overlay is hidden, the shared data gets the same ip and port, the second step starts
     * with CLEAR_TOP and this activity finishes. On failure, only the overlay is hidden and a
     * connect-error toast is shown.
     */
    public final void connectToServer(final String ip, final String port) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        Intrinsics.checkNotNullParameter(port, "port");
        setLoadingVisibility(true);
        saveServerSettings(ip, port);
        StringCallback<String> callback = new StringCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
                app.getMAppServerData().setIp(ip);
                app.getMAppServerData().setPort(port);
                ConnectionFirstStepShowDataActivity.this.startActivity(new Intent(ConnectionFirstStepShowDataActivity.this, ConnectionSecondStepActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                ConnectionFirstStepShowDataActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable th) {
                Intrinsics.checkNotNullParameter(th, "e");
                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity = ConnectionFirstStepShowDataActivity.this;
                Toast.makeText(connectionFirstStepShowDataActivity, connectionFirstStepShowDataActivity.getResources().getString(R.string.v_error_connect), Toast.LENGTH_LONG).show();
            }
        };
        String url = ip + ":" + port;


        // Registered before the check is issued, so clearing the holder in onDestroy also covers
        // requests still in flight.
        this.callbacks.add(callback);
        ProviderConnector.checkServer(url, callback);


    }

    /**
     * Finishes after starting the landing page, so going back from it does not return here.
     */
    private final void openLandingPage(String url) {
        Intent intent = new Intent(this, ConnectionLandingPageActivity.class);
        intent.putExtra("landingUrl", url);
        startActivity(intent);
        finish();
    }

    /**
     * This only stops on an empty string for ip, port, name or phone. Like loginWithDevice, it
     * keeps an address that already starts with "http" and otherwise puts the protocol in front
     * of ip.
     */
    private final void loginWithAlert() {
        String url;

        // The checks compare with "" only, so a null field passes this guard.
        if (Intrinsics.areEqual(ip, "") || Intrinsics.areEqual(port, "") || Intrinsics.areEqual(name, "") || Intrinsics.areEqual(phone, "")) {
            return;
        }
        if (ip != null && StringsKt.startsWith(ip, "http", false)) {
            url = ip;
        } else {
            url = protocol + "://" + ip;
        }
        String portValue = port;
        Intrinsics.checkNotNull(portValue);

        // The address is saved before the overlay is shown and the request is sent, so the stored
        // settings reflect this attempt whatever its outcome.
        saveServerSettings(url, portValue);
        setLoadingVisibility(true);

        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");

                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                // A response without a token means the server answered but found no user. The
                // no-account text is shown, the message is sent through AlertSender and shown as a
                // toast. A token leads to handleLoginConfig when the app is configured and to
                // handleHomeLogin otherwise.
                if (loginResponse.getToken() == null) {
                    View tx_no_account = ConnectionFirstStepShowDataActivity.this.txNoAccount;
                    if (tx_no_account == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txNoAccount");
                        tx_no_account = null;
                    }
                    tx_no_account.setVisibility(View.VISIBLE);

                    AlertSender alertSender = new AlertSender();
                    String value = getResources().getString(R.string.v_error_nouser);

                    Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                    alertSender.send(value);
                    ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity = ConnectionFirstStepShowDataActivity.this;

                    Toast.makeText(connectionFirstStepShowDataActivity, connectionFirstStepShowDataActivity.getResources().getString(R.string.v_error_nouser), Toast.LENGTH_LONG).show();
                } else if ((RenvaTroApplication.mAppServerData.getIp() != null)) {
                    ConnectionFirstStepShowDataActivity.onConfigLogin(ConnectionFirstStepShowDataActivity.this, loginResponse);
                } else {
                    ConnectionFirstStepShowDataActivity.onHomeLogin(ConnectionFirstStepShowDataActivity.this, loginResponse);
                }
            }

            @Override
            public void onComplete() {
            }

            // Unlike the device login, an alert-login error is not retried. The overlay is hidden,
            // a fixed failure message goes through AlertSender and the connect-error toast is
            // shown.
            @Override
            public void onError(Throwable th) {
                Intrinsics.checkNotNullParameter(th, "e");

                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                AlertSender alertSender = new AlertSender();
                String value = "Unable to connect to the server, contact your provider.";

                alertSender.send(value);
                ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity = ConnectionFirstStepShowDataActivity.this;
                Toast.makeText(connectionFirstStepShowDataActivity, connectionFirstStepShowDataActivity.getResources().getString(R.string.v_error_connect), Toast.LENGTH_LONG).show();
            }
        };

        // Only name and phone are sent; account and group ids belong to the device login.
        BasicCredentials basicCredentials = new BasicCredentials(this.name, this.phone);

        this.callbacks.add(callback);
        // Built from the ApiClient and AuthProvider singletons; the payload must be set before
        // execute posts it.
        AlertPoster alertPoster = new AlertPoster(ApiClient.getInstance(), AuthProvider.getInstance());

        Log.d("@-ConnFirstStepShowData", "login body2:\n" + basicCredentials);

        alertPoster.setPayload(basicCredentials);
        alertPoster.execute(callback);
    }


    /**
     * Returns early under the same empty-string guard as loginWithAlert. Unlike loginWithAlert, it
     * shows the overlay before building and saving the address. ip must be non-null past the
     * guard, or checkNotNull throws.
     */
    private final void loginWithDevice() {
        String url;

        if (Intrinsics.areEqual(ip, "") || Intrinsics.areEqual(port, "") || Intrinsics.areEqual(name, "") || Intrinsics.areEqual(phone, "")) {
            return;
        }
        setLoadingVisibility(true);
        String ipValue = ip;

        Intrinsics.checkNotNull(ipValue);
        // an address that already carries its scheme is used as it is
        if (StringsKt.startsWith(ipValue, "http", false)) {
            url = ip;
        } else {
            url = protocol + "://" + ip;
        }
        Intrinsics.checkNotNull(url);
        String portValue = port;
        Intrinsics.checkNotNull(portValue);
        saveServerSettings(url, portValue);
        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");
                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                if (loginResponse.getToken() == null) {
                    View tx_no_account = ConnectionFirstStepShowDataActivity.this.txNoAccount;
                    if (tx_no_account == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txNoAccount");
                        tx_no_account = null;
                    }
                    tx_no_account.setVisibility(View.VISIBLE);

                    AlertSender alertSender = new AlertSender();
                    String value = getResources().getString(R.string.v_error_nouser);

                    Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                    alertSender.send(value);
                    ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity = ConnectionFirstStepShowDataActivity.this;

                    Toast.makeText(connectionFirstStepShowDataActivity, connectionFirstStepShowDataActivity.getResources().getString(R.string.v_error_nouser), Toast.LENGTH_LONG).show();
                } else if ((RenvaTroApplication.mAppServerData.getIp() != null)) {
                    ConnectionFirstStepShowDataActivity.onConfigLogin(ConnectionFirstStepShowDataActivity.this,loginResponse);
                }
                else {
                    ConnectionFirstStepShowDataActivity.onHomeLogin(ConnectionFirstStepShowDataActivity.this,loginResponse);
                }
            }


            @Override
            public void onComplete() {
            }

            // On the first error, the retry message is sent through AlertSender, retryAllowed is
            // cleared and loginRetry posts the same credentials again. The overlay stays visible,
            // because this path does not hide it. Once the flag is false, connectFailed hides the
            // overlay and reports the error.
            @Override
            public void onError(Throwable th) {
                Intrinsics.checkNotNullParameter(th, "e");
                if (ConnectionFirstStepShowDataActivity.this.retryAllowed) {
                    AlertSender alertSender = new AlertSender();
                    String value = "Retried to connect because first tried fail.";

                    alertSender.send(value);
                    ConnectionFirstStepShowDataActivity.this.retryAllowed = false;
                    ConnectionFirstStepShowDataActivity.this.loginRetry();
                    return;
                }
                ConnectionFirstStepShowDataActivity.this.connectFailed();
            }
        };
        // All four fields are sent; the guard above has checked only name and phone for empty
        // values.
        ExtendedCredentials extendedCredentials = new ExtendedCredentials(this.name, this.phone, this.accountId, this.grupoId);
        this.callbacks.add(callback);
        DevicePoster devicePoster = new DevicePoster(ApiClient.getInstance(), AuthProvider.getInstance());
        Log.d("@-ConnFirstStepShowData", "login body1:\n" + extendedCredentials);
        devicePoster.setPayload(extendedCredentials);
        devicePoster.execute(callback);
    }

    /**
     * The last failed login try: the overlay goes, the failure is logged, and the welcome dialog
     * (a server is set) or the connection error shows.
     */
    private void connectFailed() {
        setLoadingVisibility(false);
        AlertSender alertSender = new AlertSender();
        String value = "Unable to connect to the server, contact your provider.";

        alertSender.send(value);
        if ((RenvaTroApplication.mAppServerData.getIp() != null)) {
            buildWelcomeDialog();
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.v_error_connect), Toast.LENGTH_LONG).show();
    }

    /**
     * Repeats the device login without the guard and without saving settings again, using the
     * fields as they stand at retry time. Any error here goes straight to connectFailed whatever
     * retryAllowed holds, so there is never a second retry. A success takes the same three paths
     * as the first attempt.
     */
    private final void loginRetry() {
        ApiCallback<LoginResponse> callback = new ApiCallback<LoginResponse>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable th) {
                Intrinsics.checkNotNullParameter(th, "e");
                ConnectionFirstStepShowDataActivity.this.connectFailed();
            }

            @Override
            public void onSuccess(LoginResponse loginResponse) {
                Intrinsics.checkNotNullParameter(loginResponse, "loginResponse");
                ConnectionFirstStepShowDataActivity.this.setLoadingVisibility(false);
                if (loginResponse.getToken() == null) {
                    View tx_no_account = ConnectionFirstStepShowDataActivity.this.txNoAccount;
                    if (tx_no_account == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("txNoAccount");
                        tx_no_account = null;
                    }
                    tx_no_account.setVisibility(View.VISIBLE);

                    AlertSender alertSender = new AlertSender();
                    String value = getResources().getString(R.string.v_error_nouser);

                    Intrinsics.checkNotNullExpressionValue(value, "getString(...)");
                    alertSender.send(value);
                    ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity = ConnectionFirstStepShowDataActivity.this;

                    Toast.makeText(connectionFirstStepShowDataActivity, connectionFirstStepShowDataActivity.getResources().getString(R.string.v_error_nouser), Toast.LENGTH_LONG).show();
                } else if ((RenvaTroApplication.mAppServerData.getIp() != null)) {
                    ConnectionFirstStepShowDataActivity.onConfigLogin(ConnectionFirstStepShowDataActivity.this, loginResponse);
                } else {
                    ConnectionFirstStepShowDataActivity.onHomeLogin(ConnectionFirstStepShowDataActivity.this, loginResponse);
                }
            }
        };
        ExtendedCredentials extendedCredentials = new ExtendedCredentials(this.name, this.phone, this.accountId, this.grupoId);
        this.callbacks.add(callback);
        DevicePoster devicePoster = new DevicePoster(ApiClient.getInstance(), AuthProvider.getInstance());
        Log.d("@-ConnFirstStepShowData", "login body1:\n" + extendedCredentials);
        devicePoster.setPayload(extendedCredentials);
        devicePoster.execute(callback);
    }

    /**
     * Static forwarder used by the login callbacks when the shared data has no ip.
     */
    public static final void onHomeLogin(ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity,LoginResponse loginResponse) {
        connectionFirstStepShowDataActivity.handleHomeLogin(loginResponse);
    }

    /**
     * Static forwarder used by the login callbacks when the shared data already has an ip.
     */
    public static final void onConfigLogin(ConnectionFirstStepShowDataActivity this$0, LoginResponse loginResponse) {
        this$0.handleLoginConfig(loginResponse);
    }
    /**
     * Stores the login response in the application instance, starts the image download, saves the
     * agreement text under AGREEMENT in the CONFIG preferences and shows the success toast, all
     * before choosing the next screen. An agreement that is empty after trimming leads home; any
     * other text leads to TermsActivity.
     */
    private final void handleHomeLogin(LoginResponse loginResponse) {
        RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
        app.getInstance().setLoginResponse(loginResponse, false);
        app.getInstance().downloadImages(this);
        SharedPreferences.Editor editor = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();
        editor.putString("AGREEMENT", loginResponse.getAgreement().getText());
        editor.apply();
        Toast makeText = Toast.makeText(this, getResources().getString(R.string.v_Loginsuccess), Toast.LENGTH_LONG);
        makeText.show();
        CharSequence agreement = loginResponse.getAgreement().getText();
        Intrinsics.checkNotNullExpressionValue(agreement, "getAGREEMENT(...)");
        // trim surrounding whitespace from the agreement text
        int i = 0;
        int length = agreement.length() - 1;
        boolean startTrimmed = false;
        while (i <= length) {
            // Characters with a code of 32 or less count as blank, as in String.trim. For " ok ",
            // i moves from 0 to 1, the end moves from 3 to 2 and the result is "ok". For "  \n", i
            // passes the last index, so the result is empty.
            boolean isBlankChar = Intrinsics.compare((int) agreement.charAt(!startTrimmed ? i : length), 32) <= 0;
            if (!startTrimmed) {
                if (!isBlankChar) {
                    startTrimmed = true;
                } else {
                    i++;
                }
            } else if (!isBlankChar) {
                break;
            } else {
                length--;
            }
        }
        if (Intrinsics.areEqual(agreement.subSequence(i, length + 1).toString(), "")) {
            LicenseManager.setTermsRequired(false);
            LicenseManager.setLicenseActive(true);
            // The PIN gate applies only when pin is the string "true", getAppStarts returns 1 and
            // the device is secure. In that case, home opens only from onGranted, and onDenied
            // leaves this activity open.
            if (app.getMAppGlobalData().getPin() != null && Intrinsics.areEqual(app.getMAppGlobalData().getPin(), "true") && app.getInstance().getAppStarts() == 1 && SeguridadFragment.Companion.isDeviceSecure(this)) {
                AccessGate.check(this, new AccessGate.AccessCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("no_countdown", false);
                        ConnectionFirstStepShowDataActivity.this.startActivity(intent);
                        ConnectionFirstStepShowDataActivity.this.finish();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            // Runs as soon as the home screen is started or the gate check is made, without
            // waiting for the gate's answer.
            app.getInstance().updateTrackingService();
            return;
        }
        // A non-empty agreement marks terms as required and sends the user to the terms screen
        // instead of home.
        LicenseManager.setTermsRequired(true);
        Intent intent2 = new Intent(this, TermsActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent2);
        finish();
    }


    /**
     * Follows handleHomeLogin with three differences: it starts a SettingTask, it records terms
     * and completion in the CONFIG preferences instead of LicenseManager, and it shows no success
     * toast. The agreement is trimmed in the same way.
     */
    private final void handleLoginConfig(LoginResponse loginResponse) {
        RenvaTroApplication.Companion app = RenvaTroApplication.Companion;
        app.getInstance().setLoginResponse(loginResponse, false);
        app.getInstance().downloadImages(this);
        (new SettingTask()).execute(null);
        CharSequence agreement = loginResponse.getAgreement().getText();
        Intrinsics.checkNotNullExpressionValue(agreement, "getAGREEMENT(...)");
        // trim surrounding whitespace from the agreement text
        int i = 0;
        int length = agreement.length() - 1;
        boolean startTrimmed = false;
        while (i <= length) {
            boolean isBlankChar = Intrinsics.compare((int) agreement.charAt(!startTrimmed ? i : length), 32) <= 0;
            if (!startTrimmed) {
                if (!isBlankChar) {
                    startTrimmed = true;
                } else {
                    i++;
                }
            } else if (!isBlankChar) {
                break;
            } else {
                length--;
            }
        }
        if (Intrinsics.areEqual(agreement.subSequence(i, length + 1).toString(), "")) {
            // TERMS false together with CONFIG_FINISHED true is written before going home; a
            // non-empty agreement writes only TERMS true.
            SharedPreferences.Editor editor = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();
            editor.putBoolean("TERMS", false);
            editor.putBoolean("CONFIG_FINISHED", true);
            editor.apply();
            if (app.getMAppGlobalData().getPin() != null && Intrinsics.areEqual(app.getMAppGlobalData().getPin(), "true") && app.getInstance().getAppStarts() == 1 && SeguridadFragment.Companion.isDeviceSecure(this)) {
                AccessGate.check(this, new AccessGate.AccessCallback() {
                    @Override
                    public void onGranted() {
                        Intent intent = new Intent(ConnectionFirstStepShowDataActivity.this, HomeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("no_countdown", false);
                        ConnectionFirstStepShowDataActivity.this.startActivity(intent);
                        ConnectionFirstStepShowDataActivity.this.finish();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
            app.getInstance().updateTrackingService();
            return;
        }
        SharedPreferences.Editor editor2 = getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit();
        editor2.putBoolean("TERMS", true);
        editor2.apply();
        Intent intent2 = new Intent(this, TermsActivity.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The config extra is added only on this path; handleHomeLogin starts the terms screen
        // without it.
        intent2.putExtra("config", true);
        ConnectionFirstStepShowDataActivity.this.startActivity(intent2);
        ConnectionFirstStepShowDataActivity.this.finish();
    }
    /**
     * The single place where the address and port reach AppSettings; onResume, connectToServer and
     * both login methods call it.
     */
    private final void saveServerSettings(String serverAddress, String serverPort) {
        AppSettings.setServerAddress(serverAddress);
        AppSettings.setPort(serverPort);
    }

    private final void updateDisplayedInfo() {
        String value;
        TextView view = null;

        String value2 = protocol;
        Intrinsics.checkNotNull(value2);

        if (value2.length() == 0) {
            value = ip;
        } else if ((RenvaTroApplication.mAppServerData.getIp() != null) && Integer.parseInt(getString(R.string.config_logo_compacto)) == 0) {
            value = ip;
        } else {
            value = protocol + "://" + ip;
        }
        resolvedUrl = value;
        CharSequence name = this.name;

        if (name != null) {
            Intrinsics.checkNotNull(name);
            if (name.length() != 0) {
                CharSequence phone = this.phone;
                if (phone != null) {
                    Intrinsics.checkNotNull(phone);
                    if (phone.length() != 0) {
                        findViewById(R.id.rowW).setVisibility(View.VISIBLE);
                        findViewById(R.id.rowZ).setVisibility(View.VISIBLE);
                        TextView textView = this.textName;
                        if (textView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textName");
                            textView = null;
                        }
                        textView.setText(this.name);
                        TextView textView2 = this.textPhone;
                        if (textView2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("textPhone");
                        } else {
                            view = textView2;
                        }
                        view.setText(this.phone);
                        AppSettings.setUser(this.name);
                        AppSettings.setPhoneNumber(this.phone);
                    }
                }
            }
        }
    }


    // offers the landing page when the configured server cannot be reached
    private final void buildWelcomeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String appName = getString(R.string.app_name);
        Intrinsics.checkNotNullExpressionValue(appName, "getString(...)");
        String format = getString(R.string.alert_error_connect);
        Intrinsics.checkNotNullExpressionValue(format, "getString(...)");
        // The app name fills the format's single placeholder in the error text.
        String message = String.format(format, Arrays.copyOf(new Object[]{appName}, 1));
        Intrinsics.checkNotNullExpressionValue(message, "format(...)");
        builder.setTitle(R.string.v_title_error).setPositiveButton(R.string.v_accept, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                ConnectionFirstStepShowDataActivity.onWelcomeConfirm(ConnectionFirstStepShowDataActivity.this, dialogInterface, i);
            }
        }).setMessage(message);
        builder.create();
        builder.show();
    }

    /**
     * Dismisses the dialog, then opens the landing page with landingUrl, which also finishes this
     * activity.
     */
    private static final void onWelcomeConfirm(ConnectionFirstStepShowDataActivity connectionFirstStepShowDataActivity, DialogInterface dialogInterface, int i) {
        Intrinsics.checkNotNullParameter(connectionFirstStepShowDataActivity, "this$0");
        dialogInterface.dismiss();
        connectionFirstStepShowDataActivity.openLandingPage(connectionFirstStepShowDataActivity.landingUrl);
    }


    /**
     * Uses the overlay found by bindViews and throws if it has not run yet. Callers show the
     * overlay before a request and hide it in each callback path, apart from the device-login
     * retry.
     */
    private final void setLoadingVisibility(boolean visible) {
        View view = null;
        if (visible) {

            View view2 = ConnectionFirstStepShowDataActivity.this.layLoading;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layLoading");
            } else {
                view = view2;
            }

            view.setVisibility(View.VISIBLE);
            return;
        } else {
            View view3 = ConnectionFirstStepShowDataActivity.this.layLoading;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("layLoading");
            } else {
                view = view3;
            }

            view.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Both constructors create an empty object; the public one, which takes the marker argument,
     * delegates to the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

}
