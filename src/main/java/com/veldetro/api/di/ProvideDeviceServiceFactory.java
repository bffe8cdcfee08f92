package com.veldetro.api.di;

import com.veldetro.api.client2.ClientConfig;
import com.veldetro.api.service.DeviceService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Produces the DeviceService from ApiServiceProvider.provideUserService with the Retrofit builder and the client config;
 * the component wraps it in DoubleCheck to keep a single instance.
 */
public final class ProvideDeviceServiceFactory implements Factory<DeviceService> {
    private final ApiServiceProvider apiProvider;

    private final Provider<Retrofit.Builder> retrofitProvider;

    private final Provider<ClientConfig> configProvider;

    public ProvideDeviceServiceFactory(ApiServiceProvider apiProvider, Provider<Retrofit.Builder> retrofitProvider,
            Provider<ClientConfig> configProvider) {
        this.apiProvider = apiProvider;
        this.retrofitProvider = retrofitProvider;
        this.configProvider = configProvider;
    }

    @Override
    public DeviceService get() {
        return Preconditions.checkNotNull(
                apiProvider.provideUserService(retrofitProvider.get(), configProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ProvideDeviceServiceFactory create(ApiServiceProvider apiProvider,
            Provider<Retrofit.Builder> retrofitProvider, Provider<ClientConfig> configProvider) {
        return new ProvideDeviceServiceFactory(apiProvider, retrofitProvider, configProvider);
    }
}
