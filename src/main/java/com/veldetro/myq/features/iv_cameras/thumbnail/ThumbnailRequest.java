package com.veldetro.myq.features.iv_cameras.thumbnail;

import com.bumptech.glide.load.model.GlideUrl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The thumbnail of one camera event for Glide. Clip thumbnail URLs change on every fetch, so the
 * cache key is the camera serial and event id, not the URL.
 */
public class ThumbnailRequest extends GlideUrl {

    private static final Map<String, String> THUMB_URLS = new ConcurrentHashMap<>();

    private final String cacheKey;

    /** Remembers the latest thumbnail URL the cloud gave for an event. */
    public static void register(String eventId, String thumbUrl) {
        if (eventId != null && thumbUrl != null && !thumbUrl.isEmpty()) THUMB_URLS.put(eventId, thumbUrl);
    }

    /** Throws IllegalArgumentException when no thumbnail URL is known for the event. */
    public ThumbnailRequest(String serialNumber, String eventId) {
        super(THUMB_URLS.get(eventId) == null ? "" : THUMB_URLS.get(eventId));
        cacheKey = serialNumber + "/" + eventId;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
