/*
 * Sends a SURVEY push to the messaging service, then opens its notification. Checks that the
 * resulting Home screen loads the survey handler URL with the survey id, the device identifier and
 * the login's token. It then asks the page's WebViewClient about a series of URLs. Phone, mail,
 * share, WhatsApp, map, YouTube and Skype links are each turned into a started intent, while an
 * ordinary http URL stays in the WebView. Every started activity is read off the shadow in order,
 * so each check depends on the queue having been drained before it.
 */
package com.renvatro.android.smartpanicsNG.features.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.home.HomeActivity;
import com.renvatro.android.smartpanicsNG.service.impl.RenvaTroMessagingService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;

/** The survey page of a SURVEY push's notification loads in the WebView; its links go to their intents, other URLs stay in it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBaseTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    @Test
    public void linksAreRoutedToTheirIntentsAndOtherUrlsLoadInThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.loginAs("Ana Prueba", "5550001");
        // Only data fields are set. The action SURVEY and id_survey are what the service turns
        // into the notification and its page.
        RemoteMessage survey = new RemoteMessage.Builder("x@fcm.googleapis.com").addData("action", "SURVEY")
                .addData("id_survey", "42").addData("title", "Encuesta").addData("body", "Como fue la atencion?").build();
        // The service is built directly and given the message, the same entry point a delivered
        // push reaches.
        Robolectric.buildService(RenvaTroMessagingService.class).create().get().onMessageReceived(survey);
        Notification notification = null;
        // The notification is picked by its title. If several match, the last one wins.
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            if ("Encuesta".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) notification = n;
        }
        // Starting the notification's saved intent and taking the next activity from it yields the
        // Home screen that shows the page.
        HomeActivity activity = AppRun.next(AppRun.start(shadowOf(notification.contentIntent).getSavedIntent()));
        Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.flFunciones);
        WebView webView = page.requireView().findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL is built from id_survey, this device's identifier and the logged-in token.
        assertTrue(url, url.contains("/handler/EncuestaHTML?Id=42&imei=" + RenvaTroApplication.getInstance().getDeviceIdentifier()
                + "&oauth_token=awcc-tok-501"));
        // The server is asked for the same path to confirm it actually serves the survey.
        assertTrue(AppRun.get(url.substring(url.indexOf("/handler"))).contains("Satisfaccion"));
        // Drains the activities started while opening the page, so every getNextStartedActivity
        // below sees only intents caused by links.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the screens opened before the page
        }

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Returning true means the client handled the link itself. A plain tel: number is called
        // directly with ACTION_CALL.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5559000"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5559000", call.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel://5559001"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5559001", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:central@example.com"));
        // The started intent wraps the SENDTO in EXTRA_INTENT, as a chooser does, so the real
        // intent is read from that extra.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:central@example.com", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "share://https//example.com/aviso"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/aviso", share.getStringExtra(Intent.EXTRA_TEXT));

        // WhatsApp and map links leave the page with their URL unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wa.me/5559000"));
        assertEquals("https://wa.me/5559000", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/?q=-34.6,-58.4"));
        assertEquals("https://maps.google.com/?q=-34.6,-58.4", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://m.youtube.com/watch?v=abc123&feature=share"));
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "skype://central.example?call"));
        assertEquals("skype:central.example?call", shadowOf(activity).getNextStartedActivity().getDataString());

        // An ordinary http URL is not overridden, so it loads in the WebView and nothing is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8090/otra.html"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
