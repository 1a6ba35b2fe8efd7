/*
 * Robolectric tests of the camera screens. setUp starts a MonitoringServer on a free port for each
 * test and points the app's static server address at it. The first test loads the account's
 * cameras next to a group saved earlier through VideoGroupStore. The second walks the group
 * wizard, then opens, renames, re-columns and deletes the group. The third plays one camera
 * through loading, snapshot and close, then aims a second activity at a closed port to reach the
 * retry screen. Groups and cameras are written and read through VideoGroupStore's static methods,
 * which link the screens together.
 */
package app.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.VideoGroupStore;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.domain.video.VideoGroup;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoCameraActivity;
import com.renvatro.android.smartpanicsNG.features.taccount.cameras.VideoGroupActivity;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideoGroupManagerActivity;
import com.renvatro.android.smartpanicsNG.features.videorecord.VideosCuentaActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.MonitoringServer;

/**
 * Cameras (jobs 1-3) against the server replacement: the account's cameras and the saved groups; a
 * group created, opened, edited and deleted; one camera played (VLC stand-in), snapshot, retry, close.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {
    private MonitoringServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port. port() reads it back for the app's settings
        // and for the expected RTSP links.
        server = MonitoringServer.start(0);
        // The address and port live in static app data, so every screen built during the test
        // talks to this server.
        RenvaTroApplication.mAppServerData.setIp("http://127.0.0.1");
        RenvaTroApplication.mAppServerData.setPort(String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // This loop runs up to 200 rounds of about 50 ms each, roughly 10 s. Each round first runs
        // pending main-looper tasks so posted results land before the check, and fail ends the
        // test if the condition never holds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    @Test
    public void cameraListShowsTheAccountsCamerasAndSavedGroups() throws Exception {
        // The group is saved before the activity is built, so the group list finds exactly one
        // group when it is created.
        VideoGroup saved = new VideoGroup();
        saved.setGroupName("Frente");
        VideoGroupStore.saveGroups(List.of(saved));
        ActivityController<VideosCuentaActivity> c = Robolectric.buildActivity(VideosCuentaActivity.class).setup();
        VideosCuentaActivity activity = c.get();
        ListView cameras = activity.findViewById(R.id.camerasList);
        // Two rows are expected: a header with the account name and one camera row under it.
        await(() -> cameras.getAdapter() != null && cameras.getAdapter().getCount() == 2);
        View header = cameras.getAdapter().getView(0, null, cameras);
        View row = cameras.getAdapter().getView(1, null, cameras);
        assertEquals("Casa Centro", ((TextView) header.findViewById(R.id.txtType)).getText().toString());
        assertEquals("Entrada", ((TextView) row.findViewById(R.id.idType)).getText().toString());
        // Loading the list also stores the account's cameras in VideoGroupStore, and the group
        // wizard later offers those cameras.
        assertEquals(1, VideoGroupStore.getCameras().size());
        ListView groups = activity.findViewById(R.id.cameraGroupsList);
        assertEquals(1, groups.getAdapter().getCount());
        View groupRow = groups.getAdapter().getView(0, null, groups);
        assertEquals("Frente", ((TextView) groupRow.findViewById(R.id.textAccountName)).getText().toString());
        groupRow.performClick();
        // getNextStartedActivity returns the intent without launching the activity. The position
        // extra is the group's index in the stored list, 0 here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("position", -1));
        // a camera row opens the player
        cameras.performItemClick(row, 1, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoCameraActivity.class.getName(), next.getComponent().getClassName());
        // The expected link carries the test server's port, because the seed's camera points at
        // the local server.
        assertEquals("rtsp://127.0.0.1:" + server.port() + "/entrada", next.getStringExtra("EXTRA_LINK_RTSP"));
    }

    @Test
    public void cameraGroupCreateEditDelete() throws Exception {
        // the wizard offers the cameras the list loaded
        ActivityController<VideosCuentaActivity> list = Robolectric.buildActivity(VideosCuentaActivity.class).setup();
        // The test waits until the list has stored its cameras, since the wizard offers only
        // those.
        await(() -> VideoGroupStore.getCameras() != null);
        list.get().findViewById(R.id.btnNewCameraGroup).performClick();
        Intent wizard = shadowOf(list.get()).getNextStartedActivity();
        // The intent the list produced is passed to buildActivity, so the wizard gets the same
        // extras as in the app.
        VideoGroupManagerActivity m = Robolectric.buildActivity(VideoGroupManagerActivity.class, wizard).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) m.findViewById(R.id.etGroupName)).setText("Patio");
        m.findViewById(R.id.btnGroupNameNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.btnColumnFour).performClick();
        m.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = m.findViewById(R.id.rvCameraSelection);
        // measure(0, 0) uses UNSPECIFIED specs, and the layout of 1000 by 1000 creates the row
        // views so that getChildAt(0) exists.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 1000);
        // Accept stays disabled until at least one camera is checked, which the next two asserts
        // show.
        assertFalse(m.findViewById(R.id.btnSelectionAccept).isEnabled());
        ((android.widget.CheckBox) rv.getChildAt(0).findViewById(R.id.checkbox)).setChecked(true);
        assertTrue(m.findViewById(R.id.btnSelectionAccept).isEnabled());
        m.findViewById(R.id.btnSelectionAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving the group sends the user back to Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        List<VideoGroup> groups = VideoGroupStore.getGroups();
        assertEquals(1, groups.size());
        assertEquals("Patio", groups.get(0).getGroupName());
        // The four-column choice is stored as view type 2. Six columns later become 3.
        assertEquals(2, groups.get(0).getViewType());
        assertEquals("Entrada", groups.get(0).getGroup().get(0).getName());

        // open the group: its grid
        VideoGroupActivity g = Robolectric.buildActivity(VideoGroupActivity.class,
                new Intent().putExtra("position", 0)).setup().get();
        RecyclerView grid = g.findViewById(R.id.rvGroupVideos);
        // View type 2 opens as a grid of 2 columns, with one tile for the single selected camera.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        g.findViewById(R.id.btnGroupConfig).performClick();
        // The config button produces the intent that opens the manager on this group.
        Intent edit = shadowOf(g).getNextStartedActivity();

        // edit: rename, columns, delete
        VideoGroupManagerActivity e = Robolectric.buildActivity(VideoGroupManagerActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Patio", ((TextView) e.findViewById(R.id.tvConfigGroupName)).getText().toString());
        e.findViewById(R.id.btnRenameGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = e.findViewById(R.id.etGroupName);
        // The rename step starts with the current name already filled in.
        assertEquals("Patio", name.getText().toString());
        name.setText("Jardin");
        e.findViewById(R.id.btnGroupNameNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The new name is stored as soon as the name step is confirmed.
        assertEquals("Jardin", VideoGroupStore.getGroups().get(0).getGroupName());
        e.findViewById(R.id.btnGroupColumns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The columns step preselects the group's stored choice, four columns.
        assertTrue(((RadioButton) e.findViewById(R.id.btnColumnFour)).isChecked());
        e.findViewById(R.id.btnColumnSix).performClick();
        e.findViewById(R.id.btnAccept).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, VideoGroupStore.getGroups().get(0).getViewType());
        e.findViewById(R.id.btnDeleteGroup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete confirmation names the group before anything is removed.
        assertTrue(((TextView) e.findViewById(R.id.tvDeleteGroupMessage)).getText().toString().contains("Jardin"));
        e.findViewById(R.id.btnConfirmDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, VideoGroupStore.getGroups().size());
    }

    @Test
    public void oneCameraPlaysRetriesSnapshotsAndCloses() throws Exception {
        {
            // the seed's camera: rtsp at the server replacement's port
            Intent intent = new Intent().putExtra("EXTRA_LINK_RTSP", "rtsp://127.0.0.1:" + server.port() + "/entrada")
                    .putExtra("EXTRA_CAMERA_NAME", "Entrada").putExtra("EXTRA_CAMERA_DESC", "Casa Centro");
            ActivityController<VideoCameraActivity> c = Robolectric.buildActivity(VideoCameraActivity.class, intent).setup();
            VideoCameraActivity a = c.get();
            assertEquals("Entrada", ((TextView) a.findViewById(R.id.tv_camera_name)).getText().toString());
            // Robolectric's TextureView never gets a surface: the test hands one over as Android would.
            a.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
            assertEquals(View.VISIBLE, a.findViewById(R.id.loading_screen).getVisibility());
            // The snapshot button appears and the loading screen hides only once playback has
            // started.
            await(() -> a.findViewById(R.id.btn_snapshot).getVisibility() == View.VISIBLE
                    && a.findViewById(R.id.loading_screen).getVisibility() == View.GONE);
            a.findViewById(R.id.btn_snapshot).performClick();
            await(() -> ShadowToast.getTextOfLatestToast() != null);
            String toast = ShadowToast.getTextOfLatestToast();
            // The toast text ends with the saved file's path, so everything from its first slash
            // onward is read as that path.
            File jpeg = new File(toast.substring(toast.indexOf('/')));
            assertTrue(jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
            a.findViewById(R.id.iv_close_cam).performClick();
            // Tapping close finishes the activity.
            assertTrue(a.isFinishing());
        }
        // a camera that does not answer: retry screen, and retry loads again
        int closed;
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // the RTSP connection fails.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        Intent intent = new Intent().putExtra("EXTRA_LINK_RTSP", "rtsp://127.0.0.1:" + closed + "/x").putExtra("EXTRA_CAMERA_NAME", "X");
        VideoCameraActivity b = Robolectric.buildActivity(VideoCameraActivity.class, intent).setup().get();
        b.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // Retry shows the loading screen again at once and hides the retry screen.
        await(() -> b.findViewById(R.id.retry_screen).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.btnRetry).performClick();
        assertEquals(View.VISIBLE, b.findViewById(R.id.loading_screen).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.retry_screen).getVisibility());
    }
}
