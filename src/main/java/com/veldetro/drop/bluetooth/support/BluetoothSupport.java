/*
 * Static checks the service makes before scanning: LE support, adapter enabled and coarse location
 * permission.
 */
package com.veldetro.drop.bluetooth.support;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.Objects;

public final class BluetoothSupport {

    /**
     * Needs both a default adapter and the LE system feature; if either is missing, the result is
     * false.
     */
    public static boolean isBluetoothLeSupported(Context context) {
        return BluetoothAdapter.getDefaultAdapter() != null &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * requireNonNull throws if the Bluetooth system service is absent; otherwise a null or
     * disabled adapter gives false.
     */
    public static boolean isBluetoothEnabled(Context context) {
        BluetoothAdapter adapter = Objects.requireNonNull((BluetoothManager)
                context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isLocationPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;
    }
}
