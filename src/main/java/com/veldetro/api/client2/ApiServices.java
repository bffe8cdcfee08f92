/*
 * Declares accessors for the API service objects and two static factories that obtain an
 * ApiServices from NetworkComponentHolder, given a ClientConfig, a credentials provider and a
 * logger. Callers go through these factories instead of a constructor.
 */
package com.veldetro.api.client2;

import com.veldetro.api.di.NetworkComponentHolder;
import com.veldetro.api.learn.AccountService;
import com.veldetro.api.learn.DeviceDetailsService;
import com.veldetro.api.learn.DeviceService;
import com.veldetro.api.learn.EventHistoryService;
import com.veldetro.api.learn.GatewayConfigService;
import com.veldetro.api.learn.LearnApi;
import com.veldetro.api.learn.LockService;
import com.veldetro.api.learn.PartnerService;
import com.veldetro.api.learn.SceneService;
import com.veldetro.api.learn.UserDeviceAccessService;
import com.veldetro.api.learn.UserService;

/**
 * Provides access to services offered by myQ API.
 *
 */
public interface ApiServices
{
    /**
     * Each accessor hands back a service object; DefaultApiServices returns the same instance on
     * every call.
     */
    AccountService getAccountService();

    UserDeviceAccessService getSessionService();

    DeviceService getDeviceService();

    DeviceDetailsService getLocationService();

    EventHistoryService getDoorService();

    SceneService getOpenerService();

    UserService getGarageService();

    LearnApi getUserService();

    PartnerService getNotificationService();

    GatewayConfigService getSettingsService();

    LockService getLogService();

    /**
     * create keeps a component already built; createLegacy always builds a new one from the config.
     */
    static ApiServices create(ClientConfig config, CredentialsProvider credentialsProvider, Logger logger)
    {
        // Both factories return the component's getComponentConfig result and differ only in which
        // holder method supplies the component.
        return NetworkComponentHolder.getOrCreate(config, credentialsProvider, logger).getComponentConfig();
    }

    static ApiServices createLegacy(ClientConfig config, CredentialsProvider credentialsProvider, Logger logger)
    {
        return NetworkComponentHolder.create(config, credentialsProvider, logger).getComponentConfig();
    }
}
