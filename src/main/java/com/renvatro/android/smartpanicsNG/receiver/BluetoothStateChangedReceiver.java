/*
 * Keeps the Bluetooth button services in step with the adapter, and only when AppState reports the
 * button feature enabled. When Bluetooth turns off, the services are stopped; when it turns on,
 * they are started. Which services are touched depends on the button type in the application
 * config, and any other type is ignored. Other actions and other adapter states fall through with
 * no effect.
 */
package com.renvatro.android.smartpanicsNG.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.btbutton.ValrtService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.Flic2ButtonService;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.FlicButtonService;

import kotlin.jvm.internal.Intrinsics;

import state.AppState;

public final class BluetoothStateChangedReceiver extends BroadcastReceiver {
    // Button type 1 uses the Flic services, type 2 the ValrtService
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both checks throw if the system passes null, before any work is done.
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        if (Intrinsics.areEqual("android.bluetooth.adapter.action.STATE_CHANGED", intent.getAction())) {
            // A missing extra yields -1, which matches neither branch and so is ignored.
            int intExtra = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            // 10 and 12 are the adapter's off and on states, so the turning-on and turning-off
            // states reach neither branch.
            if (intExtra != 10) {
                if (intExtra == 12 && AppState.isBtButtonEnabled()) {
                    // From API 26 the services are launched with startForegroundService; older
                    // versions use plain startService with the same choice of type.
                    if (Build.VERSION.SDK_INT >= 26) {
                        int btButtonType = RenvaTroApplication.mAppConfigData.getBtButtonType();
                        if (btButtonType != 1) {
                            if (btButtonType == 2) {
                                context.startForegroundService(new Intent(context, ValrtService.class));
                                return;
                            }
                            return;
                        }
                        context.startForegroundService(new Intent(context, FlicButtonService.class));
                        context.startForegroundService(new Intent(context, Flic2ButtonService.class));
                        return;
                    }
                    int btButtonType2 = RenvaTroApplication.mAppConfigData.getBtButtonType();
                    if (btButtonType2 != 1) {
                        if (btButtonType2 == 2) {
                            context.startService(new Intent(context, ValrtService.class));
                            return;
                        }
                        return;
                    }
                    context.startService(new Intent(context, FlicButtonService.class));
                    context.startService(new Intent(context, Flic2ButtonService.class));
                    return;
                }
            } else if (AppState.isBtButtonEnabled()) {
                int btButtonType3 = RenvaTroApplication.mAppConfigData.getBtButtonType();
                if (btButtonType3 != 1) {
                    if (btButtonType3 == 2) {
                        context.stopService(new Intent(context, ValrtService.class));
                        return;
                    }
                    return;
                }
                context.stopService(new Intent(context, FlicButtonService.class));
                context.stopService(new Intent(context, Flic2ButtonService.class));
                return;
            } else {
                return;
            }
        }
    }
}
