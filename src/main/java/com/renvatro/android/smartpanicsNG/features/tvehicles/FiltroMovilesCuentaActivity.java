/*
 * Lets the user choose which devices a filter applies to and sends the choice back to the caller.
 * The devices and the VehicleFilter entries arrive as JSON extras. The select all and clear all
 * buttons set a filter state on the entries of selectedFilters and then redraw the list. Saving
 * serializes selectedFilters under "SELECTED_FILTERS" into a RESULT_OK result and finishes the
 * activity.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import filters.DeviceFilterAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.domain.awcc.Device;

import vehicles.VehicleFilter;

import java.lang.reflect.Type;
import java.util.List;

import base.BaseActivity;

public class FiltroMovilesCuentaActivity extends BaseActivity {

    static final String TAG = FiltroMovilesCuentaActivity.class.getSimpleName();

    /**
     * The buttons change the entries of this list in place, and this list is what the save button
     * returns.
     */
    List<VehicleFilter> selectedFilters;
    /**
     * Only its size is used here, as the loop bound for the select all and clear all buttons.
     */
    List<Device> devices;

    DeviceFilterAdapter adapter;
    RecyclerView recyclerView;
    AppCompatButton applyButton;
    AppCompatButton selectAllButton;
    AppCompatButton clearAllButton;

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new DeviceFilterAdapter(this, selectedFilters, null);
        recyclerView.setAdapter(adapter);

        selectAllButton = (AppCompatButton) findViewById(R.id.buttonSelectAll);
        clearAllButton = (AppCompatButton) findViewById(R.id.buttonClearAll);

        applyButton = (AppCompatButton) findViewById(R.id.buttonSave);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Serializes selectedFilters itself and reads nothing back from the adapter.
                if (adapter != null) {
                    Intent result = new Intent();
                    result.putExtra("SELECTED_FILTERS", new Gson().toJson(selectedFilters));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets state 0 on entries 0 to devices.size() - 1 of selectedFilters, so with 3
                // devices entries 0, 1 and 2 change. selectedFilters must hold at least as many
                // entries as devices.
                for (int i = 0; i < devices.size(); i++) {
                    selectedFilters.get(i).setFilterState(0);
                }
                // Redraws the whole list because any row may have changed.
                adapter.notifyDataSetChanged();
            }
        });
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same loop as select all, but it writes state 4.
                for (int i = 0; i < devices.size(); i++) {
                    selectedFilters.get(i).setFilterState(4);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices_filter);
        Log.d(TAG, "onCreate");

        initBaseViews();

        Type listType = new TypeToken<List<Device>>() {}.getType();
        devices = new Gson().fromJson(getIntent().getStringExtra("DEVICES"), listType);

        listType = new TypeToken<List<VehicleFilter>>() {}.getType();
        // Must be parsed before initRecyclerView, which hands this list to the adapter and to the
        // buttons.
        selectedFilters = new Gson().fromJson(getIntent().getStringExtra("SELECTED_FILTERS"), listType);

        initRecyclerView();
    }

}
