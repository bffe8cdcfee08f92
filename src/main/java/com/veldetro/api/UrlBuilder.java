package com.veldetro.api;

import android.net.Uri;

/**
 * Builds "scheme://host/prefix/path" and appends query parameters in the order added, each value
 * URL-encoded.
 */
class UrlBuilder {
    private final StringBuilder url = new StringBuilder();
    private char separator = '?';

    void setEndpoint(String scheme, String host, String prefix, String path) {
        url.setLength(0);
        url.append(scheme).append("://").append(host).append('/').append(prefix).append('/').append(path);
        separator = '?';
    }

    void addQueryParam(String name, String value) {
        url.append(separator).append(Uri.encode(name)).append('=').append(Uri.encode(value));
        separator = '&';
    }

    String toUrl() {
        return url.toString();
    }
}
