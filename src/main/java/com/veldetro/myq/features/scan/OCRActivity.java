package com.veldetro.myq.features.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.google.zxing.ResultPoint;
import com.veldetro.myq.veldetro.R;

import java.util.List;
import java.util.Locale;

/**
 * Reads a hub serial number with the camera. The "VISUAL_VIEW" extra is 1 for the barcode on the
 * hub's label and 0 for the code printed without a barcode; it only picks the prompt. A scan that
 * holds ten hex digits (with or without the "GW" prefix) is returned in "RETURN_VALUE" as three
 * space separated parts, e.g. "1A2 B3C 4D5E"; anything else keeps scanning.
 */
public class OCRActivity extends Activity implements BarcodeCallback {
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        barcodeView = findViewById(R.id.barcode_ocr_scanner);
        int mode = getIntent().getIntExtra("VISUAL_VIEW", 1);
        barcodeView.setStatusText(getString(mode == 1 ? R.string.scan_serial_barcode : R.string.scan_serial_label));
        capture = new CaptureManager(this, barcodeView);
        barcodeView.decodeContinuous(this);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Drops the "GW" prefix, spaces and dashes along with anything else that is not hex.
        String serial = result.getText() == null ? "" : result.getText().toUpperCase(Locale.US).replaceAll("[^0-9A-F]", "");
        if (serial.length() != 10) {
            return;
        }
        barcodeView.pause();
        Intent data = new Intent();
        data.putExtra("RETURN_VALUE", serial.substring(0, 3) + " " + serial.substring(3, 6) + " " + serial.substring(6));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
