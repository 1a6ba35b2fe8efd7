/*
 * Shows one parking mode switch per VehicleFilter and turns a tap into a server update. A tap
 * opens a ConfirmDialog whose question depends on the switch's new state. Confirming calls
 * sendParkingLot, and declining sets the switch back. sendParkingLot sets the flag on the local
 * movil and requests the vehicle by its movil id. It then sets parkingLot on the parsed
 * VehicleInfo and sends that object back as JSON through ConfigUpdateTask. The listener receives
 * the success flag of that second call.
 */
package com.renvatro.android.smartpanicsNG.features.tvehicles;

import permissions.ServerUrls;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.awcc.VehicleInfo;

import app.alarm.widgets.ConfirmDialog;

import vehicles.VehicleFilter;

import network.RequestMode;

import http.ConfigUpdateTask;
import http.HttpRequest;

import java.util.List;

public class ParkingModeAdapter extends RecyclerView.Adapter<ParkingModeAdapter.ParkingViewHolder>  {

    /**
     * Holds the row view inflated last, and each onCreateViewHolder call replaces it.
     */
    View inflatedView;

    Context context;
    List<VehicleFilter> vehicles;

    OnParkingChangedListener listener;

    /**
     * The most recent lookup request, replaced on every confirmed tap.
     */
    HttpRequest request;

    Gson gson = new Gson();

    public interface OnParkingChangedListener {
        void onParkingChanged(boolean status);
    }

    public ParkingModeAdapter(Context context, List<VehicleFilter> vehicles, OnParkingChangedListener listener) {
        this.vehicles = vehicles;
        this.context = context;
        this.listener = listener;
    }

    public static class ParkingViewHolder extends RecyclerView.ViewHolder {

        SwitchCompat parkingSwitch;

        public ParkingViewHolder(View itemView) {
            super(itemView);
            parkingSwitch = (SwitchCompat) itemView.findViewById(R.id.parkingSwitch);
        }
    }

    /**
     * The dialog's answer is cast to Boolean. True sends the enable update, and false unchecks the
     * switch that the tap had just checked.
     */
    private void onEnableConfirmed(VehicleFilter filter, ParkingViewHolder holder, Object result) {
        if ((Boolean) result) {
            sendParkingLot(true, filter);
        }  else {
            holder.parkingSwitch.setChecked(false);
        }
    }

    /**
     * Mirror of onEnableConfirmed: true sends the disable update, and false checks the switch
     * again.
     */
    private void onDisableConfirmed(VehicleFilter filter, ParkingViewHolder holder, Object result) {
        if ((Boolean) result) {
            sendParkingLot(false, filter);
        }  else {
            holder.parkingSwitch.setChecked(true);
        }
    }

    /**
     * Runs after the click has already toggled the switch, so isChecked gives the state the user
     * asked for.
     */
    private void onToggleClicked(ParkingViewHolder holder, VehicleFilter filter, View view) {
        Dialog confirmDialog;
        if (holder.parkingSwitch.isChecked()) {
            confirmDialog = new ConfirmDialog(context, null, context.getString(R.string.activate_parking_mode_question), true, null, (result) -> onEnableConfirmed(filter, holder, result));
        } else {
            confirmDialog = new ConfirmDialog(context, null, context.getString(R.string.deactivate_parking_mode_question), true, null, (result) -> onDisableConfirmed(filter, holder, result));
        }
        confirmDialog.show();
    }

    @Override
    public ParkingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_parking_switch, parent, false);
        return new ParkingViewHolder(inflatedView);
    }

    /**
     * Sets the new flag on the local movil before any request is made, then builds the lookup URL
     * from the application's server IP and port.
     */
    private void sendParkingLot(Boolean state, VehicleFilter device) {

        String serverPort = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
        String serverAddress = RenvaTroApplication.mAppServerData.getIp();
        String queryParams;

        device.getMovil().setParkingLot(state);
        // Example: host "h", port 80 and movil id 7 give "h:80/rest/dispositivomovil/7", followed
        // by the ServerUrls.getQuerySuffix(true) suffix.
        String requestUrl = serverAddress  + ":" + serverPort + "/rest/dispositivomovil/" + device.getMovil().getMovilId();
        queryParams = ServerUrls.getQuerySuffix(true);
        requestUrl = requestUrl + queryParams;
        // The response body is parsed as VehicleInfo. The second URL uses the parsed vehicle's
        // getId(), not the movil id used in the first URL.
        request = new HttpRequest(requestUrl, (success, result) -> {
            if (success) {
                try {
                    VehicleInfo vehicule = gson.fromJson(result,VehicleInfo.class);
                    vehicule.setParkingLot(state);
                    String serverPort1 = String.valueOf(RenvaTroApplication.mAppServerData.getPort());
                    String serverAddress1 = RenvaTroApplication.mAppServerData.getIp();
                    String queryParams1;
                    String requestUrl1 = serverAddress1  + ":" + serverPort1 + "/rest/dispositivomovil/"+ vehicule.getId();
                    queryParams1 = ServerUrls.getQuerySuffix(true);
                    requestUrl1 = requestUrl1 + queryParams1;
                    // Sends the whole parsed vehicle, with the new parkingLot, as a JSON body.
                    // Only success1 is passed on to the listener.
                    new ConfigUpdateTask(requestUrl1, "application/json", gson.toJson(vehicule), (success1, result1) -> {
                        Log.d("resultPut", result1.toString());
                        listener.onParkingChanged(success1);
                    }, RequestMode.HYBRID).execute();
                } catch (NullPointerException ignored) {
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, RequestMode.HYBRID);
        request.execute();
    }

    @Override
    public void onBindViewHolder(ParkingViewHolder holder, int position) {
        // Takes the position from the holder instead of from the argument.
        position = holder.getAdapterPosition();
        VehicleFilter vehicleFilter = vehicles.get(position);
        // The switch state is set before the click listener is attached, and setChecked does not
        // call an OnClickListener, so binding a row never opens the dialog.
        holder.parkingSwitch.setChecked(vehicleFilter.getMovil().getParkingLot());
        holder.parkingSwitch.setOnClickListener((v) -> onToggleClicked(holder, vehicleFilter, v));
    }

    @Override
    public int getItemCount() {
        // One row for each entry in vehicles.
        return vehicles.size();
    }

}
