/*
 * Records whether the observed lifecycle is in the foreground and re-checks geofence permission
 * each time it comes forward. onStart sets the flag and runs the check, and onStop clears it; the
 * other callbacks only call the default behavior. The flag starts true, so it reads as foreground
 * before any lifecycle event arrives.
 */
package com.renvatro.android.smartpanicsNG.utils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

public final class ForegroundBackgroundListener implements DefaultLifecycleObserver {
    private boolean inForeground = true;

    public final boolean isInForeground() {
        return this.inForeground;
    }

    private final void onEnterForeground() {
        RenvaTroApplication.Companion.checkGeofencePermission();
    }

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onDestroy(owner);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
        this.inForeground = true;
        onEnterForeground();
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
        this.inForeground = false;
    }
}
