package com.renvatro.android.smartpanicsNG.features.talerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivityTest;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.view.IconButton;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import alerts.AlertSender;
import support.AppRun;

/** The alert screen as Home opens it for an alert type, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AlertaComposeTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server runs once for the whole class, so every test here sees the records that
        // earlier tests left on it.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** Home's way of opening the screen (onComposeAlert) for an alert code. */
    static AlertaComposeActivity open(HomeActivity home, String code) throws Exception {
        // Only the extras are set here. Name, icon, code and title are what the screen reads, and
        // the name is always "Alerta " followed by the code.
        return AppRun.start(new Intent(home, AlertaComposeActivity.class).putExtra("EXTRA_NAME", "Alerta " + code)
                .putExtra("EXTRA_TYPE_ICON", 200).putExtra("EXTRA_ALERT_CODE", code).putExtra("EXTRA_TITLE", "Alerta"));
    }

    @Test
    public void typedAlertWithPhotoSendsAlertPacketNamingThePhoto() throws Exception {
        // With no position fed yet, the send button starts disabled.
        AlertaComposeActivity alert = open(AppRun.loginAs("Ana Prueba", "5550001"), "TA01");
        assertFalse(alert.findViewById(R.id.btnEnviar).isEnabled());
        // Feeding a fix is what enables sending, and waitFor polls until the button reflects it.
        MapAlarmsActivityTest.feedPosition(19.43, -99.13);
        AppRun.waitFor(() -> alert.findViewById(R.id.btnEnviar).isEnabled());

        // Registers a camera activity for ACTION_IMAGE_CAPTURE with the shadow package manager, so
        // the package manager reports an activity that can handle the capture intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(alert.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A cancelled camera logs no picture and starts no upload.
        alert.findViewById(R.id.buttonPhoto).performClick();
        // Picks the dialog's first item, the one that starts the capture for a result, as the next
        // line shows.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        shadowOf(alert).receiveResult(shadowOf(alert).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        File log = new File(alert.getFilesDir(), AlertSender.EVENT_LOG);
        // The check passes both when there is no event log at all and when the log lacks the
        // PICTURE TAKEN line.
        assertFalse("picture logged", log.exists() && new String(Files.readAllBytes(log.toPath())).contains("PICTURE TAKEN"));
        // The photo button being enabled is the sign that no upload is in progress; the message is
        // shown only when the assertion fails.
        assertTrue("upload started", alert.findViewById(R.id.buttonPhoto).isEnabled());

        alert.findViewById(R.id.buttonPhoto).performClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        shadowOf(items).performItemClick(0);
        Intent capture = shadowOf(alert).getNextStartedActivityForResult().intent;
        // The capture intent names its output file in EXTRA_OUTPUT. The test writes a JPEG to that
        // name under SmartPanics in the external files dir, standing in for the camera.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = output.getLastPathSegment();
        File photo = new File(alert.getExternalFilesDir(null) + "/SmartPanics/", name);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 40 bitmap compressed as JPEG at quality 90 is enough to make a readable
            // photo file.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(alert).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The button turns off while the photo is handled and comes back on when that is done, so
        // this wait keeps the send from racing the upload.
        AppRun.waitFor(() -> alert.findViewById(R.id.buttonPhoto).isEnabled());

        alert.findViewById(R.id.btnEnviar).performClick();
        // The stamp is the text between the first underscore and the last four characters. For
        // example, "IMG_abc.jpg" gives "abc", so a four-character extension is assumed.
        String stamp = name.substring(name.indexOf('_') + 1, name.length() - 4);
        // alarmsWith looks for a recorded packet with code TA01 whose photo field contains the
        // stamp. It returns null until one arrives.
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarmsWith("TA01", "photo", stamp) != null);
        JsonObject packet = MapAlarmsActivityTest.alarmsWith("TA01", "photo", stamp);
        assertNotNull(packet);
        assertEquals("ALERT", packet.get("alarm").getAsString());
    }

    @Test
    public void sendStaysDisabledWithoutAFix() throws Exception {
        AlertaComposeActivity alert = open(AppRun.loginAs("Ana Prueba", "5550001"), "TA02");
        // No position is ever fed, so after this wait the button must still be off.
        AppRun.waitFor(() -> true);
        assertFalse(alert.findViewById(R.id.btnEnviar).isEnabled());
    }

    /** Home's alarm tab once its grid holds the given number of buttons. */
    static RecyclerView alarmGrid(HomeActivity home, int buttons) throws Exception {
        // The grid can exist before its adapter is set or its rows are laid out, so the wait needs
        // both an adapter and exactly the expected number of children.
        RecyclerView grid = MapAlarmsActivityTest.panicGrid(home);
        AppRun.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == buttons);
        return grid;
    }

    /** The login's typed alerts follow the five alarm buttons: one opens this screen with its name and code, one its page. */
    @Test
    public void typedAlertButtonsOpenTheScreenWithTheirCodeAndTheirPage() throws Exception {
        HomeActivity home = AppRun.loginAs("Hugo Prueba", "5550030");
        // Seven buttons: the five alarm buttons at positions 0 to 4, then this login's two typed
        // alerts at 5 and 6.
        RecyclerView grid = alarmGrid(home, 7);
        View robo = grid.findViewHolderForAdapterPosition(5).itemView;
        assertEquals("Robo", ((TextView) robo.findViewById(R.id.alarmName)).getText().toString());
        assertTrue(((IconButton) robo.findViewById(R.id.alarmImage)).getIconPath().endsWith("/ROBO.png"));

        robo.performClick();
        // AppRun.next returns the activity that Home started from the click, with Home's intent
        // extras.
        AlertaComposeActivity alert = AppRun.next(home);
        assertEquals("Robo", alert.getIntent().getStringExtra("EXTRA_NAME"));
        MapAlarmsActivityTest.feedPosition(19.43, -99.13);
        AppRun.waitFor(() -> alert.findViewById(R.id.btnEnviar).isEnabled());
        alert.findViewById(R.id.btnEnviar).performClick();
        // A typed alert is sent as an ordinary ALERT, recorded under its own code, ROBO.
        AppRun.waitFor(() -> MapAlarmsActivityTest.alarmsWith("ROBO", "alarm", "ALERT") != null);

        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        ShowWebViewActivity page = AppRun.next(home);
        String loaded = shadowOf((WebView) page.findViewById(R.id.fra_alerts_webview)).getLastLoadedUrl();
        // The page URL carries the user's name and token, which ShowWebViewActivity has filled
        // into the link's template.
        assertTrue(loaded, loaded.contains("/page?u=hugo&t=tok-hugo-101"));
    }

    @Test
    public void typedAlertsDisabledLeaveOnlyTheAlarmButtons() throws Exception {
        // The wait for exactly five buttons is the assertion itself: it fails if the typed alerts
        // appear.
        alarmGrid(AppRun.loginAs("Iris Prueba", "5550031"), 5);
    }
}
