/*
 * Writes an "Application start" line to the event log, with the current date and time as separate
 * fields.
 */
package managers;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import alerts.AlertSender;

/**
 * Marks the application start in the event log, the counterpart of the "Application stop" line
 * Home writes when the user leaves.
 */
public class StartupManager {

    public StartupManager(Context context) {
    }

    public void start() {
        // The pattern gives 14 digits: characters 0 to 7 are yyyyMMdd and 8 to 13 are HHmmss.
        // Locale.US keeps them ASCII digits.
        String date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        new AlertSender().send("Application start", date.substring(0, 8), date.substring(8, 14), "", "", "");
    }
}
