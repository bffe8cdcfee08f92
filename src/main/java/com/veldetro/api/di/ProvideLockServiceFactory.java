package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.LockService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces the LockService from ApiServiceProvider.provideNotifyService with the Retrofit builder and the client config;
 * the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ProvideLockServiceFactory implements Factory<LockService> {
    private final ApiServiceProvider apiProvider;

    private final Provider<Retrofit.Builder> retrofitProvider;

    private final Provider<ClientConfig> configProvider;

    public ProvideLockServiceFactory(ApiServiceProvider apiProvider, Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public LockService get() {
        return Preconditions.checkNotNull(
                apiProvider.provideNotifyService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideLockServiceFactory create(ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider, Provider<ClientConfig> configProvider) {
        return new ProvideLockServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
