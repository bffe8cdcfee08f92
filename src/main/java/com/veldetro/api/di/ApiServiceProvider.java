package com.veldetro.api.di;

import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.DefaultApiServices;
import com.veldetro.api.client2.TokenAuthenticator;
import com.veldetro.api.service.AccessTypeService;
import com.veldetro.api.service.AccountMarker;
import com.veldetro.api.service.AccountService;
import com.veldetro.api.service.DeviceService;
import com.veldetro.api.service.DynamicUrlService;
import com.veldetro.api.service.EventHistoryService;
import com.veldetro.api.service.LockService;
import com.veldetro.api.service.PartnerService;
import com.veldetro.api.service.SceneNotificationService;
import com.veldetro.api.service.UserService;
import com.veldetro.api.service.VersionedDeviceService;
import com.veldetro.api.service.WorkflowService;
import h.m.a_2;

/**
 * Builds each service interface from the shared retrofit value. Every method runs the same call
 * chain and differs only in which ClientConfig getter feeds retrofit.a and which service class is
 * requested.
 */
public class ApiServiceProvider {

    /**
     * Method names do not match their return types. ProvideImageServiceFactory calls
     * provideAccountService, and ProvideStorageServiceFactory calls provideLikeService.
     */
    public UserService provideAlbumService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getDeviceId()).a().a(UserService.class);
    }

    /**
     * Wraps the given TokenAuthenticator in a new DefaultApiServices on each call.
     */
    ApiServices createAlbumRepository(TokenAuthenticator repository) {
        return new DefaultApiServices(repository);
    }

    /**
     * Fixed key string, the same on every call.
     */
    String photoImageKey() {
        return "photo_image";
    }

    public DeviceService provideUserService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getUserAgent()).a().a(DeviceService.class);
    }

    public VersionedDeviceService provideSearchService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getLocale()).a().a(VersionedDeviceService.class);
    }

    public EventHistoryService provideFeedService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getLanguage()).a().a(EventHistoryService.class);
    }

    public SceneNotificationService provideTagService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getPlatform()).a().a(SceneNotificationService.class);
    }

    public WorkflowService provideCommentService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getOsVersion()).a().a(WorkflowService.class);
    }

    /**
     * Called by ProvideImageServiceFactory. The app secret feeds retrofit.a here.
     */
    public AccountService provideAccountService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getAppSecret()).a().a(AccountService.class);
    }

    /**
     * Called by ProvideStorageServiceFactory. The app key feeds retrofit.a here.
     */
    public AccountMarker provideLikeService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getAppKey()).a().a(AccountMarker.class);
    }

    public PartnerService provideProfileService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getCountry()).a().a(PartnerService.class);
    }

    public DynamicUrlService provideStreamService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getTimeZone()).a().a(DynamicUrlService.class);
    }

    public AccessTypeService provideSettingsService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getAppVersion()).a().a(AccessTypeService.class);
    }

    public LockService provideNotifyService(a_2 retrofit, ClientConfig config) {
        return retrofit.a(config.getRegion()).a().a(LockService.class);
    }
}
