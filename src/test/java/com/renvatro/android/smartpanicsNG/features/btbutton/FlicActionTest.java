/*
 * Checks that the action picked right after pairing is stored in two places: on the test server's
 * button table and in AppState. It then changes the action from the paired-button screen and
 * checks that the same server row is updated rather than a new one added. The shared server starts
 * once before the class's tests and stops after them. serverRow reads the server's search endpoint
 * and is also used by FlicDeleteTest to prove a row exists or is gone.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import state.AppState;
import support.AppRun;

/** The paired button's action, registered on the server's button store and later changed there. */
@RunWith(RobolectricTestRunner.class)
public class FlicActionTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /** The server's row for this button uuid. */
    static JsonObject serverRow(String uuid) throws Exception {
        // Fetches the whole button table on every call, so each caller sees the server's current
        // state; the response must carry a "rows" array.
        JsonArray rows = JsonParser.parseString(AppRun.get("/rest/search/p_spremotebtn")).getAsJsonObject().getAsJsonArray("rows");
        JsonObject found = null;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i).getAsJsonObject();
            // There is no break, so if several rows share the uuid the last one wins; null is
            // returned when none matches.
            if (uuid.equals(row.get("srb_button_uuid").getAsString())) found = row;
        }
        return found;
    }

    @Test
    public void chosenActionIsRegisteredThenChangedOnTheServer() throws Exception {
        HomeActivity home = FlicPairingTest.loginFabio();
        SelectActionBtActivity screen = FlicPairingTest.pair(home, "80:E4:DA:70:00:02", "flic-fabio-2");
        // Position 1 is fire in choose's spinner order, hence "FIRE" below.
        FlicPairingTest.choose(screen, 1);
        JsonObject row = serverRow("flic-fabio-2");
        assertEquals("FIRE", row.get("srb_action").getAsString());
        assertEquals("Flic de Fabio", row.get("srb_button_name").getAsString());
        assertTrue(AppState.isButtonLinked());
        assertEquals("FIRE", AppState.getLinkedAction());
        // The app keeps the server row's Id as its button id, and the later change must reuse it.
        assertEquals(row.get("Id").getAsString(), AppState.getButtonId());

        BtButtonHomeFragment buttonHome = (BtButtonHomeFragment) FlicPairingTest.openPanicButton(home);
        // Waits until the battery-info loading overlay hides, so the click below reaches a loaded
        // screen.
        AppRun.waitFor(() -> !buttonHome.requireView().findViewById(R.id.relativeloading_loadbatteryinfo).isShown());
        buttonHome.requireView().findViewById(R.id.relativeLayoutAction).performClick();
        // The action row opens the action screen again; position 0 is SOS.
        FlicPairingTest.choose(AppRun.next(home), 0);
        assertEquals("SOS", serverRow("flic-fabio-2").get("srb_action").getAsString());
        // An unchanged Id shows the change updated the row in place instead of deleting and
        // inserting it.
        assertEquals(row.get("Id").getAsString(), serverRow("flic-fabio-2").get("Id").getAsString());
        assertEquals("SOS", AppState.getLinkedAction());
    }
}
