/*
 * onCreate fills the agreement text and wires both buttons. Accepting works at once, while
 * declining is asynchronous: sendTermsDeclined shows the loading view and sends one packet. Each
 * of the three listener outcomes calls declineTerms, which hides that view and leaves the screen.
 * The loading view is the only state the methods share.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import java.util.Date;
import java.util.List;

import app.alarm.widgets.ConfirmDialog;
import base.BaseActivity;
import license.LicenseManager;
import license.LicensePrefs;
import login.LoginResponse;
import packets.AlarmPacket;
import packets.AlarmRequest;
import packets.PacketListener;
import packets.PacketSender;
import permissions.DeviceInfo;
import permissions.ServerUrls;

/**
 * Shows the agreement of the stored login. Accepting stores the accepted licence hash, activates
 * the licence (with "config": marks the configuration finished) and opens Home. Declining, after a
 * confirmation, sends the "TERMS DECLINED" packet; delivered or not, the user is logged out, the
 * app data are cleared and the start screen opens again. The licence stays rejected until a
 * later login's terms are accepted.
 */
public class TermsActivity extends BaseActivity {

    private View loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        loading = findViewById(R.id.termsLoading);
        LoginResponse loginResponse = RenvaTroApplication.getLoginResponse();
        // A stored login with an agreement supplies the text. Otherwise it comes from the CONFIG
        // preference "AGREEMENT", and the text is empty when that is missing too.
        String agreement = loginResponse != null && loginResponse.getAgreement() != null
                ? loginResponse.getAgreement().getText()
                : getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getString("AGREEMENT", "");
        ((TextView) findViewById(R.id.termsText)).setText(agreement);
        findViewById(R.id.termsAccept).setOnClickListener(v -> accept());
        findViewById(R.id.termsDecline).setOnClickListener(v -> new ConfirmDialog(this, null,
                getString(R.string.terms_decline_question), true, getString(R.string.terms_decline_button),
                result -> {
                    // The dialog hands back an Object; only true sends the decline, and anything
                    // else leaves the user on this screen.
                    if ((Boolean) result) {
                        sendTermsDeclined();
                    }
                }).show());
    }

    private void accept() {
        // The saved hash is the licence hash of the configuration currently held by the
        // application.
        LicensePrefs.saveAcceptedHash(RenvaTroApplication.mAppConfigData.getLicenseHash());
        LicenseManager.setLicenseActive(true);
        // Only a start with "config" set, such as SplashActivity's rejected-licence case, also
        // clears TERMS and sets CONFIG_FINISHED.
        if (getIntent().getBooleanExtra("config", false)) {
            getSharedPreferences("CONFIG", Context.MODE_PRIVATE).edit().putBoolean("TERMS", false).putBoolean("CONFIG_FINISHED", true).apply();
        }
        RenvaTroApplication.getInstance().updateTrackingService();
        Intent intent = new Intent(this, HomeActivity.class);
        // If Home is already in the task, CLEAR_TOP closes the screens above it instead of
        // stacking a second Home on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void sendTermsDeclined() {
        loading.setVisibility(View.VISIBLE);
        RenvaTroApplication app = RenvaTroApplication.getInstance();
        AlarmPacket packet = new AlarmPacket(new PacketListener() {
            @Override
            public void onSmsFallback(List<String> smsMessages, String smsNumber) {
                // When the sender falls back to SMS, the messages go to the application's SMS
                // queue, and the user is logged out without waiting for them.
                app.getSmsQueue().enqueue(smsMessages, smsNumber, true);
                declineTerms();
            }

            @Override
            public void onSuccess(String packetId, long timestamp, String response) {
                declineTerms();
            }

            @Override
            public void onFailure(String packetId, long timestamp) {
                declineTerms();
            }
        }, new Date().getTime(), "TERMS DECLINED", app.nextPacketId(), 0, "CLNA", DeviceInfo.getDeviceId(this),
                "0", "0", "0", "NULL", Math.round(DeviceInfo.getBatteryLevel(this)), 0, "", "", "", "", "", ", sV");
        // A new alarm-handler request is registered for each decline, and the packet is sent under
        // it.
        long handler = PacketSender.getInstance().register(new AlarmRequest("/handler/SmartPanicsAlarmHandler" + ServerUrls.getQuerySuffix(true)));
        PacketSender.getInstance().send(packet, handler);
    }

    private void declineTerms() {
        loading.setVisibility(View.GONE);
        // The session, the application data and the licence preferences are cleared before the
        // licence is marked inactive and the NAK broadcast goes out.
        clearSession();
        RenvaTroApplication.getInstance().clearApplicationData();
        LicensePrefs.clear();
        LicenseManager.setLicenseActive(false);
        sendBroadcast(new Intent("com.renvatro.android.PanicAssistant.NAK_BROADCAST"));
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK ends every activity of the task, so nothing from the declined
        // session stays reachable with Back. The splash then picks its screen from the cleared
        // state.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
