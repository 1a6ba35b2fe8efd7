/*
 * Logs the user in on the server found in the first step and sends them on to the next screen. A
 * tap on the login button checks the fields, points the app settings at that server and posts the
 * credentials through AlertPoster. A response that carries a token goes to openNext, which stores
 * the login and the agreement before choosing the next screen. The loading view is shown during
 * the request and hidden in both callbacks.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import alerts.AlertSender;
import api.ApiClient;
import app.api.ApiClientFactory;
import app.prefs.AppSettings;
import app.request.AlertPoster;
import auth.AuthProvider;
import base.BaseActivity;
import callbacks.ApiCallback;
import credentials.BasicCredentials;
import license.LicenseManager;
import login.LoginResponse;

/**
 * Second connection step, once the server is reached: the user's name and phone log in on that
 * server. A response without a token (the server's refusal) shows "invalid credentials".
 * Otherwise the login is stored and the user goes to the terms when the agreement has text, else
 * to Home (as the QR flow does).
 */
public class ConnectionSecondStepActivity extends BaseActivity {

    private EditText inputName;
    private EditText inputPhone;
    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_second_step);
        inputName = findViewById(R.id.secondStepName);
        inputPhone = findViewById(R.id.secondStepPhone);
        loading = findViewById(R.id.secondStepLoading);
        findViewById(R.id.secondStepLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String name = inputName.getText().toString().trim();
        String phone = inputPhone.getText().toString().trim();
        // The fields are trimmed first, so input made only of spaces is rejected here without any
        // request.
        if (name.isEmpty() || phone.isEmpty()) {
            Toast.makeText(this, R.string.credencialesInvalidas, Toast.LENGTH_LONG).show();
            return;
        }
        // The login goes to the server reached in the first step, with its scheme and port.
        AppSettings.setServerAddress(RenvaTroApplication.mAppServerData.getIp());
        AppSettings.setPort(RenvaTroApplication.mAppServerData.getPort());
        // The clients are reset after the address and port change and before ApiClient.getInstance
        // is used below.
        ApiClientFactory.resetClients();
        loading.setVisibility(View.VISIBLE);
        AlertPoster alertPoster = new AlertPoster(ApiClient.getInstance(), AuthProvider.getInstance());
        alertPoster.setPayload(new BasicCredentials(name, phone));
        alertPoster.execute(new ApiCallback<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                loading.setVisibility(View.GONE);
                // A response with no token counts as a refusal: the screen stays open and nothing
                // is stored.
                if (loginResponse.getToken() == null) {
                    new AlertSender().send(getString(R.string.credencialesInvalidas));
                    Toast.makeText(ConnectionSecondStepActivity.this, R.string.credencialesInvalidas, Toast.LENGTH_LONG).show();
                    return;
                }
                openNext(loginResponse);
            }

            @Override
            public void onError(Throwable e) {
                // A network or server error keeps the user on this screen with the entered values,
                // so they can retry.
                loading.setVisibility(View.GONE);
                new AlertSender().send("Unable to connect to the server, contact your provider.");
                Toast.makeText(ConnectionSecondStepActivity.this, R.string.v_error_connect, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void openNext(LoginResponse loginResponse) {
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        // The login is stored before the images download and before the next screen opens.
        app.setLoginResponse(loginResponse, false);
        app.downloadImages(null);
        String agreement = loginResponse.getAgreement() != null ? loginResponse.getAgreement().getText() : null;
        // A null agreement removes the AGREEMENT key, since putString with null clears it.
        getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putString("AGREEMENT", agreement).apply();
        Toast.makeText(this, R.string.v_Loginsuccess, Toast.LENGTH_LONG).show();
        Intent intent;
        // Null, empty or whitespace-only text all count as no agreement. For example, "  " trims
        // to "" and goes to Home with the license active, while any other text requires the terms
        // first.
        if (TextUtils.isEmpty(agreement == null ? null : agreement.trim())) {
            LicenseManager.setTermsRequired(false);
            LicenseManager.setLicenseActive(true);
            intent = new Intent(this, HomeActivity.class);
            // Tracking is updated only on the direct route to Home; the terms route does not call
            // it here.
            app.updateTrackingService();
        } else {
            LicenseManager.setTermsRequired(true);
            intent = new Intent(this, TermsActivity.class);
        }
        // finish removes this screen, so pressing back does not return to the login form.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
