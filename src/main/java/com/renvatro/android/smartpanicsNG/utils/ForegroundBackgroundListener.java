package com.renvatro.android.smartpanicsNG.utils;

import androidx.lifecycle.d_2;
import androidx.lifecycle.e_2;
import androidx.lifecycle.q_2;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import q9.k_2;

/**
 * Records whether the app is visible. The flag starts as true before any lifecycle callback
 * arrives.
 */
public final class ForegroundBackgroundListener implements e_2 {
    private boolean inForeground = true;

    public final boolean isInForeground() {
        return this.inForeground;
    }

    private final void onEnterForeground() {
        RenvaTroApplication.Companion.enableGeofenceIfPermitted();
    }

    @Override
    public void b(q_2 owner) {
        d_2.a(this, owner);
    }

    @Override
    public void onDestroy(q_2 owner) {
        d_2.b(this, owner);
    }

    @Override
    public void onPause(q_2 owner) {
        d_2.c(this, owner);
    }

    @Override
    public void onResume(q_2 owner) {
        d_2.d(this, owner);
    }

    /**
     * Every start of the observed owner re-enables geofencing when permitted, not only the first
     * one.
     */
    @Override
    public void onStart(q_2 owner) {
        k_2.e(owner, "owner");
        d_2.e(this, owner);
        this.inForeground = true;
        onEnterForeground();
    }

    /**
     * Stop only clears the flag; geofencing is not turned off here.
     */
    @Override
    public void onStop(q_2 owner) {
        k_2.e(owner, "owner");
        d_2.f(this, owner);
        this.inForeground = false;
    }
}
