/*
 * Starts GarnetButtonService through the application, passing START_SCAN, whenever the app's own
 * START_BLUETOOTH_SERVICE action arrives.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.GarnetButtonService;

import kotlin.jvm.internal.Intrinsics;

public final class StartBluetoothServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // Any other action is ignored, and the null checks above throw on a null context or
        // intent.
        if (Intrinsics.areEqual(intent.getAction(), "com.renvatro.android.smartpanicsNG.START_BLUETOOTH_SERVICE")) {
            RenvaTroApplication.getInstance().startBluetoothService(GarnetButtonService.class, "START_SCAN");
        }
    }
}
