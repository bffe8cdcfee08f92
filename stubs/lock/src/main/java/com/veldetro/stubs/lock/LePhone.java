// Stand-in for a smart lock device at the Bluetooth boundary (test scope), not the lock itself.
package com.veldetro.stubs.lock;

import android.content.pm.PackageManager;

import com.veldetro.android.liftmaster.myq.MyQApplication;

import org.robolectric.Shadows;

/**
 * The app on a phone with a Bluetooth LE radio: the system feature is present before the app
 * starts (the app checks it once, when it creates its Bluetooth service). Use with
 * @Config(application = LePhone.class, shadows = LockGatt.class).
 */
public class LePhone extends MyQApplication {
    @Override
    public void onCreate() {
        Shadows.shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        super.onCreate();
    }
}
