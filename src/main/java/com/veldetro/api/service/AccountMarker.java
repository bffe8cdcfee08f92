package com.veldetro.api.service;

/**
 * Hub endpoints; HubService calls none yet.
 */
public interface AccountMarker {
}
