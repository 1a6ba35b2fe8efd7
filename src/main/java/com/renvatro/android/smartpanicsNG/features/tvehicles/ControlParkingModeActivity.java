/*
 * Lists the selected vehicles with one parking mode switch each. onCreate parses the JSON
 * "DEVICES" and "SELECTED_FILTERS" extras with Gson and then builds the list from the selected
 * filters through ParkingModeAdapter. The adapter handles the switch taps and the server calls,
 * and the change listener given here does nothing.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Device;
import com.renvatro.android.smartpanicsNG.domain.awcc.VehicleInfo;

import vehicles.VehicleFilter;

import java.lang.reflect.Type;
import java.util.List;

import base.BaseActivity;

public class ControlParkingModeActivity extends BaseActivity {

    static final String TAG = FiltroMovilesCuentaActivity.class.getSimpleName();

    /**
     * One row and one switch are shown for each VehicleFilter in this list.
     */
    List<VehicleFilter> selectedFilters;
    List<VehicleInfo> devices;

    ParkingModeAdapter adapter;
    RecyclerView recyclerView;

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // This listener is called with the result of each parking mode update. Its body is empty,
        // so the screen does not react to that result.
        adapter = new ParkingModeAdapter(ControlParkingModeActivity.this, selectedFilters, new ParkingModeAdapter.OnParkingChangedListener() {
            @Override
            public void onParkingChanged(boolean status) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices_control_parking_mode);
        Log.d(TAG, "onCreate");

        initBaseViews();

        Type listType = new TypeToken<List<Device>>() {}.getType();
        devices = new Gson().fromJson(getIntent().getStringExtra("DEVICES"), listType);

        listType = new TypeToken<List<VehicleFilter>>() {}.getType();
        // Must be parsed before initRecyclerView, which passes this list to the adapter.
        selectedFilters = new Gson().fromJson(getIntent().getStringExtra("SELECTED_FILTERS"), listType);

        initRecyclerView();
    }

}
