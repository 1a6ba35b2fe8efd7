/*
 * Runs Flic 2 buttons as a sticky service. onCreate initialises Flic2Manager with a main-thread
 * handler before any start command uses getInstance. Each start command, and each switch of
 * Bluetooth to on, reattaches one shared listener to every paired button and connects it. The
 * listener filters presses, and alarmRunning, set here, keeps a second hold from starting another
 * alarm.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import io.flic.flic2libandroid.Flic2Button;
import io.flic.flic2libandroid.Flic2ButtonListener;
import io.flic.flic2libandroid.Flic2Manager;

import permissions.AlarmConstants;

import state.AppState;

/**
 * Keeps the paired Flic 2 buttons connected and turns a hold into the button's alarm. In test mode (the battery flag
 * TestButtonActivity sets) a hold only broadcasts PANIC_BUTTON_CLIKED locally. Otherwise a hold sends the chosen alarm
 * unless one is already running; AlarmBackgroundService clears alarmRunning when the alarm ends.
 */
public class Flic2ButtonService extends BluetoothButtonService {

    private static final String TAG = "Flic2ButtonService";

    /** Blocks further hold alarms until the alarm ends. Static, so it is shared across service instances. */
    public static boolean alarmRunning = false;

    private final Flic2ButtonListener buttonListener = new Flic2ButtonListener() {
        @Override
        public void onButtonClickOrHold(Flic2Button button, boolean wasQueued, boolean lastQueued, long timestamp,
                                        boolean isClick, boolean isHold) {
            // Single clicks are ignored; only a hold acts.
            if (!isHold) {
                return;
            }
            if (RenvaTroApplication.mAppGlobalData.isBatteryFlagSet()) {
                Intent intent = new Intent("PANIC_BUTTON_CLIKED");
                intent.putExtra("QUEUED", wasQueued);
                LocalBroadcastManager.getInstance(Flic2ButtonService.this).sendBroadcast(intent);
            } else if (!alarmRunning && AppState.isButtonEnabled()) {
                // An empty selected action shows a toast and leaves alarmRunning false, so a later
                // hold can try again.
                if (AppState.getSelectedAction().equals("")) {
                    Toast.makeText(Flic2ButtonService.this, "El botón no tiene asociada una acción.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before startAlertService, so a second hold arriving in the meantime is
                // blocked.
                alarmRunning = true;
                startAlertService();
            }
        }

        @Override
        public void onDisconnect(Flic2Button button) {
            Log.d(TAG, "Boton " + button.getBdAddr() + " desconectado");
        }
    };

    /** Attaches the listener to every paired button (once) and connects it. */
    private void connectButtons() {
        for (Flic2Button button : Flic2Manager.getInstance().getButtons()) {
            // Removing first keeps repeated calls from attaching the listener twice, which would
            // run each hold twice.
            button.removeListener(buttonListener);
            button.addListener(buttonListener);
            button.connect();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Flic2Manager.initAndGetInstance(getApplicationContext(), new Handler(Looper.getMainLooper()));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && AlarmConstants.ACTION_STOP_SERVICE.equals(intent.getAction())) {
            // The stop branch stops the service without touching button connections or listeners;
            // onDestroy detaches the listeners.
            stopForeground(true);
            stopSelf();
        } else {
            connectButtons();
        }
        return START_STICKY;
    }

    @Override
    protected void onBluetoothStateChanged(int state) {
        if (state == BluetoothAdapter.STATE_ON) {
            connectButtons();
        }
    }

    @Override
    public void onDestroy() {
        // Only the listeners are removed here; this service does not disconnect the buttons.
        for (Flic2Button button : Flic2Manager.getInstance().getButtons()) {
            button.removeListener(buttonListener);
        }
        super.onDestroy();
    }
}
