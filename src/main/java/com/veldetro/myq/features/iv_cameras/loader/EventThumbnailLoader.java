package com.veldetro.myq.features.iv_cameras.loader;

import android.app.Activity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point for loading event thumbnails (a URL string or a ThumbnailRequest) into image views;
 * requests follow the activity's lifecycle.
 */
public final class EventThumbnailLoader {

    private EventThumbnailLoader() {
    }

    public static RequestManager with(Activity activity) {
        return Glide.with(activity);
    }
}
