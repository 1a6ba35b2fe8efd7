/*
 * Downloads the accounts that match the configured group and account ids, and opens the tracking
 * settings fragment for the account whose IMEI equals this device's id. initViews binds an error
 * panel and a refresh button and makes the first request. Each request hides the panel, shows the
 * inherited progress dialog and replaces trackingItems when the answer arrives. A failed request,
 * a row that will not parse or a thrown exception shows the error panel, and the refresh button
 * then retries.
 */
package com.renvatro.android.smartpanicsNG.features.settings;

import permissions.ServerUrls;
import permissions.DeviceInfo;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentTransaction;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.Account;

import confirmdialog.TrackingSettingsFragment;

import network.RequestMode;

import http.HttpRequest;
import http.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import base.BaseActivity;

public class SeguimientoActivity extends BaseActivity {
    static final String TAG = "SeguimientoActivity";

    /**
     * Rebuilt from scratch on every response, so repeated refreshes do not pile up rows.
     */
    private ArrayList<Account> trackingItems;
    private RelativeLayout errorLayout;
    private AppCompatButton refreshButton;

    protected void initViews() {
        this.errorLayout = findViewById(R.id.error_general);
        this.refreshButton = findViewById(R.id.button_refresh);

        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTrackingData();
            }
        });

        // The first load starts only after both views are bound, so errorLayout is set before the
        // callback uses it.
        loadTrackingData();
    }

    public  void  loadTrackingData(){

        this.errorLayout.setVisibility(View.GONE);
        this.progressDialog.show();

        String port = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String host = RenvaTroApplication.mAppServerData.getIp() + ":" + port;
        String cuentas = String.valueOf(RenvaTroApplication.mAppConfigData.getGrupoId());
        String cuentaId = String.valueOf(RenvaTroApplication.mAppConfigData.getAccountId());
        // Example: group 7 and account 42 give
        // [{"property":"GrupoId","value":7},{"property":"CuentaId","value":42}]. The ids go in
        // without quotes, and the whole filter is URI-encoded before it is added to the URL.
        String filter = "[{\"property\":\"GrupoId\",\"value\":" + cuentas +
                "},{\"property\":\"CuentaId\",\"value\":" + cuentaId + "}]";
        // limit=1000 asks the server for at most 1000 rows.
        String completeUrl = host + "/rest/search/smartpaniccuenta?limit=1000&filter=" + Uri.encode(filter);

        completeUrl += ServerUrls.getQuerySuffix(false);

        new HttpRequest(completeUrl, new ResponseCallback() {
            @Override
            public void onResponse(boolean success, String response) {
                trackingItems = new ArrayList<Account>();
                // The dialog is hidden before parsing, so it closes on success and on failure
                // alike.
                if (progressDialog != null) {
                    progressDialog.hide();
                }
                if (success) {
                    try {

                            String currImei = DeviceInfo.getDeviceId(SeguimientoActivity.this);
                            JSONObject root = new JSONObject(response);
                            JSONArray array = root.getJSONArray("rows");
                            for (int i = 0; i< array.length(); i++) {
                                Account account = new Account();

                                        // The first row that fails to parse shows the error panel
                                        // and stops the loop; rows added before it stay in
                                        // trackingItems.
                                        if (!account.parseJson(array.getJSONObject(i))) {
                                            errorLayout.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        trackingItems.add(account);
                                        // Each matching row replaces the fragment in
                                        // R.id.seguimiento, so with several matches the last one
                                        // committed is shown. With no match, no fragment is added
                                        // and no error appears.
                                        if (account.getImei().equals(currImei)) {
                                            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                                            TrackingSettingsFragment fragment = new TrackingSettingsFragment();

                                            Bundle bundle = new Bundle();
                                            bundle.putString(TrackingSettingsFragment.USER_ID_KEY, account.getId());
                                            bundle.putString("IMEI", account.getImei());

                                            fragment.setArguments(bundle);
                                            transaction.replace(R.id.seguimiento, fragment);
                                            transaction.commit();

                                        }
                                    }
                            // Returning here skips the error panel after a list that parsed fully;
                            // a missing rows key or malformed JSON throws instead and falls
                            // through to the panel.
                            return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                errorLayout.setVisibility(View.VISIBLE);
            }
        }, RequestMode.HYBRID).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seguimiento);
        Log.d(TAG, "onCreate");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }
}
