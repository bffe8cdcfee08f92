/*
 * Builds the Wi-Fi provisioning text for a camera, renders it as a QR code bitmap, and runs
 * continuous barcode scanning. The rendered bitmap and each new scan result are published as
 * one-shot events for the screens that observe them.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModel;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.veldetro.myq.base.SingleLiveEvent;
import com.veldetro.api.device.CameraRegistration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * View model for the camera setup.
 */

public class CameraSetUpQrViewModel extends ViewModel {
    private final SingleLiveEvent<Bitmap> qrBitmap = new SingleLiveEvent<>();
    private final SingleLiveEvent<String> scanResult = new SingleLiveEvent<>();
    private String lastScanned;
    private String qrPayload;

    /**
     * Lines are joined with newlines, and the KI line is left out when the password is null or
     * empty. For example, SSID "Home" with no password gives "[WIFI]", then "SS=Home", then the
     * CI, LO and CT lines from the registration.
     */
    private String buildWifiPayload(CameraRegistration serviceInfo, String ssid, String wifiPassword) {
        String payload = "[WIFI]\nSS=" + ssid;

        if (!TextUtils.isEmpty(wifiPassword)) {
            payload += "\nKI=" + wifiPassword;
        }

        payload += "\nCI=" + serviceInfo.getCi() + "\nLO=" + serviceInfo.getLo() + "\nCT=" + serviceInfo.getCt();

        return payload;
    }

    public SingleLiveEvent<String> getScanResult() {
        return scanResult;
    }

    public void generateQrCode(CameraRegistration serviceInfo, String ssid, String wifiPassword) {
        int size = 320;
        int colorBlack = 0xFF000000;
        int colorWhite = 0xFFFFFFFF;
        
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
        QRCodeWriter qrCodeWriter = new QRCodeWriter();

        qrPayload = buildWifiPayload(serviceInfo, ssid, wifiPassword);
        BitMatrix bitMatrix = null;
        try {
            // On a WriterException, bitMatrix stays null and no bitmap is published.
            bitMatrix = qrCodeWriter.encode(qrPayload, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        if (bitMatrix != null) {
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();

            // Any failure while writing a pixel stops both loops, for example setPixel throwing
            // because the matrix is larger than the 320 by 320 bitmap. The partly filled bitmap is
            // still published below.
            outer:
            for (int x = 0; x < bitMatrixWidth; x++) {
                for (int y = 0; y < bitMatrixHeight; y++) {
                    try {
                        bitmap.setPixel(x, y, bitMatrix.get(x, y) ? colorBlack : colorWhite);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break outer;
                    }
                }
            }
            qrBitmap.setValue(bitmap);
        }
    }

    public void startScanning(CaptureManager capture, DecoratedBarcodeView view) {
        capture.decode();
        // Cleared on every start, so a code identical to one read in an earlier session is
        // reported again.
        lastScanned = "";

        view.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Only non-empty text that differs from the previous read is published. For
                // example, reading A, A, B, A emits A, B, A.
                if (!TextUtils.isEmpty(result.getText()) && !result.getText().equals(lastScanned)) {
                    lastScanned = result.getText();

                    scanResult.setValue(result.getText());
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // not used for now
            }
        });

    }

    public SingleLiveEvent<Bitmap> getQrBitmap() {
        return qrBitmap;
    }

}
