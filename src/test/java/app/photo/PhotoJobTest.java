/*
 * Checks the camera path of a member's photo screen end to end: an activity is registered for the
 * image capture intent, and the screen is reached through GroupMemberSettingsTest's navigation
 * helpers. The test then does the camera's part by writing a JPEG into the file the app's output
 * URI names and returning RESULT_OK. Finally it polls the server until the user record and the
 * upload listing both name that file.
 */
package app.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.tgroup.GroupMemberSettingsTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.groupmap.ModuleHostFragment;
import support.AppRun;

/** A group member's photo screen: a picture taken with the camera is uploaded and becomes the user's photo on the server. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobTest {

    @BeforeClass
    public static void server() throws Exception {
        // The server is shared by the class and stopped after it.
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void aTakenPhotoIsUploadedAndLinkedToTheUser() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        // A camera app on the device.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes that intent resolve on the
        // emulated package manager.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        // Group map → Bruno's card → his member screen → edit: his photo screen.
        ModuleHostFragment host = GroupMemberSettingsTest.openBruno(home);
        // llEditar on the member screen opens the photo screen.
        GroupMemberSettingsTest.tap(GroupMemberSettingsTest.shown(host).requireView().findViewById(R.id.llEditar));
        AppRun.waitFor(() -> GroupMemberSettingsTest.shown(host) instanceof PhotoFragment);
        PhotoFragment photo = (PhotoFragment) GroupMemberSettingsTest.shown(host);
        photo.requireView().findViewById(R.id.llCamara).performClick();

        // The camera writes its picture into the file the app named, then returns.
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        // The output names a file under external_files (res/xml/file_paths.xml): the camera writes it.
        android.net.Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.util.List<String> segments = output.getPathSegments();
        // The first segment must be the file-provider root name; the full URI is the failure
        // message.
        assertTrue(output.toString(), segments.get(0).equals("external_files"));
        // The remaining segments are resolved under getExternalFilesDir(null); for example, a URI
        // ending in external_files/a/b.jpg maps to that directory's a/b.jpg.
        File shot = new File(home.getExternalFilesDir(null), String.join("/", segments.subList(1, segments.size())));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // A blank 64×64 bitmap compressed at quality 90 gives a valid JPEG file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Returns the capture intent with RESULT_OK and no data, since the picture is already in
        // the named file.
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);

        String name = shot.getName();
        // Polls up to 40 rounds of 250 ms virtual plus 250 ms real time, about 10 s, until user
        // 502's record mentions the file name.
        for (int i = 0; i < 40 && !AppRun.get("/rest/usuario/502").contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }
        // The exact quoted field confirms the file became the user's image, not merely a mention
        // of its name.
        assertTrue(AppRun.get("/rest/usuario/502").contains("\"usu_cimagen\":\"" + name + "\""));
        // An empty path lists the upload root, where the uploaded file must appear.
        assertTrue(AppRun.get("/rest/upload/list?path=").contains(name));
    }
}
