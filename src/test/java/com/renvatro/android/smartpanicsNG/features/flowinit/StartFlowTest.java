package com.renvatro.android.smartpanicsNG.features.flowinit;

import static org.junit.Assert.assertTrue;

import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;

/** From the launcher of a fresh install to Home, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void manualConnectionLogsInAndReachesHome() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        assertTrue(AppRun.get("/rest/search/alarms").length() > 0);
        assertTrue(home.findViewById(com.renvatro.android.smartpanicsNG.R.id.vp1).isShown());
    }
}
