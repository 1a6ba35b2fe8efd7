/*
 * Registers one Bluetooth state receiver with the application. start creates it on the first call
 * and keeps it in a static field, so later calls do nothing more.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.IntentFilter;

import com.renvatro.android.smartpanicsNG.receiver.BluetoothStateChangedReceiver;

import permissions.ReceiverRegistrar;

/**
 * Follows the Bluetooth adapter while the app runs: its state changes go to
 * BluetoothStateChangedReceiver, which starts or stops the panic-button services. Registered once
 * on the application context.
 */
public final class BluetoothStatusDetector {
    private static BluetoothStateChangedReceiver receiver;

    private BluetoothStatusDetector() {
    }

    /**
     * The method is synchronized around the null check, so two threads calling at once still
     * register only one receiver.
     */
    public static synchronized void start() {
        if (receiver == null) {
            receiver = new BluetoothStateChangedReceiver();
            // The adapter's state broadcasts come from the system, so the receiver is exported.
            ReceiverRegistrar.register(RenvaTroApplication.getInstance(), receiver,
                    new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"), true);
        }
    }
}
