/*
 * Runs the connection-setup screen: it works out a landing URL from the launching intent, shows
 * info, permission and step panels, and starts a QR scan whose result becomes connection extras
 * for ConnectionFirstStepShowDataActivity. onCreate sets up the whole flow in order: it inflates
 * the binding, registers the result launcher, resolves landingUrl, and only then calls bindViews,
 * so the view fields exist before showFirstStep reads them. The scan itself uses the older
 * startActivityForResult path with request code 1, which onActivityResult handles. The launcher is
 * used only for onboarding, and its callback returns to showFirstStep. landingUrl is shared by
 * every path that opens the landing page.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import permissions.AlarmCallbacks;

import app.binding.ConnectionChooseQRLandingBinding;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.api.ApiClientFactory;
import app.api.RequestFactories;
import app.prefs.AppSettings;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import base.BaseActivity;
import qr.QrConnectionData;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.onboarding.wesafe.OnBoardingWeSafeActivity;
import ui.viewextensions.ViewExtensionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ConnectionChooseQRLandingActivity extends BaseActivity implements AlarmCallbacks {
    /**
     * Single instance of the empty Companion holder; it carries no state or behaviour.
     */
    public static final Companion companion = new Companion(null);

    /**
     * Set in onCreate before anything reads it; bindViews copies its views into the fields below.
     */
    private ConnectionChooseQRLandingBinding binding;
    private LinearLayout infoLayout;
    private LinearLayout stepsLayout;
    private LinearLayout permissionInfoLayout;
    private ScrollView scrollStep1;
    private CardView startButton;
    private LinearLayout step1Layout;
    private TextView nameTextView;
    private ImageView arrowImage;
    /**
     * Comes from the "landingUrl" extra, possibly rebuilt on the signature URL, or is
     * "about:blank" when the extra is absent, so later reads after onCreate are non-null.
     */
    private String landingUrl;

    private ActivityResultLauncher<Intent> scanLauncher;



    /**
     * A null URL does nothing; otherwise the URL goes to ConnectionLandingPageActivity under the
     * same "landingUrl" extra key this activity reads.
     */
    private final void openLandingPage(String url) {
        if (url == null) return;
        Intent intent = new Intent(this, ConnectionLandingPageActivity.class);
        intent.putExtra("landingUrl", url);
        startActivity(intent);
    }


    /**
     * Request code 1 must match the check in onActivityResult, or scan results would be ignored.
     * Without camera permission only a toast is shown and no scanner starts.
     */
    private final void startQrScan() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, QrScannerActivity.class);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, R.string.how_to_camera, Toast.LENGTH_LONG).show();
            getMissingPermissions();
        }
    }

    /**
     * Must run during onCreate: the Activity Result API requires registration before the activity
     * reaches STARTED.
     */
    private final void initScanLauncher() {
        this.scanLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled or null results leave the screen
                        // unchanged.
                        if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                            resumeFlowAfterScan(ConnectionChooseQRLandingActivity.this);
                        }
                    }
                }
        );
    }

    /**
     * Opens the landing page at once when the app is set up as the signature QR provider.
     */
    private final void openLandingIfReady() {
        if (AppSettings.isSignatureQrProvider()) {
            openLandingPage(landingUrl);
        }
    }

    private final void showFirstStep() {
        if (StringsKt.contains("signaturePanicAssistant", "Northwatch", false) && !AppSettings.isOnboardingSeen()) {
            AppSettings.markOnboardingSeen();
            openOnboarding();
            return;
        }
        // Hides the intro scroll area and start button and reveals step 1. Each field throws if
        // bindViews has not yet assigned it.
        View view;
        view = scrollStep1;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("svStep1");
            view = null;
        }
        ViewExtensionsKt.setGone(view);
        View startButtonV = startButton;
        if (startButtonV == null) {
            Intrinsics.throwUninitializedPropertyAccessException("btnComenzar");
            startButtonV = null;
        }
        ViewExtensionsKt.setGone(startButtonV);
        View layout = step1Layout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llStep1");
            layout = null;
        }
        ViewExtensionsKt.setVisible(layout);
    }

    /**
     * Static entry point for the launcher callback, which passes the outer activity in.
     */
    public static final void resumeFlowAfterScan(ConnectionChooseQRLandingActivity this$0) {
        this$0.showFirstStep();
    }

    /**
     * Launches through scanLauncher rather than startActivity, so a RESULT_OK from onboarding
     * calls showFirstStep again. Because the onboarding flag is already marked seen, that second
     * pass shows the step panels.
     */
    public final void openOnboarding() {
        Intent intent = new Intent(this, OnBoardingWeSafeActivity.class);
        scanLauncher.launch(intent);
    }

    /**
     * Delegates to refreshState, the same call onResume makes.
     */
    @Override
    public void onRefresh() {
        this.refreshState();
    }

    /**
     * Must run after setContentView on the binding; the click handlers set here read landingUrl,
     * which onCreate has already resolved by then.
     */
    protected void bindViews() {
        this.infoLayout = binding.infoLayout;

        this.stepsLayout = binding.stepsLayout;

        this.permissionInfoLayout = binding.permissionInfoLayout;

        this.scrollStep1 = binding.scrollStep1;

        this.startButton = binding.startButton;

        this.step1Layout = binding.step1Layout;

        this.nameTextView = binding.nameTextView;

        this.arrowImage = binding.arrowImage;

        // The label is the app name followed by a fixed suffix.
        binding.versionTextView.setText(getString(R.string.app_name) + " V25.07.25");

        binding.scanButton.setOnClickListener(v -> {
            startQrScan();
        });

        binding.landingButton.setOnClickListener(v -> {
            openLandingPage(landingUrl);
        });

        // The branches are checked in order. Missing permissions first swap the name text, show
        // the arrow and request them. Otherwise, when launched with a landing URL containing the
        // fixed host text that onCreate also checks, the landing page opens. In any other case
        // step 1 is shown.
        startButton.setOnClickListener(v -> {
            if (!getMissingPermissions().isEmpty()) {
                nameTextView.setText(getString(R.string.apiPermissions));
                ViewExtensionsKt.setVisible(arrowImage);
                requestMissingPermissions(getMissingPermissions());
            } else if (getIntent().hasExtra("landingUrl") && StringsKt.contains(landingUrl, "townhall.example", false)) {
                openLandingPage(landingUrl);
            } else {
                showFirstStep();
            }
        });
    }

    /**
     * Hides the info and permission-info panels and shows the steps panel, undoing what
     * infoPermissions does.
     */
    public final void btnCloseInfo(View view) {
        Intrinsics.checkNotNullParameter(view, "view");
        View layout = infoLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llInfo");
            layout = null;
        }
        ViewExtensionsKt.setGone(layout);
        layout = permissionInfoLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llPermInfo");
            layout = null;
        }
        ViewExtensionsKt.setGone(layout);
        layout = stepsLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llSteps");
            layout = null;
        }
        ViewExtensionsKt.setVisible(layout);
    }

    /**
     * Swaps the steps panel out for the permission-info and info panels; checkNotNullParameter
     * throws on a null view.
     */
    public final void infoPermissions(View view) {
        Intrinsics.checkNotNullParameter(view, "view");

        View layout;
        layout = stepsLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llSteps");
            layout = null;
        }
        ViewExtensionsKt.setGone(layout);
        layout = permissionInfoLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llPermInfo");
            layout = null;
        }
        ViewExtensionsKt.setVisible(layout);
        layout = infoLayout;
        if (layout == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llInfo");
            layout = null;
        }
        ViewExtensionsKt.setVisible(layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only scanner results from startQrScan count, and cancelled scans are ignored. A null
        // data intent yields a null code, which is handed to QrConnectionData.parse.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String code = data != null ? data.getStringExtra("code") : null;
            QrConnectionData connData = QrConnectionData.parse(code);
            // For the signature provider an invalid code stops here. A dialog's yes button offers
            // the landing page instead, and no connection screen is started.
            if (AppSettings.isSignatureQrProvider() && !QrConnectionData.isValid(code)) {
                String company = getString(R.string.app_name);
                Intrinsics.checkNotNullExpressionValue(company, "getString(...)");
                String text = getString(R.string.app_invalid_qr_message);
                Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.app_more_title).setPositiveButton(R.string.yes, (di, which) -> {
                    di.dismiss();
                    openLandingPage(landingUrl);
                }).setMessage(text);
                builder.create();
                builder.show();
                return;
            }

            // An empty IP or port ends handling silently, leaving the user on this screen.
            String ip = connData.getIp();
            Intrinsics.checkNotNullExpressionValue(ip, "getIp(...)");
            if (ip.length() == 0) return;
            String port = connData.getPort();
            Intrinsics.checkNotNullExpressionValue(port, "getPort(...)");
            if (port.length() == 0) return;

            // CLEAR_TOP removes any activities above an existing instance of the target. The
            // extras pass every parsed field plus the origin tag and landing URL.
            Intent intent = new Intent(this, ConnectionFirstStepShowDataActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("protocol", connData.getProtocol());
            intent.putExtra("ip", connData.getIp());
            intent.putExtra("port", connData.getPort());
            intent.putExtra("name", connData.getName());
            intent.putExtra("phone", connData.getPhone());
            intent.putExtra("accountId", connData.getAccountId());
            intent.putExtra("grupoId", connData.getGroupId());
            intent.putExtra("from_activity", "act_chooser_landing");
            intent.putExtra("landingUrl", landingUrl);
            // The clients and request factories are reset before the next screen starts. finish()
            // then removes this screen, so Back does not return to it.
            ApiClientFactory.resetClients();
            RequestFactories.resetFactories();
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating and setting the content must come before bindViews, which reads the binding's
        // views.
        binding = ConnectionChooseQRLandingBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        initScanLauncher();

        if (getIntent().hasExtra("landingUrl")) {
            landingUrl = getIntent().getStringExtra("landingUrl");
            String signatureUrl = getString(R.string.signatureUrl);
            Intrinsics.checkNotNullExpressionValue(signatureUrl, "getString(...)");
            // A configured signature URL replaces the incoming one, keeping its query string
            if (!signatureUrl.contentEquals("not_set")) {
                // This branch runs only when the signatureUrl resource is not the "not_set"
                // marker. The checkNotNull calls throw if the extra was present but null.
                String queryString = landingUrl;
                Intrinsics.checkNotNull(queryString);
                String incomingUrl = landingUrl;
                Intrinsics.checkNotNull(incomingUrl);
                // Only a '?' after index 0 counts. For example, "page?id=7" has '?' at 4, so the
                // query is "?id=7" and the result is signatureUrl + "?id=7". A URL with no '?', or
                // with '?' at index 0, keeps only the signature URL.
                int index = StringsKt.indexOf(incomingUrl, "?", 0, false);
                if (index > 0) {
                    String urlWithQuery = landingUrl;
                    Intrinsics.checkNotNull(urlWithQuery);
                    queryString = urlWithQuery.substring(index);
                    Intrinsics.checkNotNullExpressionValue(queryString, "substring(...)");
                } else {
                    queryString = "";
                }
                landingUrl = getString(R.string.signatureUrl) + queryString;
            }
            String test = getString(R.string.testAPITester);
            Intrinsics.checkNotNullExpressionValue(test, "getString(...)");
            // parseInt throws if the resource is not a whole number. Any positive value opens the
            // landing page immediately.
            if (Integer.parseInt(test) > 0) {
                openLandingPage(landingUrl);
            }
            // Once all permissions are granted, a URL with the fixed host text opens the landing
            // page. This check and the ones before it are independent, so more than one may start
            // the page.
            if (getMissingPermissions().size() == 0) {
                String currentUrl = landingUrl;
                Intrinsics.checkNotNull(currentUrl);
                if (StringsKt.contains(currentUrl, "townhall.example", false)) {
                    openLandingPage(landingUrl);
                }
            }
        } else {
            landingUrl = "about:blank";
        }
        Log.d("@-ConnChooseQRLand", "landing url: " + landingUrl);
        // Runs on both branches, after landingUrl has its final value.
        openLandingIfReady();

        // Must come before showFirstStep, which throws on view fields left unassigned. Step 1
        // appears directly only when no permission is missing; otherwise the start button handles
        // the request.
        bindViews();
        if (getMissingPermissions().isEmpty()) {
            showFirstStep();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return to the foreground, including after permission dialogs or the
        // scanner close.
        this.refreshState();
    }

    /**
     * Empty holder with no members beyond its constructors; the public one only forwards to the
     * private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
