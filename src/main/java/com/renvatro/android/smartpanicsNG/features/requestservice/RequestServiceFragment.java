/*
 * Shows the request-service menu. One entry opens RequestServiceFormFragment with the configured
 * account id as idCuenta, and three others open RequesServiceSelectFragment with a typeAcount
 * argument of fixes, mobiles or video. Those three entries become visible only when the matching
 * AlarmAvailability flag equals 1. Every navigation goes through HomeActivity.addFragment on the
 * parent fragment manager, and banners are refreshed through HomeActivity each time the fragment
 * resumes.
 */
package com.renvatro.android.smartpanicsNG.features.requestservice;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import awcc.AlarmAvailability;

public class RequestServiceFragment
        extends Fragment  {
    ////constants////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG = "RequestServiceFragment";

    /**
     * Passes only idCuenta and no "name", so the form keeps its header text unchanged.
     */
    private void openServiceForm(final View view) {
        Fragment fragment = new RequestServiceFormFragment();
        Bundle arguments = new Bundle();
        arguments.putString("idCuenta", RenvaTroApplication.mAppConfigData.getAccountId());
        fragment.setArguments(arguments);
        HomeActivity.addFragment(getParentFragmentManager(), fragment);

    }

    /**
     * The three select handlers differ only in the typeAcount string they pass.
     */
    private void openFixesSelect(final View view) {
        Fragment fragment = new RequesServiceSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString("typeAcount", "fixes");
        fragment.setArguments(arguments);
        HomeActivity.addFragment(getParentFragmentManager(), fragment);

    }

    private void openMobilesSelect(final View view) {
        Fragment fragment = new RequesServiceSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString("typeAcount", "mobiles");
        fragment.setArguments(arguments);
        HomeActivity.addFragment(getParentFragmentManager(), fragment);

    }

    private void openVideoSelect(final View view) {
        Fragment fragment = new RequesServiceSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString("typeAcount", "video");
        fragment.setArguments(arguments);
        HomeActivity.addFragment(getParentFragmentManager(), fragment);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from a fragment pushed by one of
        // these handlers.
        HomeActivity.refreshBanners();
    }


    /**
     * Click listeners are attached whether or not a button ends up visible.
     */
    protected void setupViews(View view) {
        LinearLayout btnServiceRequest = (LinearLayout) view.findViewById(R.id.btn_service_request);
        btnServiceRequest.setOnClickListener(this::openServiceForm);

        LinearLayout btnFixesRequest = (LinearLayout) view.findViewById(R.id.btn_fixes_request);
        btnFixesRequest.setOnClickListener(this::openFixesSelect);
        // Only a value of exactly 1 changes visibility; any other value leaves the visibility set
        // in the layout.
        if(AlarmAvailability.isFixesEnabled() == 1) {
            btnFixesRequest.setVisibility(View.VISIBLE);
        }

        LinearLayout btnMobilesRequest = (LinearLayout) view.findViewById(R.id.btn_mobiles_request);
        btnMobilesRequest.setOnClickListener(this::openMobilesSelect);
        if(AlarmAvailability.isMobilesEnabled() == 1) {
            btnMobilesRequest.setVisibility(View.VISIBLE);
        }

        LinearLayout btnVideoRequest = (LinearLayout) view.findViewById(R.id.btn_video_request);
        btnVideoRequest.setOnClickListener(this::openVideoSelect);
        if(AlarmAvailability.isVideoEnabled() == 1) {
            btnVideoRequest.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.request_service, container, false);
        Log.d(TAG, "onCreate");

        setupViews(view);

        return view;
    }

}
