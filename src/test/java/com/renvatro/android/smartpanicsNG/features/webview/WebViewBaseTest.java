package com.renvatro.android.smartpanicsNG.features.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pages load in the WebView; the links a page follows go to their intents, other URLs stay in the page. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBaseTest {

    @Test
    public void linksAreRoutedToTheirIntentsAndOtherUrlsLoadInThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        WebView webView = new WebView(activity);
        TextView title = new TextView(activity);
        WebViewBase base = new WebViewBase(webView, activity, null, title, null);

        base.loadPage("http://127.0.0.1:8090/handler/EncuestaHTML?Id=42", "Encuesta");
        assertEquals("http://127.0.0.1:8090/handler/EncuestaHTML?Id=42", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Encuesta", title.getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5559000"));
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5559000", call.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "tel://5559001"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5559001", dial.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:central@example.com"));
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:central@example.com", mail.getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "share://https//example.com/aviso"));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/aviso", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://wa.me/5559000"));
        assertEquals("https://wa.me/5559000", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://maps.google.com/?q=-34.6,-58.4"));
        assertEquals("https://maps.google.com/?q=-34.6,-58.4", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://m.youtube.com/watch?v=abc123&feature=share"));
        assertEquals("https://www.youtube.com/watch?v=abc123", shadowOf(activity).getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "skype://central.example?call"));
        assertEquals("skype:central.example?call", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:8090/otra.html"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
