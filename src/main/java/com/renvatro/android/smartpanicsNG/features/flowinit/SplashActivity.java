/*
 * Picks the first screen and leaves: onCreate starts whatever nextScreen returns and finishes at
 * once, so the splash never shows a layout and is not kept in the back stack. nextScreen reads
 * only the launch intent, the application's static server data and login, and LicenseManager. It
 * tests its cases in a fixed order: stored login, then server alone, then the language marker,
 * then the landing URL. Each case returns a fresh intent, so the first match wins.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionChooseQRLandingActivity;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import license.LicenseManager;

/**
 * The launcher. A configured app (a server and a stored login) goes to Home, or to the terms while
 * they are pending, handing on the extras it was opened with (a notification's "action" becomes
 * Home's "push_action"). With a server chosen but no login yet (the provider flow comes back here)
 * it goes to the name and phone login. Otherwise it first asks for the language, then starts the
 * connection: the QR/landing chooser when a landing URL is known (opened with one as data, or a
 * signatureUrl set), else the first connection step. A parked alarm is not sent from here: the
 * next screen's resume sends it (AppLifecycleCallback).
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(nextScreen());
        finish();
    }

    private Intent nextScreen() {
        Intent launch = getIntent();
        // TextUtils.isEmpty treats both null and "" as no server chosen.
        boolean hasServer = !TextUtils.isEmpty(RenvaTroApplication.mAppServerData.getIp());
        if (hasServer && RenvaTroApplication.getLoginResponse() != null) {
            if (LicenseManager.isLicenseRejected()) {
                // The terms screen gets "config" set to true, so accepting there also marks the
                // configuration finished.
                return new Intent(this, TermsActivity.class).putExtra("config", true);
            }
            Intent home = new Intent(this, HomeActivity.class);
            // All launch extras are copied first and "push_action" is added after, so it overrides
            // an extra of that name already present.
            if (launch.getExtras() != null) {
                home.putExtras(launch.getExtras());
            }
            if (launch.hasExtra("action")) {
                home.putExtra("push_action", launch.getStringExtra("action"));
            }
            return home;
        }
        if (hasServer) {
            return new Intent(this, ConnectionSecondStepActivity.class);
        }
        // Only a launch carrying the language screen's "from" marker skips this step. Any other
        // launch, including one with data, goes to the language screen first and hands it the
        // data, so the landing URL survives the detour.
        if (!"com.renvatro.android.smartpanicsNG.FROM_IDIOMA_ACTIVITY".equals(launch.getStringExtra("from"))) {
            Intent language = new Intent(this, ConfigLanguageActivity.class);
            language.putExtra("CALLED_FROM_FLOW_CONFIG", true);
            language.setData(launch.getData());
            return language;
        }
        // For example, a launch with data uses that URI's text, and one without uses the
        // signatureUrl resource, where "not_set" means no landing is known.
        String landingUrl = launch.getData() != null ? launch.getData().toString() : getString(R.string.signatureUrl);
        if (!landingUrl.equals("not_set")) {
            return new Intent(this, ConnectionChooseQRLandingActivity.class).putExtra("landingUrl", landingUrl);
        }
        return new Intent(this, ConnectionFirstStepActivity.class);
    }
}
