/*
 * Walks a fresh install through its first connection, with native graphics so that real QR images
 * can be drawn, saved as PNG and decoded by the app. afterLanguage confirms the language screen
 * and returns the activity two steps further on. scan opens the scanner and answers its gallery
 * pick with a generated QR image. Activity results are handed back by hand with receiveResult,
 * because Robolectric doesn't route them. The tests cover an invalid code, a valid login, a user
 * the server refuses, and the landing-page path.
 */
package com.renvatro.android.smartpanicsNG.features.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.connection.connectionfirststep.ConnectionFirstStepActivity;
import com.renvatro.android.smartpanicsNG.features.connection.qr.QrScannerActivity;
import com.renvatro.android.smartpanicsNG.features.flowinit.TermsActivity;
import com.renvatro.android.smartpanicsNG.features.settings.ConfigLanguageActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.Predicate;

import helpers.PermissionHelper;
import support.AppRun;

/** A fresh install connects by a QR code, or through the landing page it was opened with. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnectionQrLandingTest {

    @BeforeClass
    public static void server() throws Exception {
        AppRun.startServer();
    }

    @AfterClass
    public static void stop() {
        AppRun.stopServer();
    }

    /**
     * Permissions are granted both through AppRun and on the application shadow, so no prompt
     * stops the flow. The launch intent's data is the landing URI, or null for a plain launch.
     */
    private static Activity afterLanguage(Uri opened) throws Exception {
        AppRun.grantAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.requiredPermissions().toArray(new String[0]));
        ConfigLanguageActivity language = AppRun.next(AppRun.launch(new Intent().setData(opened)));
        language.findViewById(R.id.card_confirm).performClick();
        // Two steps past the language screen; each caller casts the result to the activity it
        // expects there.
        return AppRun.next(AppRun.next(language));
    }

    /** The next intent started for a result that is wanted; the started list is emptied. */
    private static Intent startedForResult(Activity from, Predicate<Intent> wanted) {
        Intent intent;
        // Skips started-for-result intents until one passes the test. If the queue runs out first,
        // getNextStartedActivityForResult returns null and the .intent access throws.
        do intent = shadowOf(from).getNextStartedActivityForResult().intent; while (!wanted.test(intent));
        while (shadowOf(from).getNextStartedActivity() != null) { }
        return intent;
    }

    private static boolean isScanner(Intent intent) {
        // Matches on the class name alone; an implicit intent with no component is never the
        // scanner.
        return intent.getComponent() != null && intent.getComponent().getClassName().equals(QrScannerActivity.class.getName());
    }

    /** Opens the scanner from the first step and picks a gallery image holding a QR code of the text. */
    private static QrScannerActivity scan(Activity from, String text) throws Exception {
        // This click must start the scanner for a result, or startedForResult runs off the end of
        // the queue.
        from.findViewById(R.id.panel_card5).performClick();
        QrScannerActivity qr = AppRun.start(startedForResult(from, ConnectionQrLandingTest::isScanner));
        // This click asks for a gallery pick; the pick intent is taken only after the image file
        // exists.
        qr.findViewById(R.id.little_icon_card).performClick();
        // In the 300 by 300 matrix, each set module becomes an opaque black pixel and every other
        // one opaque white, which gives the decoder a plain two-tone image.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) image.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        // The image goes into the app's cache, so the file URI returned as the pick result is
        // readable by the app.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = startedForResult(qr, i -> Intent.ACTION_PICK.equals(i.getAction()));
        // After this result the scanner decodes the image and then either shows the invalid-code
        // dialog or finishes with the scanned text.
        shadowOf(qr).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return qr;
    }

    @Test
    public void qrCodeShowsItsDataAndLogsIn() throws Exception {
        ConnectionFirstStepActivity first = (ConnectionFirstStepActivity) afterLanguage(null);
        // Text without an address is refused with the invalid-QR dialog, and confirming the dialog
        // finishes the scanner.
        QrScannerActivity invalid = scan(first, "no address here");
        assertEquals(invalid.getString(R.string.msg_invalid_qr),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn).performClick();
        assertTrue(invalid.isFinishing());
        // Valid data is the server address with its port, then the name, then the phone, separated
        // by '|'. The scanner finishes and carries them in its result intent.
        QrScannerActivity qr = scan(first, "http://127.0.0.1:" + AppRun.server.port() + "|Ana Prueba|5550001");
        assertTrue(qr.isFinishing());
        // The scanner's result intent is passed to the first step by hand.
        shadowOf(first).receiveResult(new Intent(first, QrScannerActivity.class), Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        ConnectionFirstStepShowDataActivity data = AppRun.next(first);
        assertEquals("Ana Prueba", ((TextView) data.findViewById(R.id.label2)).getText().toString());
        assertEquals("5550001", ((TextView) data.findViewById(R.id.card_list_dial_code)).getText().toString());
        assertTrue(data.findViewById(R.id.label2).isShown());
        assertTrue(data.findViewById(R.id.card_three).isShown());
        data.findViewById(R.id.card_three).performClick();
        // card_three goes on to the terms screen.
        assertTrue(AppRun.next(data) instanceof TermsActivity);
    }

    @Test
    public void qrCodeOfAnUnknownUserIsRefusedOnTheTest() throws Exception {
        ConnectionFirstStepActivity first = (ConnectionFirstStepActivity) afterLanguage(null);
        // Same format as the valid code, but the server knows no such user.
        QrScannerActivity qr = scan(first, "http://127.0.0.1:" + AppRun.server.port() + "|Nadie Sabe|5550999");
        shadowOf(first).receiveResult(new Intent(first, QrScannerActivity.class), Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        ConnectionFirstStepShowDataActivity data = AppRun.next(first);
        data.findViewById(R.id.card_three).performClick();
        // The refusal arrives as a toast once the server answers, so it is polled; the data screen
        // stays open.
        AppRun.waitFor(() -> data.getString(R.string.v_error_nouser).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(data.isFinishing());
    }

    @Test
    public void landingPageSuccessGoesOnToTheLogin() throws Exception {
        String landing = "http://127.0.0.1:" + AppRun.server.port() + "/landing?app=1";
        ConnectionChooseQRLandingActivity chooser = (ConnectionChooseQRLandingActivity) afterLanguage(Uri.parse(landing));
        // The URI the app was launched with reaches the chooser as its landingUrl extra.
        assertEquals(landing, chooser.getIntent().getStringExtra("landingUrl"));
        // the server's address comes from a QR code; cancel on the scanned data returns to the chooser
        chooser.findViewById(R.id.scanButton).performClick();
        // The scan itself is skipped: the scanner's result is built directly with the code extra
        // the chooser reads.
        shadowOf(chooser).receiveResult(startedForResult(chooser, ConnectionQrLandingTest::isScanner), Activity.RESULT_OK,
                new Intent().putExtra("code", "http://127.0.0.1:" + AppRun.server.port() + "|Ana Prueba|5550001"));
        ConnectionFirstStepShowDataActivity data = AppRun.next(chooser);
        data.findViewById(R.id.card_list_card3).performClick();
        // The chooser reached again is a new activity, and now it shows the landing button.
        chooser = AppRun.next(data);
        assertTrue(chooser.findViewById(R.id.landingButton).isShown());
        chooser.findViewById(R.id.landingButton).performClick();
        ConnectionLandingPageActivity page = AppRun.next(chooser);
        WebView web = page.findViewById(R.id.web_page_web_view);
        // The page loads the landing URL with an extra _dc parameter appended, so only the prefix
        // is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(landing + "&_dc="));
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // The page's JavaScript bridge is registered as Android; calling its webViewSuccess by
        // reflection does what the page would do on success.
        bridge.getClass().getMethod("webViewSuccess").invoke(bridge);
        // A success moves on to the second connection step.
        assertTrue(AppRun.next(page) instanceof ConnectionSecondStepActivity);
    }
}
