/*
 * Callback for the UPDATE_LOGIN push request; it logs the same line whether or not the request
 * succeeded.
 */
package geofence.list;

import android.util.Log;

import http.ResponseCallback;

public final class PushRequestCallback implements ResponseCallback {
    PushRequestCallback() {
    }

    @Override
    public void onResponse(boolean success, String response) {
        Log.i("PUSH REQUEST", "Push notification requested for user");
    }
}
