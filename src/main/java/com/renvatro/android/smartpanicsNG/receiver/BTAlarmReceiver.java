/*
 * Retries the Bluetooth LE connection to the stored button device on each broadcast, but only
 * while ValrtService is running. It first reports a MUST_RECONNECT_1 debug event through
 * AlertSender. When AppState holds a non-empty device address, it also reports MUST_RECONNECT_2
 * with that address and asks the BluetoothLeHelper singleton to connect. A short toast appears
 * when Bluetooth is off or the connect call returns false.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;

import alerts.AlertSender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import state.AppState;

import ble.BluetoothLeHelper;

/**
 * Se encarga insistir en la reconexión del dispositivo
 */
public final class BTAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        int addressLength;
        Log.d("BTAlarm", "Executed.");
        // When the service is not running, nothing is logged or sent, so this check must stay
        // ahead of every AlertSender call.
        if (!ValrtService.isRunning) {
            Log.d("BTAlarm", "BT Reconnect NOT NEEDED");
            return;
        }

        // Locale.US keeps the digits ASCII, so the 14-character stamp splits cleanly: characters
        // 0–7 are yyyyMMdd and 8–13 are HHmmss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timeStamp = sdf.format(new Date());

        //SENDING DEBUG LOG
        AlertSender alertSender1 = new AlertSender();
        String sampleDate1 = timeStamp.substring(0, 8);
        String sampleTime1 = timeStamp.substring(8, 14);
        String code1="MUST_RECONNECT_1";
        String desc1="BTAlarm";
        String onwerId1 = "";
        alertSender1.send(
                "BTAlarm",
                sampleDate1,
                sampleTime1,
                code1,
                desc1,
                onwerId1,
                ""
        );

        String deviceAddress = AppState.getAddress();
        addressLength = deviceAddress.length();
        // An empty address skips both the second report and the connection attempt.
        if (addressLength > 0) {
            String deviceName = AppState.getDeviceName();
            //SENDING DEBUG LOG
            AlertSender alertSender = new AlertSender();
            String sampleDate = timeStamp.substring(0, 8);
            String sampleTime = timeStamp.substring(8, 14);
            String code="MUST_RECONNECT_2 " + deviceAddress;
            String desc="BTAlarm";
            String onwerId = "";
            alertSender.send(
                    "BTAlarm",
                    sampleDate,
                    sampleTime,
                    code,
                    desc,
                    onwerId,
                    ""
            );

            Log.d("BTAlarm", "Trying to connect to device: " + deviceAddress + " | " + deviceName);
            BluetoothLeHelper bluetoothLeHelper = BluetoothLeHelper.getInstance(applicationContext);
            // Short-circuit order matters here: connect is only attempted when the adapter is
            // enabled, and either failure shows the same toast.
            if (!bluetoothLeHelper.isEnabled() || !bluetoothLeHelper.connect(deviceAddress)) {
                Toast.makeText(applicationContext, 2131952014, Toast.LENGTH_SHORT).show();
            }
        }

    }
}
