/*
 * Runs in the background, walking the configured alert buttons and downloading each missing icon
 * one after another. It returns nothing and touches no UI when done.
 */
package helpers;

import android.os.AsyncTask;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

import java.io.File;
import java.util.ArrayList;

import model.AlertButton;
import permissions.FeatureFlags;

/**
 * Fetches the icons of the typed-alert buttons from the login settings: the icon of format "x" is
 * "<server>/gallery/SmartPanics/Comandos/x.png", kept as FeatureFlags.iconsPath + "x.png" (where
 * IconButton.setIconFormat reads it). Icons already on disk are not fetched again.
 */
public class AlertsSyncTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... voids) {
        // Trimmed so that stray whitespace in the configured server URL does not end up inside the
        // download URL.
        String serverUrl = RenvaTroApplication.Companion.getMAppConfigData().getServerUrl().trim();
        ArrayList<AlertButton> alerts = RenvaTroApplication.Companion.getMAppConfigData().getAlerts();
        if (alerts == null) {
            return null;
        }
        for (AlertButton alert : alerts) {
            String format = alert.getFormat();
            // Buttons without a format are skipped, and an existing file is never replaced. An
            // icon that later changes on the server is therefore not fetched again.
            if (format == null || format.isEmpty() || new File(FeatureFlags.iconsPath + format + ".png").exists()) {
                continue;
            }
            // Only the path part is encoded and then appended to the trimmed server URL. For
            // example, format "fire" downloads from the server plus the encoded path ending in
            // fire.png.
            ImageDownloadTask.download(serverUrl + UrlHelper.encode("/gallery/SmartPanics/Comandos/" + format + ".png"),
                    FeatureFlags.iconsPath + format + ".png");
        }
        return null;
    }
}
