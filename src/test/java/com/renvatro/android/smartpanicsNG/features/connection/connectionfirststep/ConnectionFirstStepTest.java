/*
 * Tests the first connection step of a fresh install. A blank address gets a toast, and an
 * unreachable one shows the error panel. Four taps on the header logo reveal a button that shares
 * an exported log file through a chooser. The provider selector filters by search text and picks.
 * firstStep grants permissions, confirms the language screen and returns the activity two steps
 * on. The selector test builds its activity directly from providers fetched from the test server.
 */
package com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import app.api.RequestFactories;
import model.Provider;
import helpers.PermissionHelper;
import support.AppRun;

/** The first connection step of a fresh install: address mistakes, the hidden log export, the provider selector. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFirstStepTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    private static ConnectionFirstStepActivity firstStep() throws Exception {
        AppRun.grantAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.requiredPermissions().toArray(new String[0]));
        ConfigLanguageActivity language = AppRun.next(AppRun.launch(null));
        language.findViewById(R.id.card_confirm).performClick();
        return AppRun.next(AppRun.next(language));
    }

    @Test
    public void blankAddressShowsToastAndUnreachableShowsErrorPanel() throws Exception {
        ConnectionFirstStepActivity first = firstStep();
        EditText ip = first.findViewById(R.id.panel_input_title);
        View associate = first.findViewById(R.id.panel_card6);
        // A single space must count as blank; the name is filled in, so only the address is at
        // fault.
        ip.setText(" ");
        ((EditText) first.findViewById(R.id.panel_input_name)).setText("1");
        assertTrue(associate.isEnabled());
        associate.performClick();
        assertEquals(first.getString(R.string.error_login_enter_server_data), ShadowToast.getTextOfLatestToast());
        // The blank case stops before any connection attempt, so the error panel stays hidden.
        assertFalse(first.findViewById(R.id.panel_linear13).isShown());
        // Without the test server's port the host can't be reached, and the failure shows the
        // error panel asynchronously.
        ip.setText("127.0.0.1");
        associate.performClick();
        View error = first.findViewById(R.id.panel_linear13);
        AppRun.waitFor(error::isShown);
        // While the error panel shows, these two panels stay hidden.
        assertFalse(first.findViewById(R.id.linear_b).isShown());
        assertFalse(first.findViewById(R.id.panel_linear16).isShown());
    }

    @Test
    public void fourLogoTapsOfferTheLogFile() throws Exception {
        ConnectionFirstStepActivity first = firstStep();
        View sendLog = first.findViewById(R.id.btnSendLog);
        // The button is checked hidden before each of the four taps, and so it must appear only
        // after the fourth.
        for (int i = 0; i < 4; i++) {
            assertFalse(sendLog.isShown());
            first.findViewById(R.id.header_image).performClick();
        }
        sendLog.performClick();
        // The chooser starts asynchronously, once the log file is written.
        AppRun.waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(first).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri log = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI uses the app's provider authority; its last path segment is the file name
        // inside the cache directory.
        assertEquals("com.renvatro.android.PanicAssistant.provider", log.getAuthority());
        String text = new String(Files.readAllBytes(new File(first.getCacheDir(), log.getLastPathSegment()).toPath()), StandardCharsets.UTF_8);
        // Sections end with carriage returns: the file must start with the login section and also
        // hold the alarms section.
        assertTrue(text.startsWith("Login Data\r") && text.contains("Alarms Data\r"));
    }

    /**
     * The selector as the provider flow opens it (app_id > 0 only; this build's app_id is 0, the manual flow), with the
     * country's providers from the directory at services.example.
     */
    @Test
    public void providerSelectorSearchesAndPicks() throws Exception {
        // The request runs on the test thread, and its list is handed to the selector as JSON
        // under ITEMS_KEY.
        List<Provider> providers = RequestFactories.createProviderApi().fetchProviders("1", "0").execute().body();
        SelectProviderActivity select = Robolectric.buildActivity(SelectProviderActivity.class, new Intent()
                .putExtra(SelectProviderActivity.Companion.getITEMS_KEY(), new Gson().toJson(providers))
                .putExtra(SelectProviderActivity.Companion.getPAIS_KEY(), 0)).setup().get();
        RecyclerView list = select.findViewById(R.id.rvItems);
        ((EditText) select.findViewById(R.id.searchEditText)).setText("norte");
        // The search filters asynchronously, and exactly one row must match before it is clicked.
        AppRun.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.imageCover).performClick();
        // This provider is unavailable: the selector stays open and shows a snackbar instead of
        // finishing.
        assertFalse(select.isFinishing());
        AppRun.waitFor(() -> select.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertTrue(((TextView) select.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()
                .contains("no tiene disponible"));
        ((EditText) select.findViewById(R.id.searchEditText)).setText("prueba");
        AppRun.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.imageCover).performClick();
        // The second match is available, so the selector finishes with RESULT_OK and the provider
        // as JSON under PROVIDER_KEY.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Provider picked = new Gson().fromJson(shadowOf(select).getResultIntent()
                .getStringExtra(SelectProviderActivity.Companion.getPROVIDER_KEY()), Provider.class);
        assertEquals("Central de Prueba", picked.getNombre());
        // The picked provider's port is the test server's.
        assertEquals(AppRun.server.port(), (int) picked.getPuerto());
    }
}
