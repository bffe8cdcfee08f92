/*
 * Two static setters that overwrite HubService's injected AccountToken and AccountMarker fields
 * directly, each independently of the other.
 */
package com.veldetro.api.learn;

import com.veldetro.api.account.AccountToken;
import com.veldetro.api.service.AccountMarker;

public final class HubServiceInjector {
    public static void setHubConfig(HubService instance, AccountToken hubConfig) {
        instance.hubConfig = hubConfig;
    }

    public static void setHubApi(HubService instance, AccountMarker hubApi) {
        instance.hubApi = hubApi;
    }
}
