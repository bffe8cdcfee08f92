package com.veldetro.myq.features.iv_cameras.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.veldetro.android.liftmaster.myq.AppServices;
import com.veldetro.logging.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps the last still of each camera in the app's cache folder, so a camera screen can show it
 * while the live stream starts.
 */
public final class ThumbnailLoader {

    private ThumbnailLoader() {
    }

    private static File fileFor(String cameraId) {
        File dir = new File(AppServices.getApplication().getCacheDir(), "camera_thumbnails");
        dir.mkdirs();
        return new File(dir, cameraId + ".jpg");
    }

    /** Null when no still has been saved for the camera. */
    public static Bitmap loadThumbnail(String cameraId) {
        File file = fileFor(cameraId);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public static void saveThumbnail(String cameraId, Bitmap bitmap) {
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(fileFor(cameraId))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            AppLogger.log(AppLogger.LogLevel.ERROR, "ThumbnailLoader", "Could not save thumbnail: " + e.getMessage());
        }
    }
}
