// A stand-in for Firebase Crashlytics' FirebaseCrashlytics (firebase-crashlytics), for runs here: writes to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void setCustomKey(String key, boolean value) {
        // Only logs the pair; Crashlytics attaches custom keys to crash reports.
        Log.i(TAG, key + " = " + value);
    }
}
