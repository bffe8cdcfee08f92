/*
 * Wires the network object graph for service objects in com.veldetro.api.learn. A Builder collects
 * a NetworkModule and an ApiServiceProvider, and initialize turns them into a chain of providers.
 * Config feeds the auth interceptor, token authenticator and logging interceptor, and these feed
 * one OkHttpClient. That client and a Gson instance feed a Retrofit.Builder, from which every
 * per-API service provider is built. Most providers are wrapped in DoubleCheck, so each object is
 * created on its first get and then shared for the life of this component. Each inject overload
 * fills a service object's fields from these shared providers.
 */
package com.veldetro.api.di;

import com.veldetro.api.client2.ApiServices;
import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.client2.TokenAuthenticator;
import com.veldetro.api.learn.AccountService;
import com.veldetro.api.learn.AccountServiceInjector;
import com.veldetro.api.learn.BaseApiService;
import com.veldetro.api.learn.BaseServiceInjector;
import com.veldetro.api.learn.CommandApiBinder;
import com.veldetro.api.learn.DeviceDetailsService;
import com.veldetro.api.learn.DeviceDetailsServiceInjector;
import com.veldetro.api.learn.DeviceService;
import com.veldetro.api.learn.DeviceServiceInjector;
import com.veldetro.api.learn.EventHistoryService;
import com.veldetro.api.learn.EventHistoryServiceInjector;
import com.veldetro.api.learn.GatewayConfigService;
import com.veldetro.api.learn.GatewayConfigServiceInjector;
import com.veldetro.api.learn.HubService;
import com.veldetro.api.learn.HubServiceInjector;
import com.veldetro.api.learn.LearnApi;
import com.veldetro.api.learn.LearnApiBinder;
import com.veldetro.api.learn.LockService;
import com.veldetro.api.learn.LockServiceInjector;
import com.veldetro.api.learn.PartnerService;
import com.veldetro.api.learn.PartnerServiceInjector;
import com.veldetro.api.learn.SceneService;
import com.veldetro.api.learn.SceneServiceInjector;
import com.veldetro.api.learn.UserDeviceAccessService;
import com.veldetro.api.learn.UserDeviceAccessServiceInjector;
import com.veldetro.api.learn.UserService;
import com.veldetro.api.learn.benchmark.BenchmarkTracker;
import com.veldetro.api.account.AccountToken;
import com.veldetro.api.network.AuthInterceptor;
import com.veldetro.api.service.AccessTypeService;
import com.veldetro.api.service.DynamicUrlService;
import com.veldetro.api.service.AccountMarker;
import com.veldetro.api.service.SceneNotificationService;
import com.veldetro.api.service.VersionedDeviceService;
import com.veldetro.api.service.WorkflowService;
import com.veldetro.api.adapter.CalendarAdapterProvider;
import com.veldetro.api.adapter.DeviceAdapterProvider;
import com.veldetro.api.adapter.DeviceStatusAdapterProvider;
import com.veldetro.api.adapter.NotificationSubscriptionAdapterProvider;
import com.veldetro.api.adapter.StructureAdapterProvider;
import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;

public final class DaggerNetworkComponent implements NetworkComponent {
  /**
   * Kept after initialize so that createRetryInterceptor can reach the module after construction.
   */
  private ApiServiceProvider providerModule;

  /**
   * Kept for the inject methods, which pass it to ProvideLoggerFactory.provideLogger2 on every
   * injection.
   */
  private NetworkModule networkModule;

  /**
   * Built from the NetworkModule and handed, without DoubleCheck, to the adapter providers and to
   * the factories for the authenticator, tracker, logging interceptor and OkHttpClient.
   */
  private ProvideLoggerFactory contextModule;

  /**
   * These four adapter providers are built from contextModule and feed the Gson factory together
   * with authModule.
   */
  private DeviceAdapterProvider requestCacheModule;

  private CalendarAdapterProvider cookieModule;

  private NotificationSubscriptionAdapterProvider sessionModule;

  private StructureAdapterProvider headerModule;

  /**
   * Unlike the other four adapter providers, this one is built from cookieModule.
   */
  private DeviceStatusAdapterProvider authModule;

  /**
   * Shared ClientConfig source, passed to the authenticator, the auth interceptor, the
   * OkHttpClient and every per-API service factory.
   */
  private Provider<ClientConfig> httpClientProvider;

  /**
   * Cached TokenAuthenticator, used by the OkHttpClient and by the ApiServices that
   * getComponentConfig returns.
   */
  private Provider<TokenAuthenticator> retrofitProvider;

  /**
   * Cached Gson, used by the Retrofit builder and set on every injected service.
   */
  private Provider<Gson> gsonInstanceProvider;

  /**
   * Cached BenchmarkTracker, which every inject method sets as the service's response interceptor.
   */
  private Provider<BenchmarkTracker> loggingProvider;

  /**
   * Cached AuthInterceptor built from the ClientConfig.
   */
  private Provider<AuthInterceptor> httpConfigProvider;

  private Provider<HttpLoggingInterceptor> cacheProvider;

  /**
   * The single OkHttpClient behind the Retrofit.Builder.
   */
  private Provider<OkHttpClient> okHttpProvider;

  /**
   * Cached Retrofit.Builder; each per-API provider below is built from this one builder plus the
   * ClientConfig.
   */
  private Provider<Retrofit.Builder> retrofitInstanceProvider;

  private Provider<ApiServices> gsonProvider;

  /**
   * Per-API service providers, each built from providerModule, retrofitInstanceProvider and
   * httpClientProvider; each inject method shows which one it reads.
   */
  private Provider<com.veldetro.api.service.AccountService> deviceServiceProvider;

  private Provider<com.veldetro.api.service.DeviceService> mediaServiceProvider;

  private Provider<AccountMarker> messageServiceProvider;

  private Provider<com.veldetro.api.service.EventHistoryService> searchServiceProvider;

  private Provider<VersionedDeviceService> fileServiceProvider;

  private Provider<SceneNotificationService> orderServiceProvider;

  private Provider<com.veldetro.api.service.PartnerService> accountServiceProvider;

  private Provider<WorkflowService> paymentServiceProvider;

  private Provider<com.veldetro.api.service.LockService> authInterceptorProvider;

  private Provider<com.veldetro.api.service.UserService> userServiceProvider;

  private Provider<DynamicUrlService> endpointProvider;

  private Provider<AccessTypeService> retryPolicyProvider;

  /**
   * Private, so instances come only from Builder.build, which guarantees networkModule is set.
   */
  private DaggerNetworkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each create call captures the provider objects held in the fields at that
   * moment. A field must therefore be assigned before any later line passes it on, or the factory
   * would capture null. Factories wrapped in DoubleCheck run only on their first get.
   */
  private void initialize(final Builder builder) {

    this.contextModule = ProvideLoggerFactory.create(builder.networkModule);

    this.httpClientProvider =
        DoubleCheck.provider(ProvideConfigFactory.create(builder.networkModule));

    // The TokenAuthenticator needs the logger source and the ClientConfig, so both are assigned
    // above.
    this.retrofitProvider =
        DoubleCheck.provider(
            ProvideServiceRepositoryFactory.create(
                builder.networkModule, contextModule, httpClientProvider));

    // ApiServices depends on the authenticator and the provider module, not on the HTTP client.
    this.gsonProvider =
        DoubleCheck.provider(ApiServicesFactory.create(builder.providerModule, retrofitProvider));
    // Copied to a field because the inject methods run after construction and need the module.
    this.networkModule = builder.networkModule;

    this.loggingProvider =
        DoubleCheck.provider(ProvideClientFactory.create(builder.networkModule, contextModule));

    this.requestCacheModule = DeviceAdapterProvider.create(contextModule);

    this.cookieModule = CalendarAdapterProvider.create(contextModule);

    this.sessionModule = NotificationSubscriptionAdapterProvider.create(contextModule);

    this.headerModule = StructureAdapterProvider.create(contextModule);

    this.authModule = DeviceStatusAdapterProvider.create(cookieModule);

    // Yields the Gson shared by the Retrofit builder and the injected services, built from the
    // five adapter providers above.
    this.gsonInstanceProvider =
        DoubleCheck.provider(
            ProvideRequestFactory.create(
                builder.networkModule,
                requestCacheModule,
                cookieModule,
                sessionModule,
                headerModule,
                authModule));

    this.httpConfigProvider =
        DoubleCheck.provider(
            ProvideRepositoryFactory.create(builder.networkModule, httpClientProvider));

    this.cacheProvider =
        DoubleCheck.provider(ProvideCacheFactory.create(builder.networkModule, contextModule));

    // The client takes the auth interceptor, logging interceptor, authenticator, config and logger
    // source, so all five must already be set.
    this.okHttpProvider =
        DoubleCheck.provider(
            ProvideHttpClientFactory.create(
                builder.networkModule,
                httpConfigProvider,
                cacheProvider,
                retrofitProvider,
                httpClientProvider,
                contextModule));

    // Combines the single cached client and the cached Gson.
    this.retrofitInstanceProvider =
        DoubleCheck.provider(
            ProvideRetrofitFactory.create(
                builder.networkModule, okHttpProvider, gsonInstanceProvider));

    // From here on every service provider uses the same three inputs, and none depends on another,
    // so their order among themselves is free.
    this.userServiceProvider =
        DoubleCheck.provider(
            RepositoryFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.deviceServiceProvider =
        DoubleCheck.provider(
            ProvideImageServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.mediaServiceProvider =
        DoubleCheck.provider(
            ProvideDeviceServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.fileServiceProvider =
        DoubleCheck.provider(
            ProvideVersionedDeviceServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.searchServiceProvider =
        DoubleCheck.provider(
            ProvideEventHistoryServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.messageServiceProvider =
        DoubleCheck.provider(
            ProvideStorageServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    // Assigned mid-list, but within this class only createRetryInterceptor reads it, and that runs
    // after construction.
    this.providerModule = builder.providerModule;

    this.orderServiceProvider =
        DoubleCheck.provider(
            ProvideSceneNotificationServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    // The WorkflowService from ClientFactory, attached to LearnApi objects in injectSyncListener.
    this.paymentServiceProvider =
        DoubleCheck.provider(
            ClientFactory.create(builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.accountServiceProvider =
        DoubleCheck.provider(
            ProvidePartnerServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.endpointProvider =
        DoubleCheck.provider(
            ProvideDynamicUrlServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    // The AccessTypeService from ApiServiceFactory, attached to UserDeviceAccessService objects in
    // injectMessageListener.
    this.retryPolicyProvider =
        DoubleCheck.provider(
            ApiServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));

    this.authInterceptorProvider =
        DoubleCheck.provider(
            ProvideLockServiceFactory.create(
                builder.providerModule, retrofitInstanceProvider, httpClientProvider));
  }

  /**
   * Every inject method first sets the three BaseServiceInjector fields: logger, BenchmarkTracker
   * as response interceptor, and shared Gson. It then sets the API for its own type; here that is
   * the account API from deviceServiceProvider.
   */
  private AccountService injectBaseListener(AccountService instance) {
    // provideLogger2 is called anew on each injection, not through a DoubleCheck provider.
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    AccountServiceInjector.setAccountApi(instance, deviceServiceProvider.get());
    return instance;
  }

  /**
   * Sets only the three shared base fields, with no type-specific API.
   */
  private BaseApiService injectSessionListener(BaseApiService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    return instance;
  }

  /**
   * Besides the hub API, sets a hub config that createRetryInterceptor builds anew on each call,
   * so two HubService objects get distinct AccountToken instances.
   */
  private HubService injectUserListener(HubService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    HubServiceInjector.setHubApi(instance, messageServiceProvider.get());
    HubServiceInjector.setHubConfig(instance, createRetryInterceptor());
    return instance;
  }

  private DeviceService injectMediaListener(DeviceService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    DeviceServiceInjector.setDeviceApi(instance, mediaServiceProvider.get());
    return instance;
  }

  private DeviceDetailsService injectFileListener(DeviceDetailsService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    DeviceDetailsServiceInjector.setDeviceDetailsApi(instance, fileServiceProvider.get());
    return instance;
  }

  private EventHistoryService injectSearchListener(EventHistoryService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    EventHistoryServiceInjector.setEventHistoryApi(instance, searchServiceProvider.get());
    return instance;
  }

  private LockService injectOrderListener(LockService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    LockServiceInjector.setLockApi(instance, authInterceptorProvider.get());
    return instance;
  }

  private PartnerService injectPaymentListener(PartnerService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    PartnerServiceInjector.setPartnerApi(instance, accountServiceProvider.get());
    return instance;
  }

  private GatewayConfigService injectAccountListener(GatewayConfigService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    GatewayConfigServiceInjector.setGatewayConfigApi(instance, endpointProvider.get());
    return instance;
  }

  private SceneService injectDeviceListener(SceneService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    SceneServiceInjector.setSceneApi(instance, orderServiceProvider.get());
    return instance;
  }

  private UserDeviceAccessService injectMessageListener(UserDeviceAccessService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    UserDeviceAccessServiceInjector.setUserDeviceAccessApi(
        instance, retryPolicyProvider.get());
    return instance;
  }

  /**
   * Attaches the UserService API through CommandApiBinder rather than an Injector class.
   */
  private UserService injectCacheListener(UserService instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    CommandApiBinder.bindApi(instance, userServiceProvider.get());
    return instance;
  }

  /**
   * Attaches the WorkflowService built by ClientFactory through LearnApiBinder.
   */
  private LearnApi injectSyncListener(LearnApi instance) {
    BaseServiceInjector.setLogger(instance, ProvideLoggerFactory.provideLogger2(networkModule));
    BaseServiceInjector.setResponseInterceptor(instance, loggingProvider.get());
    BaseServiceInjector.setGson(instance, gsonInstanceProvider.get());
    LearnApiBinder.bindApi(instance, paymentServiceProvider.get());
    return instance;
  }

  /**
   * No caching: each call creates a new ProvideRetryInterceptorFactory, takes its value and wraps
   * it in a new AccountToken.
   */
  private AccountToken createRetryInterceptor() {
    return new AccountToken(ProvideRetryInterceptorFactory.create(providerModule).get());
  }

  /**
   * Java picks the inject overload by the argument's compile-time type, so an object passed
   * through a wider declared type gets only that type's fields.
   */
  @Override
  public void inject(AccountService listener) {
    injectBaseListener(listener);
  }

  @Override
  public void inject(BaseApiService listener) {
    injectSessionListener(listener);
  }

  @Override
  public void inject(HubService listener) {
    injectUserListener(listener);
  }

  @Override
  public void inject(DeviceService listener) {
    injectMediaListener(listener);
  }

  @Override
  public void inject(DeviceDetailsService listener) {
    injectFileListener(listener);
  }

  @Override
  public void inject(EventHistoryService listener) {
    injectSearchListener(listener);
  }

  @Override
  public void inject(LockService listener) {
    injectOrderListener(listener);
  }

  @Override
  public void inject(PartnerService listener) {
    injectPaymentListener(listener);
  }

  @Override
  public void inject(GatewayConfigService listener) {
    injectAccountListener(listener);
  }

  @Override
  public void inject(SceneService listener) {
    injectDeviceListener(listener);
  }

  @Override
  public void inject(UserDeviceAccessService listener) {
    injectMessageListener(listener);
  }

  @Override
  public void inject(UserService listener) {
    injectCacheListener(listener);
  }

  @Override
  public void inject(LearnApi listener) {
    injectSyncListener(listener);
  }

  /**
   * Returns the same ApiServices instance on every call for this component.
   */
  @Override
  public ApiServices getComponentConfig() {
    return gsonProvider.get();
  }

  /**
   * Collects the two modules; a setter given null throws at once through checkNotNull, rather than
   * at build time.
   */
  public static final class Builder {
    private ApiServiceProvider providerModule;

    private NetworkModule networkModule;

    private Builder() {}

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder providerModule(ApiServiceProvider providerModule) {
      this.providerModule = Preconditions.checkNotNull(providerModule);
      return this;
    }

    /**
     * providerModule may be omitted and defaults to a new ApiServiceProvider, but a missing
     * networkModule fails with IllegalStateException. Each build returns a new component with its
     * own caches, so objects from two builds share nothing.
     */
    public NetworkComponent build() {
      if (providerModule == null) {
        this.providerModule = new ApiServiceProvider();
      }
      if (networkModule == null) {
        throw new IllegalStateException(
            NetworkModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNetworkComponent(this);
    }
  }
}
