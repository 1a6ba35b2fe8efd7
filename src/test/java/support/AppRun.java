/*
 * Drives the app end to end under Robolectric against a local MonitoringServer. startServer puts
 * it on a free port and routes plain HTTP through it as a proxy; launch, start and next walk from
 * each activity to the one it started; and waitFor idles the main looper while answers arrive from
 * other threads. connect and loginAs chain these into the first-run flow, so startServer must run
 * before them and stopServer after. The static server field is shared by every helper that builds
 * a local URL.
 */
package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.ConnectionSecondStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubs.server.MonitoringServer;

/** Runs the app as a user would: from the launcher, against the server replacement on this machine. */
public final class AppRun {

    /**
     * Set by startServer and read by connect, get and put; null until startServer runs, and still
     * set after stopServer.
     */
    public static MonitoringServer server;

    private AppRun() {
    }

    /** Starts the server replacement on a free port; the provider directory's host is reached through it. */
    public static MonitoringServer startServer() throws IOException {
        server = MonitoringServer.start(0);
        // With these JDK properties, plain-HTTP connections that use the default ProxySelector go
        // to the server replacement whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServer() {
        // Always clears both proxy properties, even with no server, so later tests in the same JVM
        // connect directly.
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The permissions a user grants when the app asks. */
    public static void grantAll() {
        // Granted on the shadow application, so the app's permission checks pass at once; connect
        // calls this before launching.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /** The launcher activity of the manifest, started and resumed. */
    public static Activity launch(Intent extra) throws Exception {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher in the manifest", main);
        // Only the extras and data of the given intent are copied onto the launcher intent; its
        // action and component are not used.
        if (extra != null) main.putExtras(extra).setData(extra.getData());
        return start(main);
    }

    /** Builds and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // An intent without a component throws here; setup() runs create, start, post-create,
        // resume and visible before the activity is returned.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity the given one started, built and resumed. */
    public static <T extends Activity> T next(Activity from) throws Exception {
        // Skips started intents without a component, such as implicit ones for other apps, and
        // builds the first that names an activity class.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent.getComponent() == null) intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    /** Idles the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 800 rounds with 25 ms sleeps, about 20 seconds, each running the main looper's
        // pending tasks so results posted from network threads get handled.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle and check after the loop, so a condition met during the last sleep still
        // passes and one never met fails with the message.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** From a fresh install: language, server address and port, then the first connection step's success. */
    public static ConnectionFirstStepActivity connect() throws Exception {
        grantAll();
        // The launcher's next activity must be ConfigLanguageActivity; any other class fails the
        // cast on this assignment.
        ConfigLanguageActivity language = next(launch(null));
        language.findViewById(R.id.card_confirm).performClick();
        // The activity after the language confirmation is passed over; the one it starts is the
        // first connection step.
        ConnectionFirstStepActivity first = next(next(language));
        ((EditText) first.findViewById(R.id.panel_input_title)).setText("127.0.0.1");
        ((EditText) first.findViewById(R.id.panel_input_name)).setText(String.valueOf(server.port()));
        first.findViewById(R.id.panel_card6).performClick();
        return first;
    }

    /** Connects, logs in with a name and phone and accepts the terms: the app shows Home. */
    public static HomeActivity loginAs(String name, String phone) throws Exception {
        ConnectionFirstStepActivity first = connect();
        View manualForm = first.findViewById(R.id.linear_b);
        // Waits for connect's click to hide the manual form before clicking the same card again to
        // reach the second step.
        waitFor(() -> manualForm.getVisibility() == View.GONE);
        first.findViewById(R.id.panel_card6).performClick();
        ConnectionSecondStepActivity second = next(first);
        ((EditText) second.findViewById(R.id.secondStepName)).setText(name);
        ((EditText) second.findViewById(R.id.secondStepPhone)).setText(phone);
        second.findViewById(R.id.secondStepLogin).performClick();
        Activity after = next(second);
        // The terms screen is optional here: it is accepted when it follows the login, and the
        // activity after it is the one checked.
        if (after instanceof TermsActivity) {
            after.findViewById(R.id.termsAccept).performClick();
            after = next(after);
        }
        assertTrue("not at home: " + after, after instanceof HomeActivity);
        return (HomeActivity) after;
    }

    /** What the server replacement answers to a GET, as text. */
    public static String get(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Picks the day in the date dialog shown, then the time in the time dialog it opens. */
    public static void pick(int year, int month, int day, int hour, int minute) {
        // Idles first so the dialog opened by the previous click exists; updateDate takes a
        // zero-based month, so 0 is January.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Changes a record on the server replacement with a PUT of the given fields. */
    public static void put(String path, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the body and waits for the answer; anything other than 200 fails
        // the test.
        assertEquals(200, c.getResponseCode());
    }

    /** Saves a PNG of the activity's window under target/ (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Each size is at least 1, since createBitmap rejects zero, which a window not yet laid
        // out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
