/*
 * Opens FragmentHolderActivity once for each EXTRA_ACTIVITY_ID from 0 upward and checks which
 * fragment ends up in its content container. It also checks that the fragment is resumed. AppRun's
 * server runs for the whole class, and the login happens before any activity is started.
 */
package com.renvatro.android.smartpanicsNG.features.home.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.renvatro.android.smartpanicsNG.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.camera.CamerasFragment;
import app.groupmap.ModuleHostFragment;
import app.vehicles.map.VehiclesMapFragment;
import services.ServicesFragment;
import support.AppRun;

/** FragmentHolderActivity shows the screen its EXTRA_ACTIVITY_ID names. */
@RunWith(RobolectricTestRunner.class)
public class FragmentHolderActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void eachCaseShowsItsScreen() throws Exception {
        AppRun.loginAs("Ana Prueba", "5550001");
        // The array index is the id that is sent, so this order must match the activity's
        // id-to-screen mapping. For example, id 3 must give app.accounts2.AccountsFragment. Two
        // classes share the name AccountsFragment, which is why both are written fully qualified.
        Class<?>[] screens = {accountlist.AccountsFragment.class, VehiclesMapFragment.class, ModuleHostFragment.class,
                app.accounts2.AccountsFragment.class, ServicesFragment.class, CamerasFragment.class};
        for (int id = 0; id < screens.length; id++) {
            FragmentHolderActivity holder = AppRun.start(new Intent(RuntimeEnvironment.getApplication(),
                    FragmentHolderActivity.class).putExtra("EXTRA_ACTIVITY_ID", id));
            Fragment shown = holder.getSupportFragmentManager().findFragmentById(R.id.content);
            assertEquals(screens[id], shown.getClass());
            // Checking isResumed shows that the transaction ran and the lifecycle went through to
            // resume, not only that the fragment was added.
            assertTrue(shown.isResumed());
        }
    }
}
