package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.PartnerService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces the PartnerService from ApiServiceProvider.provideProfileService with the Retrofit builder and the client config;
 * the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ProvidePartnerServiceFactory implements Factory<PartnerService> {
    private final ApiServiceProvider apiProvider;

    private final Provider<Retrofit.Builder> retrofitProvider;

    private final Provider<ClientConfig> configProvider;

    public ProvidePartnerServiceFactory(ApiServiceProvider apiProvider, Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public PartnerService get() {
        return Preconditions.checkNotNull(
                apiProvider.provideProfileService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvidePartnerServiceFactory create(ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider, Provider<ClientConfig> configProvider) {
        return new ProvidePartnerServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
