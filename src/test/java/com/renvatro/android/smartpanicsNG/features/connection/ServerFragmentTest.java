/*
 * Checks the server screen in Settings. After login it lists the stored address, port, name and
 * phone, and repeating the login returns to Settings with a success toast. When the stored phone
 * and name are changed to ones the server doesn't know, the repeated login fails. The stored
 * address is then cleared and a logout dialog appears; confirming it broadcasts the NAK action.
 * Settings is opened and its rows are tapped with SettingsFragmentTest's helpers.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.openSettings;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.shown;
import static com.renvatro.android.smartpanicsNG.features.settings.SettingsFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.features.settings.SettingsFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.binding.TextCardBinding;
import support.AppRun;

/** Settings, Server: the stored server and user, and a new login with them. */
@RunWith(RobolectricTestRunner.class)
public class ServerFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void storedServerIsShownAndLoginIsRepeatedOrRefused() throws Exception {
        HomeActivity home = AppRun.loginAs("Ana Prueba", "5550001");
        openSettings(home);
        TextCardBinding screen = TextCardBinding.bind(tap(home, R.id.viewConexion).requireView());
        // The address line holds only the host; the port has a line of its own.
        assertEquals("IP: http://127.0.0.1", screen.label1.getText().toString());
        assertEquals(home.getString(R.string.puerto) + ": " + AppRun.server.port(), screen.label3.getText().toString());
        assertEquals(home.getString(R.string.nombre) + ": Ana Prueba", screen.label2.getText().toString());
        assertEquals(home.getString(R.string.telefono) + ": 5550001", screen.label4.getText().toString());
        // cardOne logs in again with the data stored on the device.
        screen.cardOne.performClick();
        AppRun.waitFor(() -> shown(home) instanceof SettingsFragment);
        assertEquals(home.getString(R.string.msg_exito_conexion), ShadowToast.getTextOfLatestToast());

        // The server no longer knows the stored user.
        RenvaTroApplication.mAppServerData.setPhone("5559999");
        RenvaTroApplication.mAppServerData.setName("Nadie");
        screen = TextCardBinding.bind(tap(home, R.id.viewConexion).requireView());
        screen.cardOne.performClick();
        // The dialog comes after the server answers, so it is polled.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.apagarPanico), shadowOf(logout).getMessage().toString());
        assertEquals(home.getString(R.string.credencialesInvalidas), ShadowToast.getTextOfLatestToast());
        // A refused login clears the stored server address.
        assertNull(RenvaTroApplication.mAppServerData.getIp());
        logout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, so the broadcast is recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(home.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "com.renvatro.android.PanicAssistant.NAK_BROADCAST".equals(sent.getAction())));
    }
}
