/*
 * execute runs lookup on a new thread and posts the result to the main looper, where the cancelled
 * flag is checked just before the callback. lookup parses the two strings, asks the geocoder for
 * one result and returns that result's first line.
 */
package permissions;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.util.List;
import java.util.Locale;

/**
 * Looks up the street address of a position with the platform geocoder, off the main thread. The
 * callback runs on the main thread with the first address line, or "N/A" when there is none; after
 * cancel it does not run.
 */
public class AddressTask {

    private final PanicSettings callback;
    private final String latitude;
    private final String longitude;
    /**
     * volatile makes a cancel from any thread visible to the posted check.
     */
    private volatile boolean cancelled;

    public AddressTask(PanicSettings callback, String latitude, String longitude) {
        this.callback = callback;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void execute() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each execute starts a new thread, so calling it twice runs two lookups and two
        // callbacks.
        new Thread(() -> {
            String address = lookup();
            mainHandler.post(() -> {
                if (!cancelled) {
                    callback.onAddressResolved(address);
                }
            });
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    private String lookup() {
        try {
            Geocoder geocoder = new Geocoder(RenvaTroApplication.getInstance(), Locale.getDefault());
            // A latitude of "abc" throws NumberFormatException here and yields "N/A".
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // an unparsable position or an unreachable geocoder counts as no address
        }
        return "N/A";
    }
}
