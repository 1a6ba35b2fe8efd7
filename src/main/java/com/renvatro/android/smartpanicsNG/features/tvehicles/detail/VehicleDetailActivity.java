/*
 * Shows details for one vehicle that the launching intent passes in. onCreate reads the serialized
 * device and two integer timing extras. initViews then titles the screen with two of the device's
 * fields and attaches a geofence pager to a fixed sliding tab strip. The vehicle must be read
 * before initViews runs, because both the title and the pager adapter use it.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Device;
import com.renvatro.android.smartpanicsNG.features.common.tabs.SlidingTabLayout;

import base.BaseActivity;

import vehicledetail.GeofenceAdapter;

public class VehicleDetailActivity extends BaseActivity {

    private static final String TAG = VehicleDetailActivity.class.getSimpleName();
    String title;
    protected Device vehicle;
    protected int gpsTime;
    protected int alarmTime;

    GeofenceAdapter pagerAdapter;
    TextView titleView;

    SlidingTabLayout tabLayout;

    protected void initViews() {
        titleView = findViewById(R.id.txtVehicleStatus);
        // The title joins the two values with " - ", so "Unit 4" and "AB123" show as "Unit 4 -
        // AB123".
        titleView.setText(vehicle.getNombre() + " - " + vehicle.getPatente());

        ViewPager viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new GeofenceAdapter(vehicle, getSupportFragmentManager(), VehicleDetailActivity.this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(Color.rgb(171, 171, 171));
        tabLayout.setDividerColors(Color.WHITE);
        tabLayout.setFixed(true);
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_detail);
        Log.d(TAG, "onCreate");
        vehicle = (Device) getIntent().getSerializableExtra("MOVIL_DATA");
        // If either timing extra is missing, its value is 0.
        gpsTime = getIntent().getIntExtra("TIEMPO_GPS", 0);
        alarmTime = getIntent().getIntExtra("TIEMPO_ALARMA", 0);
        title = getString(R.string.mapVMapTitle);
        // initViews is called only after every extra has been read, because it dereferences
        // vehicle.
        initViews();
        initBaseViews();
    }
}
