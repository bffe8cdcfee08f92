// Stand-in for Fabric's io.fabric.sdk.android.services.common.CommonUtils (not served): the root check only.
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {
    /** Rooted when not an emulator and the build is test-keys signed or a su binary or Superuser.apk is present. */
    public static boolean isRooted(Context context) {
        if (isEmulator(context)) {
            return false;
        }
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        return new File("/system/app/Superuser.apk").exists() || new File("/system/xbin/su").exists();
    }

    public static boolean isEmulator(Context context) {
        return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT) || "robolectric".equals(Build.FINGERPRINT);
    }
}
