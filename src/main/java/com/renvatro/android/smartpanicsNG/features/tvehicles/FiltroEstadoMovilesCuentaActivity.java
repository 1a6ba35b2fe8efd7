/*
 * Lets the user pick the vehicle states to filter by and returns that choice to the caller. The
 * available states and the values already selected arrive as the JSON extras "STATES" and
 * "SELECTED_FILTERS". The adapter is built from the states and then marked with each selected
 * value. Pressing save puts the adapter's selected states, as JSON, under "SELECTED_FILTERS" in a
 * RESULT_OK result and finishes the activity.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import filters.StateFilterAdapter;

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
import com.renvatro.android.smartpanicsNG.domain.awcc.VehicleState;

import java.lang.reflect.Type;
import java.util.List;

import base.BaseActivity;

public class FiltroEstadoMovilesCuentaActivity extends BaseActivity {

    static final String TAG = FiltroEstadoMovilesCuentaActivity.class.getSimpleName();

    List<VehicleState> states;
    /**
     * Values of the states already selected, passed one at a time to adapter.setSelected.
     */
    List<Integer> selectedFilters;

    StateFilterAdapter adapter;
    RecyclerView recyclerView;
    AppCompatButton applyButton;

    protected void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new StateFilterAdapter(this, states, null);

        // Marks the earlier selection before the adapter is attached. Example: a SELECTED_FILTERS
        // value of "[1,3]" calls setSelected(1, true) and then setSelected(3, true).
        for (Integer state : selectedFilters) {
            adapter.setSelected(state, true);
        }

        recyclerView.setAdapter(adapter);

        applyButton = (AppCompatButton) findViewById(R.id.buttonSave);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes from adapter.getSelectedStates(), not from the selectedFilters
                // list parsed at start.
                if (adapter != null) {
                    Intent result = new Intent();
                    result.putExtra("SELECTED_FILTERS", new Gson().toJson(adapter.getSelectedStates()));
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_devices_state_filter);
        Log.d(TAG, "onCreate");

        initBaseViews();

        // Both extras must be parsed before initRecyclerView, which reads both lists.
        Type listType = new TypeToken<List<VehicleState>>() {}.getType();
        states = new Gson().fromJson(getIntent().getStringExtra("STATES"), listType);

        listType = new TypeToken<List<Integer>>() {}.getType();
        selectedFilters = new Gson().fromJson(getIntent().getStringExtra("SELECTED_FILTERS"), listType);

        initRecyclerView();
    }

}
