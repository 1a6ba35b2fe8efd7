/*
 * Gets a QR code's text either from the live camera through a ZXingScannerView or from a gallery
 * image. It returns that text to the calling activity as the string extra "code" with RESULT_OK.
 * Both paths end in handleCode: camera hits go through handleResult and a deliverResult delayed by
 * 2 seconds, and picked images go through onActivityResult and decodeQrFromUri. handleCode rejects
 * empty text and, for codes that are not signature QRs, any code whose parsed IP or port is empty.
 * onResume and onPause start and stop the camera and keep the scanning flag in step with it.
 */
package com.renvatro.android.smartpanicsNG.features.connection.qr;

import app.binding.ListItemPageBinding;
import app.binding.SingleRelativeBinding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import com.google.zxing.common.HybridBinarizer;

import com.renvatro.android.smartpanicsNG.R;

import app.alarm.widgets.ConfirmDialog;

import qr.QrConnectionData;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import base.ToolbarActivity;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class QrScannerActivity extends ToolbarActivity implements ZXingScannerView.ResultHandler {
    public static final Companion Companion = new Companion(null);
    private ZXingScannerView scannerView;
    /**
     * True only between a completed onResume and the next onPause; onKeyDown uses it to choose
     * between finishing and restarting the camera.
     */
    private boolean scanning;
    private View loadingView;
    private CardView backButton;

    private ListItemPageBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ListItemPageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        initBaseViews();
        // Must run before initViews, which adds scannerView to the frame layout.
        setupScanner();
        initViews();
    }

    private void initViews() {
        SingleRelativeBinding viewLoading = binding.includedRow;
        SingleRelativeBinding loadingBinding = SingleRelativeBinding.bind(viewLoading.getRootView());
        loadingView = loadingBinding.container;
        backButton = binding.cardView;
        binding.frameLayout.addView(scannerView);
        binding.subtitleText.setText(getString(R.string.versi_n_sistema) + " V25.07.25");

        binding.cardView3.setOnClickListener(this::onScanButtonClick);
        backButton.setOnClickListener(this::onBackButtonClick);
    }

    private void onScanButtonClick(View v) {
        pickImage();
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    private String decodeQrFromUri(Uri uri) {
        try {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            // One ARGB int per pixel; for example, a 1080 by 1920 image needs 2,073,600 entries.
            int[] intArray = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(intArray, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), intArray);
            MultiFormatReader reader = new MultiFormatReader();
            BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
            return reader.decode(bBitmap).getText();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private void setupScanner() {
        // Restricts decoding to QR codes only.
        ArrayList<BarcodeFormat> formats = CollectionsKt.arrayListOf(BarcodeFormat.QR_CODE);
        ZXingScannerView scanView = new ZXingScannerView(this);
        scanView.setFormats(formats);
        this.scannerView = scanView;
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 100 is what onActivityResult checks to recognise this pick.
        startActivityForResult(intent, 100);
    }

    /**
     * A null result or null text becomes the empty string, which handleCode answers with the
     * invalid dialog instead of a result.
     */
    private static final void deliverResult(Result rawResult, QrScannerActivity activity) {
        String text = rawResult != null ? rawResult.getText() : null;
        activity.handleCode(text != null ? text : "");
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private void handleCode(String code) {
        if (code.length() == 0) {
            // The dialog's callback does nothing, so the activity stays open for another attempt.
            new ConfirmDialog(this, null, getString(R.string.inv_lido), false, null, this::onEmptyDialogOk).show();
            return;
        }

        // When the code contains "isSignatureQr", parsing and the IP/port check are
        // skipped. The code is then returned as is.
        if (!code.contains("isSignatureQr")) {
            QrConnectionData qrData = QrConnectionData.parse(code);
            qrData.validate();
            qrData.getIp();
            // Either field being empty rejects the code; for example, a code that parses to an IP
            // but no port.
            boolean invalidQr = qrData.getIp().length() == 0 || qrData.getPort().length() == 0;

            if (invalidQr) {
                new ConfirmDialog(this, null, getString(R.string.msg_invalid_qr), false, null, this::onInvalidDialogOk).show();
                return;
            }
        }

        // The caller receives the unparsed code string, not the parsed data.
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        Intent intent = new Intent().putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onEmptyDialogOk(Object result) {
        // noop
    }

    private void onInvalidDialogOk(Object result) {
        // Finishes without setResult, so the caller gets the default cancelled result.
        finish();
    }

    @Override
    public void handleResult(final Result rawResult) {
        // The loading view stays visible during the fixed 2000 ms delay before the result is
        // passed on to handleCode.
        loadingView.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(() -> deliverResult(rawResult, this), 2000L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, is ignored; a missing data intent or URI is
        // treated as an empty code.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri uri = data != null ? data.getData() : null;
            String code = uri != null ? decodeQrFromUri(uri) : null;
            handleCode(code != null ? code : "");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the camera runs, back closes the activity; after onPause, back restarts the
            // camera by calling onResume directly. The key is consumed in both cases.
            if (scanning) {
                finish();
            } else {
                onResume();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the camera stops, so onKeyDown treats the paused state as not scanning.
        scanning = false;
        scannerView.stopCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences preferences = getSharedPreferences("CONFIG", MODE_PRIVATE);
        // Once the CONFIG_FINISHED preference is true, the activity closes at once, before the
        // camera starts, and scanning stays false.
        if (preferences.getBoolean("CONFIG_FINISHED", false)) {
            finish();
            return;
        }

        String manufacturer = Build.MANUFACTURER;
        String lowerCase = manufacturer.toLowerCase(Locale.ROOT);

        // Devices whose manufacturer contains "huawei" get an aspect tolerance of 0.5 instead
        // of 0.2.
        if (lowerCase.contains("huawei")) {
            scannerView.setAspectTolerance(0.5f);
        } else {
            scannerView.setAspectTolerance(0.2f);
        }

        // The handler is registered before startCamera, so decoded frames reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.setAutoFocus(true);
        scannerView.startCamera();
        scanning = true;
    }
}
