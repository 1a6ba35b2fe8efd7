/*
 * Robolectric test of video recording on the alert screen. It logs in by posting a phone number
 * straight to the local server's login handler and opens AlertaComposeActivity with camera and
 * audio granted. It then holds the video button down while moving the looper clock and polls the
 * server's upload listing for an mp4. setUp and tearDown give each test its own server on a free
 * port and point the app at it.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;

import login.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.MonitoringServer;

/** The alert screen records a clip of at most 10 s (CameraX stand-in); it is handed back and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class VideoRecordJobTest {
    private MonitoringServer server;

    @Before
    public void setUp() throws Exception {
        server = MonitoringServer.start(0);
        RenvaTroApplication.mAppServerData.setIp("http://127.0.0.1");
        RenvaTroApplication.mAppServerData.setPort(String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Ana logs in as the login screen does: the server's answer becomes the app's login response. */
    private void logIn() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/handler/SmartPanicsLoginHandler").openConnection();
        // Turning on output makes HttpURLConnection send the JSON body as a POST request.
        c.setDoOutput(true);
        c.getOutputStream().write("{\"telefono\":\"5550001\"}".getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            // Gson maps the raw answer onto LoginResponse, and the result is installed in the
            // running app.
            LoginResponse login = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), LoginResponse.class);
            RenvaTroApplication.getInstance().setLoginResponse(login, true);
        }
    }

    private String uploads() throws Exception {
        // The folder name contains a backslash, so it is URL-encoded before it goes into the query
        // string.
        String folder = URLEncoder.encode("sharedimages\\postimages", "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/rest/upload/list?path=" + folder).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void holdingVideoRecordsAtMostTenSecondsAndTheClipIsUploaded() throws Exception {
        logIn();
        // Both permissions are granted before the activity is built, since recording uses both the
        // camera and the microphone.
        shadowOf(RenvaTroApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Intent intent = new Intent(RenvaTroApplication.getInstance(), AlertaComposeActivity.class)
                .putExtra("EXTRA_NAME", "Alerta").putExtra("EXTRA_ALERT_CODE", "E100").putExtra("EXTRA_TITLE", "Alerta");
        AlertaComposeActivity activity = Robolectric.buildActivity(AlertaComposeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only ACTION_DOWN is sent and no ACTION_UP follows, so the button stays held and
        // recording ends only at its time limit.
        activity.findViewById(R.id.buttonVideo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After 5.6 s of looper time with the button held, the timer label reads 00:03.
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.labelTime)).getText().toString());
        // Ten more seconds take the hold past the 10 s limit, so the clip is finished and handed
        // back for upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The listing is polled up to 100 times about 50 ms apart, roughly 5 s, because the upload
        // can finish after the looper has gone idle.
        for (int i = 0; i < 100 && !uploads().contains(".mp4"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The listing is printed so that a failed run shows what the server actually received.
        System.out.println("uploads: " + uploads());
        assertTrue(uploads().contains(".mp4"));
    }
}
