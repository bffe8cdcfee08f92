/*
 * Turns a Retrofit.Builder and a ClientConfig into Retrofit service proxies, with one provider
 * method per service interface and a ClientConfig getter choosing each base URL. Each of those
 * methods sets the base URL on the builder it receives, builds a new Retrofit from it and asks for
 * the interface, and the builder keeps that base URL afterwards. Two helpers stand apart: one
 * wraps a TokenAuthenticator in DefaultApiServices and one returns a fixed string.
 */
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
import retrofit2.Retrofit;

/**
 * Builds each service interface from the shared retrofit value. Every method runs the same call
 * chain and differs only in which ClientConfig getter feeds baseUrl and which service class is
 * requested.
 */
public class ApiServiceProvider {

    public UserService provideAlbumService(Retrofit.Builder retrofit, ClientConfig config) {
        // getDeviceId() supplies the base URL. Retrofit throws IllegalArgumentException if the
        // string is not an http or https URL or if its path does not end in a slash, and create()
        // throws the same if UserService is not an interface.
        return retrofit.baseUrl(config.getDeviceId()).build().create(UserService.class);
    }

    /**
     * Package-private, unlike the provide methods; it builds a new DefaultApiServices around the
     * given TokenAuthenticator on each call, with no Retrofit or config involved.
     */
    ApiServices createAlbumRepository(TokenAuthenticator repository) {
        return new DefaultApiServices(repository);
    }

    /**
     * Package-private; returns one constant string on every call.
     */
    String photoImageKey() {
        return "photo_image";
    }

    public DeviceService provideUserService(Retrofit.Builder retrofit, ClientConfig config) {
        // Same chain with getUserAgent(). Whatever that getter returns must meet the same base URL
        // rules, and so must each getter used by the methods below.
        return retrofit.baseUrl(config.getUserAgent()).build().create(DeviceService.class);
    }

    public VersionedDeviceService provideSearchService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getLocale()).build().create(VersionedDeviceService.class);
    }

    public EventHistoryService provideFeedService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getLanguage()).build().create(EventHistoryService.class);
    }

    public SceneNotificationService provideTagService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getPlatform()).build().create(SceneNotificationService.class);
    }

    public WorkflowService provideCommentService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getOsVersion()).build().create(WorkflowService.class);
    }

    /**
     * Called by ProvideImageServiceFactory. The app secret feeds baseUrl here.
     */
    public AccountService provideAccountService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getAppSecret()).build().create(AccountService.class);
    }

    /**
     * Called by ProvideStorageServiceFactory. The app key feeds baseUrl here.
     */
    public AccountMarker provideLikeService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getAppKey()).build().create(AccountMarker.class);
    }

    public PartnerService provideProfileService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getCountry()).build().create(PartnerService.class);
    }

    public DynamicUrlService provideStreamService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getTimeZone()).build().create(DynamicUrlService.class);
    }

    public AccessTypeService provideSettingsService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getAppVersion()).build().create(AccessTypeService.class);
    }

    public LockService provideNotifyService(Retrofit.Builder retrofit, ClientConfig config) {
        return retrofit.baseUrl(config.getRegion()).build().create(LockService.class);
    }
}
