/*
 * Checks Home's session handling against the AppRun server: the login refresh that runs on resume,
 * the answer to a login that has no user, and the profile photo taken from the gallery.
 * refreshedSince checks four effects of one refresh together: a newer login time, video enabled, a
 * setting value of 200 and a geofence line in the event log. forgetLoadedData clears the last
 * three, so the next refresh must produce them again. settle idles the looper for a short real
 * time so that follow-up loaders finish before state is cleared. Gallery answers media queries
 * with one file path, so the picker's result resolves to a real JPEG.
 */
package com.renvatro.android.smartpanicsNG.features.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import awcc.AlarmAvailability;
import preferences.AppPreferences;
import support.AppRun;
import userprefs.UserPrefsStore;

/** Home's session: the login refresh on resume, and the profile photo. */
@RunWith(RobolectricTestRunner.class)
public class HomeSessionTest {

    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Before
    public void device() {
        // Each test takes the current application and sets up the Picasso provider before Home is
        // started.
        app = RuntimeEnvironment.getApplication();
        // Android creates the manifest's providers when the process starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
    }

    /**
     * Reads the setting that the login refresh fills in, or an empty string when it is not set.
     */
    private String settingValue() {
        return UserPrefsStore.get().getString("SETTING_VALUE", "");
    }

    private String eventLog() throws Exception {
        // The event log lives in the files directory; a missing file reads as empty, so checks can
        // poll before anything has been logged.
        File log = new File(app.getFilesDir(), "event_log.json");
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    /**
     * True only when the login time is newer than since and the other three effects are present.
     * Any exception while reading counts as false, so waitFor keeps polling.
     */
    private boolean refreshedSince(long since) {
        try {
            return RenvaTroApplication.mAppGlobalData.getLastLoginTime() > since && AlarmAvailability.isVideoEnabled() == 1
                    && settingValue().equals("200") && eventLog().contains("Geofence: OK - Getting remote geofences");
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets the second round of loaders that each login answer starts finish too. */
    private static void settle() throws InterruptedException {
        // Runs 20 rounds of idling plus 25 ms, about half a second of real time.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private void forgetLoadedData() {
        // Clears everything refreshedSince checks except the login time, so the next check passes
        // only after a new refresh.
        AlarmAvailability.setVideo(0);
        AppPreferences.setSettingValue("");
        new File(app.getFilesDir(), "event_log.json").delete();
    }

    /** The first resume, and a resume six hours later, log in again and load modules, mails and geofences. */
    @Test
    public void resumeRefreshesTheLoginAndLoadsTheModules() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // The login does its own refresh; settle lets its later loaders finish before the data is
        // cleared, so they cannot refill it and pass the next check.
        AppRun.waitFor(() -> refreshedSince(0));
        settle();
        forgetLoadedData();
        // The time of this refresh is what the first resume of the new Home must exceed.
        long firstResume = RenvaTroApplication.mAppGlobalData.getLastLoginTime();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppRun.waitFor(() -> refreshedSince(firstResume));
        settle();
        // Pausing before the reset and the clock change makes the next step a real resume.
        home.pause();
        forgetLoadedData();
        // Seven hours ago is past the six-hour gap, so the resume must log in again; the time set
        // here is also the floor for the next check.
        long sevenHoursAgo = System.currentTimeMillis() - 7 * 3600_000L;
        RenvaTroApplication.mAppGlobalData.setLastLoginTime(sevenHoursAgo);
        home.resume();
        AppRun.waitFor(() -> refreshedSince(sevenHoursAgo));
    }

    /** Server rule: a login answered with no user wipes the app's data and shows the dialog. */
    @Test
    public void loginWithNoUserWipesTheDataAndShowsTheDialog() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // The server no longer knows this phone.
        RenvaTroApplication.mAppServerData.setPhone("5559999");
        HomeActivity home = AppRun.start(new Intent(app, HomeActivity.class));
        // The dialog follows the login answer, so it is polled for.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.session_rejected_message), shadowOf(dialog).getMessage().toString());
        // The wipe has cleared the server IP before the dialog is answered.
        assertNull(RenvaTroApplication.mAppServerData.getIp());
        // Confirming the dialog leads to the NAK broadcast, which is looked for among all the
        // broadcasts the application sent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean nak = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            nak |= "com.renvatro.android.PanicAssistant.NAK_BROADCAST".equals(sent.getAction());
        }
        assertTrue(nak);
    }

    /** A gallery photo becomes the profile image: uploaded, then linked to the user on the server. */
    @Test
    public void galleryPhotoIsUploadedAndLinkedToTheUser() throws Exception {
        // The server knows this phone as Ana's (her user 501), by the id the app reports.
        AppRun.get("/rest/search/smartpanicupdimei?id=501&imei="
                + Uri.encode(RenvaTroApplication.getInstance().getDeviceIdentifier()));
        // The login comes after the device is linked, so the session learns user id 501, which is
        // awaited below.
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        File picked = new File(app.getCacheDir(), "IMG_0001.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 640 by 480 JPEG is written to the cache directory, so the upload has bytes to
            // send.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Gallery is registered under the media authority, so MediaStore URIs resolve through it.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picked.getAbsolutePath()));
        AppRun.waitFor(() -> "501".equals(RenvaTroApplication.mAppGlobalData.getUsuiId()));

        // Tapping the image opens the photo source dialog, and the gallery choice starts an
        // ACTION_PICK for a result.
        home.findViewById(R.id.ivImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photoSourceGallery).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result is a MediaStore image URI, which Gallery resolves to the JPEG path.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The user record on the server is polled until it names the uploaded file; the upload
        // list must name it too.
        AppRun.waitFor(() -> {
            try {
                return AppRun.get("/rest/usuario/501").contains("101_501.jpg");
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(AppRun.get("/rest/upload/list?path=").contains("101_501.jpg"));
    }

    /** The device's gallery: every picture row points at one file. */
    public static class Gallery extends ContentProvider {
        /**
         * The file path that every query returns.
         */
        private final String path;

        /**
         * The provider is built and registered by hand in the test, with the path given here.
         */
        Gallery(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and always returns one row whose DATA
         * column holds the path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            rows.addRow(new Object[]{path});
            return rows;
        }

        /**
         * Every URI reports the JPEG type.
         */
        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes change nothing: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
