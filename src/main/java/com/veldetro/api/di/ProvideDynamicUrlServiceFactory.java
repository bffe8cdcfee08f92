package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.DynamicUrlService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces the DynamicUrlService from ApiServiceProvider.provideStreamService with the Retrofit builder and the client config;
 * the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ProvideDynamicUrlServiceFactory implements Factory<DynamicUrlService> {
    private final ApiServiceProvider apiProvider;

    private final Provider<Retrofit.Builder> retrofitProvider;

    private final Provider<ClientConfig> configProvider;

    public ProvideDynamicUrlServiceFactory(ApiServiceProvider apiProvider, Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public DynamicUrlService get() {
        return Preconditions.checkNotNull(
                apiProvider.provideStreamService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideDynamicUrlServiceFactory create(ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider, Provider<ClientConfig> configProvider) {
        return new ProvideDynamicUrlServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
