/*
 * Runs a barcode scanner in the fragment's layout and stores the scanned text, prefixed with "CM",
 * as the serial number in the shared setup view model. CameraSetUpQrViewModel starts the scan with
 * the CaptureManager built here and reports results through its scan-result LiveData. onResume,
 * onPause and onDestroy are forwarded to the CaptureManager so the scanner follows the fragment
 * lifecycle. Because scanner is created in onCreateView, those calls depend on the view having
 * been created first.
 */
package com.veldetro.myq.features.iv_cameras.provisioning;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veldetro.myq.veldetro.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CameraQrScanFragment extends Fragment
{
    private CaptureManager scanner;
    private SetupCameraInstructionsViewModel instructionsViewModel;


    private void onQrCodeScanned(final String scanResult) {
        // For example, a scan of 12345 becomes the serial CM12345.
        String serialNumber = "CM" + scanResult;
        instructionsViewModel.setSerialNumber(serialNumber);
    }


    @Override
    public void onResume() {
        super.onResume();

        scanner.onResume();
    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        final View layout = inflater.inflate(R.layout.fragment_camera_set_up_plug_in_scan_qr,
                container, false);

        // Every setup step gets its view model through ViewModelProviders.of(getActivity()), so the serial
        // set here reaches the steps after it.
        instructionsViewModel = ViewModelProviders.of(getActivity()).get(SetupCameraInstructionsViewModel.class);
        final CameraSetUpQrViewModel qrScanViewModel = ViewModelProviders.of(getActivity()).get(CameraSetUpQrViewModel.class);

        // Removing earlier observers before observing again keeps a recreated view from adding a
        // second observer that would set the serial twice per result.
        qrScanViewModel.getScanResult().removeObservers(CameraQrScanFragment.this);
        qrScanViewModel.getScanResult().observe(CameraQrScanFragment.this,
                scanResult -> onQrCodeScanned(scanResult));

        final DecoratedBarcodeView barcodeScannerView = layout.findViewById(
                R.id.barcode_layout_fragment_camera_set_up_qr_scan_view_scanner);

        // A new CaptureManager is built for each view and replaces the field, so the lifecycle
        // calls go to the one tied to the current barcode view.
        scanner = new CaptureManager(getActivity(), barcodeScannerView);
        qrScanViewModel.startScanning(scanner, barcodeScannerView);

        return layout;
    }


    @Override
    public void onPause() {
        super.onPause();

        scanner.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        scanner.onDestroy();
    }

}
